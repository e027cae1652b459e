package electric.service;

/**
 * A service that the registry publishes.
 */
public interface IService
  {
  }
