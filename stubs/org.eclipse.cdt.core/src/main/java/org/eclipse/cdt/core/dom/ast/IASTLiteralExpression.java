/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a literal as written (`10`, `0x1fu`,
 * `'c'`, `"text"`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTLiteralExpression extends IASTExpression {

	char[] getValue();
}
