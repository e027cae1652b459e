package electric.application;

/**
 * A summary of the services of an application.
 */
public class ServicesSummary
  {
  }
