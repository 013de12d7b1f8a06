/*
 * Stand-in for Apache Commons SCXML 2, which Maven Central does not serve: an error reporter that
 * logs the errors, handing on to the SimpleErrorReporter of Commons SCXML 0.9 (through Commons
 * Logging). Only the members the code calls.
 */
package org.apache.commons.scxml2.env;

import org.apache.commons.scxml2.ErrorReporter;

public class SimpleErrorReporter extends org.apache.commons.scxml.env.SimpleErrorReporter implements ErrorReporter {

	private static final long serialVersionUID = 1L;
}
