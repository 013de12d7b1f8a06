package com.syvilia.sct.generator.typescript;

/**
 * The reserved words of TypeScript, which generated code does not use as names.
 */
public interface TypescriptKeywords {

	/**
	 * Besides reserved words, the list holds contextual words and type names such as get, set,
	 * type, constructor and number.
	 */
	String[] KEYWORDS = { "any", "as", "boolean", "break", "case", "catch", "class", "const", "constructor", "continue", "debugger",
			"declare", "default", "delete", "do", "else", "enum", "export", "extends", "false", "finally", "for", "from", "function", "get",
			"if", "implements", "import", "in", "instanceof", "interface", "let", "module", "new", "null", "number", "of", "package",
			"private", "protected", "public", "require", "return", "set", "static", "string", "super", "switch", "symbol", "this", "throw",
			"true", "try", "type", "typeof", "var", "void", "while", "with", "yield" };
}
