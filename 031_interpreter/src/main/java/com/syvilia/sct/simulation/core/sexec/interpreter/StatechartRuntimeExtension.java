package com.syvilia.sct.simulation.core.sexec.interpreter;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.InstanceSemantics;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

/**
 * Statechart instances at run time, e.g. those of statecharts that other statecharts hold in
 * variables: an instance is an execution context with the slots of its flow, run by an interpreter
 * of its own (attached to the context) on the shared time task scheduler.
 */
public class StatechartRuntimeExtension {

	@Inject
	protected Provider<SexecInterpreter> interpreterProvider;

	@Inject
	protected IExecutionContextInitializer contextInitializer;

	@Inject
	protected InstanceSemantics instanceSemantics;

	/**
	 * Optional: without a binding the field stays null, and null is what the interpreter is
	 * initialized with.
	 */
	@Inject(optional = true)
	protected ITimeTaskScheduler timeTaskScheduler;

	/**
	 * A new instance of the flow: its context, named after the flow, with the flow's slots.
	 */
	public ExecutionContext newInstance(ExecutionFlow flow) {
		ExecutionContext instance = SRuntimeFactory.eINSTANCE.createExecutionContext();
		instance.setName(flow.getName());
		instance.setFqName(flow.getName());
		instance.setType(flow);
		// The context gets the flow's slots before an interpreter is attached to it.
		contextInitializer.initialize(instance, flow);
		// Each instance gets a fresh interpreter from the provider; interpreter(instance) finds it
		// again through the instance semantics.
		interpreterProvider.get().initialize(flow, instance, timeTaskScheduler);
		return instance;
	}

	/**
	 * Assigns the instance's variables their initial values.
	 */
	public void init(ExecutionContext instance) {
		interpreter(instance).init();
	}

	/**
	 * The slot (a statechart variable) refers to the instance.
	 */
	public void set(ExecutionSlot slot, ExecutionContext instance) {
		// A reference slot holds the instance as its reference; any other slot holds it as its
		// value.
		if (slot instanceof ReferenceSlot) {
			((ReferenceSlot) slot).setReference(instance);
		} else {
			slot.setValue(instance);
		}
	}

	/**
	 * The interpreter that runs the instance.
	 */
	public SexecInterpreter interpreter(ExecutionContext instance) {
		IInterpreter.Instance adapter = instanceSemantics.instance(instance);
		if (adapter instanceof SexecInterpreter.InstanceAdapter) {
			return ((SexecInterpreter.InstanceAdapter) adapter).getInterpreter();
		}
		// A context with no adapter, or an adapter of another kind, is an error rather than a null
		// result.
		throw new InterpreterException("No interpreter runs the instance '" + instance.getName() + "'.");
	}
}
