/*
 * Three callbacks, one for each kind of change, each given the affected entries as a File array.
 */
package electric.util.classpath;

import java.io.File;

/**
 * Told when class files or jars of a class path are added, removed or modified.
 */
public interface IClassPathEventListener
{
	void classesAdded( File[] entries );

	void classesRemoved( File[] entries );

	void classesModified( File[] entries );
}
