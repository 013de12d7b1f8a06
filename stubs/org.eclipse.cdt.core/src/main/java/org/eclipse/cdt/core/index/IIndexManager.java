/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the indexer of the C projects; there is
 * none, so it is always idle and indexes no project.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IIndexManager {

	IIndex getIndex(ICProject project) throws CoreException;

	boolean isProjectIndexed(ICProject project);

	boolean isIndexerIdle();

	/** Whether the indexer became idle within the time (milliseconds). */
	boolean joinIndexer(int waitMaxMillis, IProgressMonitor monitor);
}
