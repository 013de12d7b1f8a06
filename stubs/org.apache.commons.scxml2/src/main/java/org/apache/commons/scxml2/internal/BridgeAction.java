/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: the base of the Commons
 * SCXML 0.9 actions that run SCXML 1.0 executable content with the scxml2 evaluator. Only the
 * members the code calls.
 */
package org.apache.commons.scxml2.internal;

import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.model.Action;
import org.apache.commons.scxml.model.ModelException;
import org.apache.commons.scxml2.Context;
import org.apache.commons.scxml2.Evaluator;

public abstract class BridgeAction extends Action {

	private static final long serialVersionUID = 1L;

	/**
	 * The context of the state the action belongs to.
	 */
	protected Context context(SCInstance scInstance) throws ModelException {
		return (Context) scInstance.getContext(getParentTransitionTarget());
	}

	protected Evaluator evaluator(SCInstance scInstance) {
		return ((EvaluatorAdapter) scInstance.getEvaluator()).getEvaluator();
	}
}
