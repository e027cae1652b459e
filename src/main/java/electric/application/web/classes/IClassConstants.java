/*
 * Folder names relative to WEB-INF, without separators; ClassManager appends them to its path.
 */
package electric.application.web.classes;

/**
 * The folders of WEB-INF that hold a web application's classes.
 */
public interface IClassConstants
  {
  String CLASSES_FOLDER = "classes";
  String LIB_FOLDER = "lib";
  }
