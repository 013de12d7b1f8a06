package com.syvilia.sct.generator.c;

/**
 * The reserved words of C (C99), which generated identifiers must not be.
 */
public interface CKeywords {

	/**
	 * Keywords only; names of the standard library and macros are not in the list.
	 */
	String[] C_KEYWORDS = { "auto", "break", "case", "char", "const", "continue", "default", "do", "double",
			"else", "enum", "extern", "float", "for", "goto", "if", "inline", "int", "long", "register", "restrict",
			"return", "short", "signed", "sizeof", "static", "struct", "switch", "typedef", "union", "unsigned",
			"void", "volatile", "while", "_Bool", "_Complex", "_Imaginary" };
}
