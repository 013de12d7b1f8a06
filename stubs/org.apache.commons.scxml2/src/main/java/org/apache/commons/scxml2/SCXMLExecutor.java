/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: runs a state machine,
 * handing on to the executor of Commons SCXML 0.9, whose evaluator, event dispatcher, error
 * reporter and listeners are adapters to the scxml2 ones. Only the members the code calls.
 */
package org.apache.commons.scxml2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.scxml.SCXMLHelper;
import org.apache.commons.scxml.model.State;
import org.apache.commons.scxml2.env.SimpleContext;
import org.apache.commons.scxml2.internal.DispatcherAdapter;
import org.apache.commons.scxml2.internal.EvaluatorAdapter;
import org.apache.commons.scxml2.model.EnterableState;
import org.apache.commons.scxml2.model.ModelException;
import org.apache.commons.scxml2.model.SCXML;
import org.apache.commons.scxml2.model.Transition;
import org.apache.commons.scxml2.model.TransitionTarget;

public class SCXMLExecutor {

	private final org.apache.commons.scxml.SCXMLExecutor executor;

	private final SimpleContext globalContext = new SimpleContext();

	/** Read by callers through reflection, to stop the execution. */
	private final SCXMLExecutionContext exctx = new SCXMLExecutionContext();

	private SCXML stateMachine;

	/** The name of the event being triggered, for onTransition; null in go. */
	private String event;

	public SCXMLExecutor(Evaluator evaluator, EventDispatcher dispatcher, ErrorReporter errorReporter) {
		executor = new org.apache.commons.scxml.SCXMLExecutor(new EvaluatorAdapter(evaluator),
				new DispatcherAdapter(dispatcher), (code, detail, ctx) -> {
					if (errorReporter != null) {
						errorReporter.onError(code, detail, ctx);
					}
				});
		executor.setRootContext(globalContext);
	}

	public void setEventdispatcher(EventDispatcher dispatcher) {
		executor.setEventdispatcher(new DispatcherAdapter(dispatcher));
	}

	public void setStateMachine(SCXML stateMachine) throws ModelException {
		this.stateMachine = stateMachine;
		executor.setStateMachine(stateMachine.getModel());
	}

	/**
	 * Tells the listener about the state machine's states and transitions. A step that runs after the execution has
	 * been stopped is aborted at its next state entry or exit.
	 */
	public void addListener(SCXML scxml, SCXMLListener listener) {
		executor.addListener(scxml.getModel(), new org.apache.commons.scxml.SCXMLListener() {
			@Override
			public void onEntry(org.apache.commons.scxml.model.TransitionTarget state) {
				checkRunning();
				listener.onEntry(new EnterableState(state));
			}

			@Override
			public void onExit(org.apache.commons.scxml.model.TransitionTarget state) {
				checkRunning();
				listener.onExit(new EnterableState(state));
			}

			@Override
			public void onTransition(org.apache.commons.scxml.model.TransitionTarget from,
					org.apache.commons.scxml.model.TransitionTarget to, org.apache.commons.scxml.model.Transition transition) {
				listener.onTransition(new TransitionTarget(from), new TransitionTarget(to), new Transition(transition), event);
			}
		});
	}

	private void checkRunning() {
		if (!exctx.isRunning()) {
			throw new IllegalStateException("SCXML execution stopped");
		}
	}

	/**
	 * The root context, which 0.9 fills with the document's data model and its own variables (_eventdata,
	 * _ALL_STATES ...).
	 */
	public Context getGlobalContext() {
		return globalContext;
	}

	/**
	 * Puts data into the global context and starts the state machine: 0.9 then sets the data model's variables
	 * (over data of the same name) and enters the initial states.
	 */
	public void go(Map<String, Object> data) throws ModelException {
		synchronized (executor) {
			if (data != null) {
				new HashMap<>(data).forEach(globalContext::setLocal);
			}
			exctx.start();
			event = null;
			try {
				executor.go();
			} catch (org.apache.commons.scxml.model.ModelException e) {
				throw new ModelException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Runs the event's step to completion, internal events included; does nothing once the execution is stopped.
	 */
	public void triggerEvent(TriggerEvent evt) throws ModelException {
		synchronized (executor) {
			if (!exctx.isRunning()) {
				return;
			}
			String outer = event;
			event = evt.getName();
			try {
				executor.triggerEvent(
						new org.apache.commons.scxml.TriggerEvent(evt.getName(), evt.getType(), evt.getPayload()));
			} catch (org.apache.commons.scxml.model.ModelException e) {
				throw new ModelException(e.getMessage(), e);
			} finally {
				event = outer;
			}
		}
	}

	/**
	 * Makes the atomic states with these ids the active ones, without running any actions or telling listeners.
	 */
	@SuppressWarnings("unchecked")
	public void setConfiguration(Set<String> atomicStateIds) throws ModelException {
		if (stateMachine == null) {
			throw new ModelException("No state machine set");
		}
		Set<State> states = new HashSet<>();
		for (String id : atomicStateIds) {
			Object target = stateMachine.getModel().getTargets().get(id);
			if (!(target instanceof State state) || !state.isSimple()) {
				throw new ModelException("Not an atomic state: " + id);
			}
			states.add(state);
		}
		synchronized (executor) {
			Set<Object> current = executor.getCurrentStatus().getStates();
			current.clear();
			current.addAll(states);
			globalContext.setLocal("_ALL_STATES", SCXMLHelper.getAncestorClosure(current, null));
		}
	}
}
