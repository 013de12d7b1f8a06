/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a specifier that names a type (a typedef,
 * a C++ class, `std::vector<int>`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTNamedTypeSpecifier extends IASTDeclSpecifier, IASTNameOwner {

	IASTName getName();
}
