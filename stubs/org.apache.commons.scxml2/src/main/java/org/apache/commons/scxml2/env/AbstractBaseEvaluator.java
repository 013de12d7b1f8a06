/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: the base class of an
 * evaluator, which the executor hands to Commons SCXML 0.9 through an adapter. Only the members the
 * code calls.
 */
package org.apache.commons.scxml2.env;

import java.io.Serializable;

import org.apache.commons.scxml2.Evaluator;

public abstract class AbstractBaseEvaluator implements Evaluator, Serializable {

	private static final long serialVersionUID = 1L;
}
