/*
 * Tests the holder rules. As the cases show, a class counts as a holder by the ending of its name,
 * Out or InOut, together with a public value field. The tests also check holder class names and
 * source generated from a Java type name, and that setHolderType swaps in a different rule object.
 */
package electric.holder;

import electric.util.holder.GLUEHolderType;

import org.junit.Test;

import static org.junit.Assert.*;

public class HoldersTest
{
  public static class intOut
  {
    public int value;
  }

  public static class StringInOut
  {
    public String value;
  }

  public static class NoValueOut
  {
  }

  @Test
  public void tellsHoldersByNameAndGivesTheirValueFieldAndClassNames() throws Exception
  {
    assertTrue( Holders.isHolder( intOut.class ) );
    assertTrue( Holders.isOut( intOut.class ) );
    assertFalse( Holders.isInOut( intOut.class ) );
    assertTrue( Holders.isHolder( StringInOut.class ) );
    assertTrue( Holders.isInOut( StringInOut.class ) );
    assertFalse( Holders.isOut( StringInOut.class ) );
    assertFalse( Holders.isHolder( String.class ) );
    assertFalse( Holders.isHolder( NoValueOut.class ) );
    assertEquals( int.class, Holders.getField( intOut.class ).getType() );
    assertEquals( String.class, Holders.getField( StringInOut.class ).getType() );
    // Holder names go into the electric.util.holder package, drop the java.lang prefix and spell
    // an array as Array, so int[] gives intArrayOut.
    assertEquals( "electric.util.holder.intOut", Holders.getOutHolderClassName( "int" ) );
    assertEquals( "electric.util.holder.StringInOut", Holders.getInOutHolderClassName( "java.lang.String" ) );
    assertEquals( "electric.util.holder.intArrayOut", Holders.getOutHolderClassName( "int[]" ) );
    String java = Holders.getInOutHolderJava( "java.lang.String" );
    assertTrue( java, java.contains( "public class StringInOut" ) && java.contains( "public java.lang.String value;" ) );
    assertTrue( Holders.getOutHolderJava( "int" ).contains( "public class intOut" ) );
  }

  @Test( expected = NoSuchFieldException.class )
  public void holderWithoutValueFieldHasNoField() throws Exception
  {
    Holders.getField( NoValueOut.class );
  }

  @Test
  public void setHolderTypeReplacesTheRule()
  {
    // The anonymous rule treats String itself as in-out. Because it overrides isInOut, StringInOut
    // no longer counts as in-out.
    Holders.setHolderType( new GLUEHolderType()
    {
      public boolean isInOut( Class type )
      {
        return type == String.class;
      }
    } );

    try
    {
      assertTrue( Holders.isInOut( String.class ) );
      assertFalse( Holders.isInOut( StringInOut.class ) );
    }
    finally
    {
      // A fresh default rule is put back so the replacement does not carry over into other tests.
      Holders.setHolderType( new GLUEHolderType() );
    }
  }
}
