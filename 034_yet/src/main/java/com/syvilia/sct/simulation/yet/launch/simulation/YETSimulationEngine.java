/*
 * Simulation engine whose context is changed by YET messages through YETInterpreter rather than by
 * stepping. init builds the context, hands the unwrapped context to the interpreter, and
 * initializes it from the execution flow sequenced from the statechart. start lets the message
 * port deliver messages to the interpreter under the launch instance name, and terminate stops the
 * scheduler and then the port. Suspend, step and resume do nothing.
 */
package com.syvilia.sct.simulation.yet.launch.simulation;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.syvilia.sct.simulation.yet.IYETMessageSender;
import com.syvilia.sct.simulation.yet.YETAbstractMessagePort;
import com.syvilia.yet.core.config.IYETConfigParameters;
import com.syvilia.sct.simulation.yet.launch.simulation.sruntime.ExecutionContextWrapper;
import com.syvilia.sct.simulation.yet.launch.simulation.sruntime.WrapperFactory;

import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.simulation.core.sexec.container.AbstractSimulationEngine;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;

public class YETSimulationEngine extends AbstractSimulationEngine implements IYETConfigParameters {

	@Inject
	IModelSequencer sequencer;
	@Inject
	protected Provider<ExecutionContext> contextProvider;
	/** If a ExecutionContextWrapper is added to contextProvider a simple get cannot provide the correct context. */
	protected ExecutionContext context;
	protected ExecutionContext restoreContext;
	@Inject
	protected ITimeTaskScheduler timeTaskScheduler;
	@Inject
	protected YETAbstractMessagePort messagePort;
	@Inject
	protected YETInterpreter interpreter;
	@Inject
	protected Statechart statechart;
	@Inject
	@Named("LaunchInstance")
	protected String instanceName;

	@Inject
	protected IExecutionContextInitializer contextInitializer;
	
	protected WrapperFactory wrapperFactory = new WrapperFactory();
	
	/**
	 * Created lazily once. When the message port can also send, the context is wrapped and given a
	 * YETSendHelper, so later calls return the wrapper rather than the provider's object.
	 */
	@Override
	public ExecutionContext getExecutionContext() {
		if (context == null) {
			context = contextProvider.get();
			if (messagePort instanceof IYETMessageSender) {
				ExecutionContextWrapper wrapper = wrapperFactory.wrapContext(context);
				wrapper.setSender(new YETSendHelper(timeTaskScheduler, (IYETMessageSender) messagePort, interpreter));
				context = wrapper;
			}
		}
		return context;
	}

	@Override
	public void setExecutionContext(ExecutionContext context) {
		// Only records the context in restoreContext; the active context is unchanged.
		restoreContext = context;
	}

	@Override
	public ITimeTaskScheduler getTimeTaskScheduler() {
		return timeTaskScheduler;
	}

	@Override
	public void init() {
		// Called for its side effect of creating the context before it is read below.
		getExecutionContext();
		ExecutionContext toInit;
		// The interpreter and the initializer both work on the unwrapped context, so their writes
		// bypass the wrapper's sender.
		if (context instanceof ExecutionContextWrapper)
			toInit = ((ExecutionContextWrapper) context).unwrap();
		else
			toInit = context;
		interpreter.init(toInit, timeTaskScheduler);
		ExecutionFlow flow = sequencer.transform(statechart);
		contextInitializer.initialize(toInit, flow);
	}

	@Override
	public void start() {
		try {
			messagePort.start(interpreter, instanceName);
		} catch (Exception e) {
			// Any failure while starting the port goes to handleException instead of propagating.
			handleException(e);
		}
	}

	@Override
	public void suspend() {
	}
	
	@Override
	public void stepForward() {
	}

	@Override
	public void stepBackward() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void terminate() {
		// The scheduler stops first, so no queued task runs while the port shuts down.
		timeTaskScheduler.terminate();
		messagePort.stop(instanceName);
	}

}
