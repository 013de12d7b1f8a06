package com.syvilia.sct.simulation.snapshots;

import java.util.Date;

import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * A snapshot contains a serialized {@link ExecutionContext}, that can be fetched
 * from the snapshot. Snapshots include meta informations like a label, that can be
 * used to identify a snapshot; a timestamp; the type of the launch configuration that
 * was used to perform the snapshot and the file that was debugged.
 */
public interface ISnapshot {

	public Date getTimestamp();
	
	/**
	 * Parsed lazily from the stored text on first call and cached, so later calls return the same
	 * instance.
	 */
	public ExecutionContext getSnapshot();

	public String getLabel();
	
	public void setLabel(String label);
	
	public String getConfigType();
}
