/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a C++ binding with the names of its
 * scopes.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IBinding;

public interface ICPPBinding extends IBinding {

	/** The names of the enclosing namespaces and classes, then the binding's own, e.g. {ns, Outer, T}. */
	String[] getQualifiedName();
}
