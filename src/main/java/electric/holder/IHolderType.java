/*
 * The first methods take the holder Class itself. The name and source methods take a Java type
 * name and produce the holder class for it. One implementation therefore decides both how holders
 * are recognized and how they are generated.
 */
package electric.holder;

import java.lang.reflect.Field;

/**
 * The rule that tells holder classes from others. A holder is a box passed as an argument so
 * the callee can hand a value back: an Out holder carries a value back only, an InOut holder
 * carries it in and back.
 */
public interface IHolderType
{
  boolean isHolder( Class type );

  boolean isOut( Class type );

  boolean isInOut( Class type );

  /**
   * @return the field that carries the holder's value
   */
  Field getField( Class type )
    throws NoSuchFieldException;

  /**
   * @return the name of the Out holder class for the Java type name, e.g. "int" or "java.lang.String"
   */
  String getOutHolderClassName( String type );

  String getInOutHolderClassName( String type );

  /**
   * @return the Java source of the Out holder class for the Java type name
   */
  String getOutHolderJava( String type );

  String getInOutHolderJava( String type );
}
