/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: a variable context,
 * which is a Commons SCXML 0.9 context so that it passes straight through to 0.9. Only the members
 * the code calls.
 */
package org.apache.commons.scxml2;

import java.util.Map;

public interface Context extends org.apache.commons.scxml.Context {

	@Override
	Map<String, Object> getVars();
}
