/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a specifier `struct S`, `union U`, `enum
 * E` or `class C` without a body.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTElaboratedTypeSpecifier extends IASTDeclSpecifier, IASTNameOwner {

	IASTName getName();
}
