/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the entity (type, variable, function,
 * namespace) that names declare or refer to.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IBinding {

	String getName();
}
