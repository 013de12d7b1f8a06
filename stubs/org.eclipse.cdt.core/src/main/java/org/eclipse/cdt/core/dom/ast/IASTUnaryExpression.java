/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a unary expression; parentheses are one
 * too (`op_bracketedPrimary`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTUnaryExpression extends IASTExpression {

	int op_plus = 2;

	int op_minus = 3;

	int op_tilde = 6;

	int op_not = 7;

	int op_bracketedPrimary = 11;

	int getOperator();

	IASTExpression getOperand();
}
