/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a token of a header file with its place
 * (offsets in the file) and the white space before it.
 */
package org.eclipse.cdt.internal.core.dom.parser;

record Token(int kind, String text, String file, int offset, int end, boolean lineStart, boolean space) {

	static final int IDENT = 0;

	static final int NUMBER = 1;

	static final int CHAR = 2;

	static final int STRING = 3;

	static final int PUNCT = 4;

	static final int EOF = 5;

	boolean is(String punctuatorOrKeyword) {
		return text.equals(punctuatorOrKeyword) && kind != STRING && kind != CHAR;
	}

	/** This token at the place of another (a macro's expansion at the macro's use). */
	Token at(Token place) {
		return new Token(kind, text, place.file, place.offset, place.end, false, space);
	}
}
