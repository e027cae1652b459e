/*
 * MonitoredRoot calls each of these only with a non-empty array.
 */
package electric.util.directory.monitored;

import java.io.File;

/**
 * Told when watched files are added, removed or modified.
 */
public interface IFileEventListener
{
	void filesAdded( File[] entries );

	void filesRemoved( File[] entries );

	void filesModified( File[] entries );
}
