package electric.application.web;

/**
 * States of applications and managed objects. The implementing classes write them as literals:
 * 2 = starting, 3 = running, 4 = stopped, 5 = error.
 */
public interface IStateConstants
  {
  }
