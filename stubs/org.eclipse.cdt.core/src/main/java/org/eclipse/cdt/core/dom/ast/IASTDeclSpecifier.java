/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the specifier part of a declaration:
 * storage class, qualifiers and the type.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTDeclSpecifier extends IASTNode {

	int sc_unspecified = 0;

	int sc_typedef = 1;

	int sc_extern = 2;

	int sc_static = 3;

	int sc_auto = 4;

	int sc_register = 5;

	int sc_mutable = 6;

	int getStorageClass();

	boolean isConst();
}
