/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a name in the syntax tree (empty for
 * abstract declarators and anonymous types) with the binding it declares or refers to.
 */
package org.eclipse.cdt.core.dom.ast;

import org.eclipse.cdt.core.dom.IName;

public interface IASTName extends IASTNode, IName {

	/** Never null: an unknown name resolves to an {@link IProblemBinding}. */
	IBinding resolveBinding();

	/** The last segment of a qualified name, this name otherwise. */
	IASTName getLastName();
}
