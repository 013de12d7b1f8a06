/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a specifier of a built-in type (`unsigned
 * long int`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTSimpleDeclSpecifier extends IASTDeclSpecifier {

	int t_unspecified = 0;

	int t_void = 1;

	int t_char = 2;

	int t_int = 3;

	int t_float = 4;

	int t_double = 5;

	int t_bool = 6;

	int t_wchar_t = 7;

	int getType();

	boolean isUnsigned();

	boolean isShort();

	boolean isLong();

	boolean isLongLong();
}
