/*
 * Maps java.lang.Exception to a schema type that extends the throwable type in the same namespace,
 * reusing ThrowableType for its fields. Reading creates a plain Exception when no object is
 * supplied and then lets the parent fill in the message and cause. The dependencies include the
 * Throwable type, so the base type is written alongside it.
 */
package electric.xml.io.exceptions;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Vector;

public class ExceptionType extends ThrowableType
{
	public ExceptionType()
	{
		super();
	}

	public void writeSchema( Element types, boolean nillable ) throws SchemaException
	{
		if ( nillable )
		{
			// Nothing is written for the nillable form.
			return;
		}
		String prefix = types.getPrefix( SchemaProperties.getDefaultSchema(), "xsd" );
		Element element = types.addElement( prefix, "complexType" );
		element.setAttribute( "name", getName() );
		Element cc = element.addElement( prefix, "complexContent" );
		Element ext = cc.addElement( prefix, "extension" );
		ext.setAttribute( "base", ext.getPrefixedQName( getNamespace(), "throwable" ) );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		if ( value.getObject() == null )
		{
			value.setObject( new Exception() );
		}
		super.readObject( reader, value );
	}

	public void addDependencies( Vector types ) throws SchemaException
	{
		super.addDependencies( types );

		types.add( getNamespaces().getTypeWithJavaClass( Throwable.class ) );
	}
}
