/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: the Commons SCXML 0.9
 * evaluator that hands expressions, conditions and new contexts on to the scxml2 evaluator. Only
 * the members the code calls.
 */
package org.apache.commons.scxml2.internal;

import org.apache.commons.scxml.SCXMLExpressionException;
import org.apache.commons.scxml2.Context;
import org.apache.commons.scxml2.Evaluator;
import org.w3c.dom.Node;

public class EvaluatorAdapter implements org.apache.commons.scxml.Evaluator {

	private final Evaluator evaluator;

	public EvaluatorAdapter(Evaluator evaluator) {
		this.evaluator = evaluator;
	}

	public Evaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * The contexts 0.9 passes are the root context and the ones newContext made, so scxml2 contexts.
	 */
	@Override
	public Object eval(org.apache.commons.scxml.Context ctx, String expr) throws SCXMLExpressionException {
		try {
			return evaluator.eval((Context) ctx, expr);
		} catch (org.apache.commons.scxml2.SCXMLExpressionException | RuntimeException e) {
			throw wrap(e);
		}
	}

	/**
	 * A condition that fails is reported by 0.9 and taken as false; so is one that yields null.
	 */
	@Override
	public Boolean evalCond(org.apache.commons.scxml.Context ctx, String expr) throws SCXMLExpressionException {
		try {
			Boolean result = evaluator.evalCond((Context) ctx, expr);
			return result == null ? Boolean.FALSE : result;
		} catch (org.apache.commons.scxml2.SCXMLExpressionException | RuntimeException e) {
			throw wrap(e);
		}
	}

	@Override
	public Node evalLocation(org.apache.commons.scxml.Context ctx, String expr) throws SCXMLExpressionException {
		throw new SCXMLExpressionException("XML locations are not supported: " + expr);
	}

	@Override
	public org.apache.commons.scxml.Context newContext(org.apache.commons.scxml.Context parent) {
		return evaluator.newContext((Context) parent);
	}

	/**
	 * An error of the scxml2 evaluator, or one it threw unchecked, as 0.9's expression error, which 0.9 reports to
	 * the error reporter.
	 */
	static SCXMLExpressionException wrap(Exception e) {
		return new SCXMLExpressionException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
	}
}
