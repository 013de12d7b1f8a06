package com.syvilia.sct.generator.python.features;

/**
 * Constants of the Python generator's feature values.
 */
public interface IPythonFeatureConstants {

	/**
	 * The reserved words of Python 3 (its <code>keyword.kwlist</code>): none of them may be a segment
	 * of a package name, nor a name in generated code.
	 */
	String[] PYTHON_KEYWORDS = { "False", "None", "True", "and", "as", "assert", "async", "await", "break",
			"class", "continue", "def", "del", "elif", "else", "except", "finally", "for", "from", "global", "if",
			"import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try", "while",
			"with", "yield" };
}
