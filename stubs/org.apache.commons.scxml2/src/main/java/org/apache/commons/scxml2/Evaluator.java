/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: the evaluator of a data
 * model, to which the executor hands the expressions, conditions, assignments and scripts that
 * Commons SCXML 0.9 runs. Only the members the code calls.
 */
package org.apache.commons.scxml2;

public interface Evaluator {

	Object eval(Context ctx, String expr) throws SCXMLExpressionException;

	Boolean evalCond(Context ctx, String expr) throws SCXMLExpressionException;

	Object evalScript(Context ctx, String script) throws SCXMLExpressionException;

	/**
	 * Assigns data, already evaluated, to the location (the variable an &lt;assign&gt; names).
	 */
	void evalAssign(Context ctx, String location, Object data) throws SCXMLExpressionException;

	/**
	 * A child context of parent, which is null for the root.
	 */
	Context newContext(Context parent);

	String getSupportedDatamodel();

	boolean requiresGlobalContext();
}
