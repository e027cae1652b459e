package electric.util.fileloader.filesystem;

/**
 * Loads the files of an application from the file system.
 */
public class FileSystemLoader
{
}
