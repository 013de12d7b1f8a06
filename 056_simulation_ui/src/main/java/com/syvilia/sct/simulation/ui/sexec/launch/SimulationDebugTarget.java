package com.syvilia.sct.simulation.ui.sexec.launch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.emf.ecore.EObject;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;

/**
 * The debug target of a statechart simulation, as the Debug view shows it: it suspends, resumes and
 * terminates the engine, and adapts to the engine ({@link ISimulationEngine}), the statechart
 * ({@link EObject}) and its file ({@link IFile}). It has no threads and no breakpoints.
 */
public class SimulationDebugTarget extends DebugElement implements IDebugTarget {

	public static final String MODEL_ID = "com.syvilia.sct.simulation";

	private final ILaunch launch;
	private final Statechart statechart;
	private final IFile file;
	private final ISimulationEngine engine;
	private final SimulationProcess process;
	private boolean suspended;
	private boolean terminated;

	public SimulationDebugTarget(ILaunch launch, Statechart statechart, IFile file, ISimulationEngine engine) {
		// There is no parent target; getDebugTarget returns this target instead.
		super(null);
		this.launch = launch;
		this.statechart = statechart;
		this.file = file;
		this.engine = engine;
		this.process = new SimulationProcess(this);
	}

	/**
	 * Initializes and starts the engine; a simulation that fails, to start or while it runs, is
	 * terminated and its failure logged.
	 */
	public void start() {
		// The creation event comes first, so the target is known before a failure terminates it.
		fireCreationEvent();
		if (engine instanceof AbstractSimulationEngine) {
			((AbstractSimulationEngine) engine).setFailureListener(failure -> {
				DebugPlugin.log(Status.error("The simulation of '" + statechart.getName() + "' failed: " + failure.getMessage(), failure));
				terminate();
			});
		}
		// init and start run on the caller's thread.
		engine.init();
		engine.start();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == ISimulationEngine.class) {
			return adapter.cast(engine);
		}
		// A request for EObject or for Statechart gives the statechart.
		if (adapter == EObject.class || adapter == Statechart.class) {
			return adapter.cast(statechart);
		}
		if (adapter == IFile.class) {
			return adapter.cast(file);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	@Override
	public IProcess getProcess() {
		return process;
	}

	@Override
	public String getName() {
		return statechart.getName();
	}

	@Override
	public IThread[] getThreads() {
		// An empty array, never null.
		return new IThread[0];
	}

	@Override
	public boolean hasThreads() {
		return false;
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return !terminated;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void terminate() {
		// This runs once only: a terminate from both the failure listener and the user stops the
		// engine and fires events once.
		if (!terminated) {
			terminated = true;
			engine.terminate();
			fireTerminateEvent();
			// The process fires its own event, so it shows as terminated too.
			process.fireEvent(DebugEvent.TERMINATE);
		}
	}

	@Override
	public boolean canResume() {
		return suspended && !terminated;
	}

	@Override
	public boolean canSuspend() {
		return !suspended && !terminated;
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void resume() {
		// No state check here: only canResume and canSuspend keep a terminated target from being
		// resumed or suspended.
		engine.resume();
		// The flag changes only after the engine call returns; if the engine throws, the target
		// keeps its state.
		suspended = false;
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void suspend() {
		engine.suspend();
		suspended = true;
		fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() {
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}
}
