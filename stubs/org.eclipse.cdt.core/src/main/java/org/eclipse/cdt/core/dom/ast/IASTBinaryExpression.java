/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a binary expression.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTBinaryExpression extends IASTExpression {

	int op_multiply = 1;

	int op_divide = 2;

	int op_modulo = 3;

	int op_plus = 4;

	int op_minus = 5;

	int op_shiftLeft = 6;

	int op_shiftRight = 7;

	int op_lessThan = 8;

	int op_greaterThan = 9;

	int op_lessEqual = 10;

	int op_greaterEqual = 11;

	int op_binaryAnd = 12;

	int op_binaryXor = 13;

	int op_binaryOr = 14;

	int op_logicalAnd = 15;

	int op_logicalOr = 16;

	int op_equals = 28;

	int op_notequals = 29;

	int getOperator();

	IASTExpression getOperand1();

	IASTExpression getOperand2();
}
