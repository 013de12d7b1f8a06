/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a map of variables with
 * an optional parent context, handing on to the SimpleContext of Commons SCXML 0.9. Only the
 * members the code calls.
 */
package org.apache.commons.scxml2.env;

import java.util.Map;

import org.apache.commons.scxml2.Context;

public class SimpleContext extends org.apache.commons.scxml.env.SimpleContext implements Context {

	private static final long serialVersionUID = 1L;

	public SimpleContext() {
		super();
	}

	public SimpleContext(Context parent) {
		super(parent);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getVars() {
		return super.getVars();
	}
}
