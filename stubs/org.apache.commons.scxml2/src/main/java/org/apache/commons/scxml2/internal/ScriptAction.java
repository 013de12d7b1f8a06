/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: <script> as a Commons
 * SCXML 0.9 custom action (the reader moves the script into its body attribute), run with the
 * scxml2 evaluator. Only the members the code calls.
 */
package org.apache.commons.scxml2.internal;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.scxml.ErrorReporter;
import org.apache.commons.scxml.EventDispatcher;
import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.SCXMLExpressionException;
import org.apache.commons.scxml.model.ModelException;

public class ScriptAction extends BridgeAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The namespace of the custom action &lt;script body="..."/&gt;.
	 */
	public static final String NAMESPACE = "urn:com.syvilia:scxml2-stand-in";

	private String body;

	/**
	 * Digester creates the action and sets its body from the attribute.
	 */
	public ScriptAction() {
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void execute(EventDispatcher evtDispatcher, ErrorReporter errRep, SCInstance scInstance, Log appLog,
			Collection derivedEvents) throws ModelException, SCXMLExpressionException {
		try {
			evaluator(scInstance).evalScript(context(scInstance), body);
		} catch (org.apache.commons.scxml2.SCXMLExpressionException | RuntimeException e) {
			throw EvaluatorAdapter.wrap(e);
		}
	}
}
