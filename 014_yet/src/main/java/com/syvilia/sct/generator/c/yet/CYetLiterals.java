/*
 * Holds the names of the C identifiers that the generated code uses for null, true and false,
 * exposed both as constants and as instance accessors.
 */
package com.syvilia.sct.generator.c.yet;

public class CYetLiterals {
	
	public final static String NULL_LITERAL_NAME = "sc_null";

	public String NULL_LITERAL() {
		return NULL_LITERAL_NAME;
	}

	public final static String TRUE_LITERAL_NAME = "bool_true";

	public String TRUE_LITERAL() {
		return TRUE_LITERAL_NAME;
	}

	public final static String FALSE_LITERAL_NAME = "bool_false";

	public String FALSE_LITERAL() {
		return FALSE_LITERAL_NAME;
	}
	
}
