package com.syvilia.sct.simulation.snapshots;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Service interface for the snapshot functionality. Is capable of taking, finding and
 * restoring snapshots from a debugging session.
 */
public interface ISnapshotService {

	/**
	 * Persists a snapshot of the target's current execution context as a marker on the debugged
	 * file.
	 */
	public void takeSnapshot(IDebugTarget target);

	public void deleteSnapshot(ISnapshot snapshot);

	public void restoreSnapshot(ISnapshot snapshot);

	/**
	 * Returns an empty list for a null file; invalid snapshots are deleted while listing.
	 */
	public List<ISnapshot> getSnapshots(IFile file);

}
