/*
 * Checks that ElementType.enable only warns on System.err and leaves isEnabled false, so
 * constructing an ElementType throws IllegalStateException with a fixed message.
 */
package electric.xml.io.elements;

import electric.xml.io.Namespaces;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

public class ElementTypeTest
{
	@Test
	public void enablingIsRefusedWithAWarningAndNoElementTypeCanBeBuilt()
	{
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The captured stream autoflushes, so the warning is in log as soon as enable returns.
		System.setErr( new PrintStream( log, true ) );
		ElementType.enable();
		System.setErr( err );
		assertTrue( log.toString(), log.toString().contains( "Direct element serialization could not be enabled" ) );
		assertFalse( ElementType.isEnabled() );
		try
		{
			// The constructor refuses before using the schema, so the schema lookup only supplies
			// an argument.
			new ElementType( new Namespaces().findSchema( "http://exml/" ) );
			fail();
		}
		catch( IllegalStateException e )
		{
			assertEquals( "Direct element serialization is disabled", e.getMessage() );
		}
	}
}
