/*
 * Pairs a reflected Method with the name it is published under.
 */
package electric.service.descriptor;

import java.lang.reflect.Method;

/**
 * A published method and the name it is published under, which may differ from its Java name.
 */
public class MethodDescriptor
  {

  private Method method;
  private String name;

  /**
   * The published name is stored as given and not checked against method.getName().
   */
  public MethodDescriptor( Method method, String name )
    {
    this.method = method;
    this.name = name;
    }

  public Method getMethod()
    {
    return method;
    }

  public String getName()
    {
    return name;
    }
  }
