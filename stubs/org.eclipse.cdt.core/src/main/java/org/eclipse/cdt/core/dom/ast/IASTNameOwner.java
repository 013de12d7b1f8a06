/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a node that declares or refers to a name.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTNameOwner extends IASTNode {
}
