/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a constructor of a class.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

public interface ICPPConstructor extends ICPPMethod {
}
