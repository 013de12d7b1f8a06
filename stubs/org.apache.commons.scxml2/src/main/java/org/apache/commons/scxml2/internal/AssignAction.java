/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: <assign location expr>
 * as a Commons SCXML 0.9 action, evaluating expr and assigning it with the scxml2 evaluator. Only
 * the members the code calls.
 */
package org.apache.commons.scxml2.internal;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.scxml.ErrorReporter;
import org.apache.commons.scxml.EventDispatcher;
import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.SCXMLExpressionException;
import org.apache.commons.scxml.model.ModelException;
import org.apache.commons.scxml2.Context;
import org.apache.commons.scxml2.Evaluator;

public class AssignAction extends BridgeAction {

	private static final long serialVersionUID = 1L;

	private final String location;
	private final String expr;

	public AssignAction(String location, String expr) {
		this.location = location;
		this.expr = expr;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void execute(EventDispatcher evtDispatcher, ErrorReporter errRep, SCInstance scInstance, Log appLog,
			Collection derivedEvents) throws ModelException, SCXMLExpressionException {
		Context ctx = context(scInstance);
		Evaluator evaluator = evaluator(scInstance);
		try {
			evaluator.evalAssign(ctx, location, evaluator.eval(ctx, expr));
		} catch (org.apache.commons.scxml2.SCXMLExpressionException | RuntimeException e) {
			throw EvaluatorAdapter.wrap(e);
		}
	}
}
