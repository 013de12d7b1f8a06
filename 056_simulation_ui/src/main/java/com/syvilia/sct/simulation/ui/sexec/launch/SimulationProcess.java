package com.syvilia.sct.simulation.ui.sexec.launch;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The process of a statechart simulation in the Debug view: the simulation runs in the workbench, so it
 * has no streams; it ends with its debug target.
 */
public class SimulationProcess extends PlatformObject implements IProcess {

	private final SimulationDebugTarget target;

	private final Map<String, String> attributes = new HashMap<>();

	public SimulationProcess(SimulationDebugTarget target) {
		this.target = target;
	}

	/**
	 * Fires one event with this process as its source; setAttribute uses it so the Debug view sees
	 * the changed attribute.
	 */
	void fireEvent(int kind) {
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The Debug view adapts a process to its target and launch; any other type goes to the
		// platform's adapter manager.
		if (adapter == IDebugTarget.class) {
			return adapter.cast(target);
		}
		if (adapter == ILaunch.class) {
			return adapter.cast(getLaunch());
		}
		return super.getAdapter(adapter);
	}

	@Override
	public String getLabel() {
		return target.getName();
	}

	@Override
	public ILaunch getLaunch() {
		return target.getLaunch();
	}

	@Override
	public IStreamsProxy getStreamsProxy() {
		// The simulation runs in the workbench, so the console has no streams to attach to.
		return null;
	}

	@Override
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
		fireEvent(DebugEvent.CHANGE);
	}

	@Override
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public int getExitValue() throws DebugException {
		if (!isTerminated()) {
			throw new DebugException(Status.error("The simulation is running"));
		}
		// The same 0 however the simulation ended; it is only given once the target is terminated.
		return 0;
	}

	@Override
	public boolean canTerminate() {
		return target.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return target.isTerminated();
	}

	@Override
	public void terminate() {
		target.terminate();
	}
}
