/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a function declared in a class.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

public interface ICPPMethod extends ICPPBinding {

	boolean isDestructor();
}
