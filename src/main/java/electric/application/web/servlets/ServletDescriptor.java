package electric.application.web.servlets;

/**
 * Describes a servlet of a web application.
 */
public class ServletDescriptor
  {
  }
