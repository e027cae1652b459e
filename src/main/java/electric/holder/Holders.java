/*
 * Routes every holder check and holder code-generation request through one shared, replaceable
 * IHolderType strategy. The static initializer installs a GLUEHolderType before any call can run.
 * setHolderType swaps the strategy for every later call in the process, and each static method
 * just forwards its argument to the strategy and returns its answer.
 */
package electric.holder;

import electric.util.holder.GLUEHolderType;

import java.lang.reflect.Field;

public class Holders
{
  private static IHolderType holderType;

  static
  {
    setHolderType( new GLUEHolderType() );
  }

  /**
   * Passing null makes every later forwarding call fail with NullPointerException.
   */
  public static void setHolderType( IHolderType type )
  {
    holderType = type;
  }

  public static boolean isHolder( Class type )
  {
    return holderType.isHolder( type );
  }

  public static boolean isOut( Class type )
  {
    return holderType.isOut( type );
  }

  public static boolean isInOut( Class type )
  {
    return holderType.isInOut( type );
  }

  public static Field getField( Class type )
    throws NoSuchFieldException
  {
    return holderType.getField( type );
  }

  public static String getOutHolderClassName( String type )
  {
    return holderType.getOutHolderClassName( type );
  }

  public static String getInOutHolderClassName( String type )
  {
    return holderType.getInOutHolderClassName( type );
  }

  public static String getOutHolderJava( String type )
  {
    return holderType.getOutHolderJava( type );
  }

  public static String getInOutHolderJava( String type )
  {
    return holderType.getInOutHolderJava( type );
  }
}
