package com.syvilia.sct.generator.scxml.modifications;

import com.syvilia.base.expressions.expressions.AdditiveOperator;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.MultiplicativeOperator;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.ShiftExpression;
import com.syvilia.base.expressions.expressions.ShiftOperator;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Rewrites compound assignments into plain ones, e.g. x += a + 1 into x = x + (a + 1), because an
 * SCXML assign only sets a location to a value.
 */
public class AssignmentModification implements IModification {

	/**
	 * The factory is shared by every instance through this static field.
	 */
	@Extension
	protected static ExpressionsFactory _expressionsFactory = ExpressionsFactory.eINSTANCE;

	@Override
	public void modify(Statechart statechart) {
		// Only compound operators are rewritten. A plain assignment already fits SCXML as it is.
		for (AssignmentExpression assignment : EcoreUtil2.eAllOfType(statechart, AssignmentExpression.class)) {
			if (assignment.getOperator() != AssignmentOperator.ASSIGN) {
				this.replaceOperator(assignment);
			}
		}
	}

	/**
	 * The value is the variable combined with the old value in parentheses, so the old value keeps
	 * its precedence.
	 */
	public void replaceOperator(final AssignmentExpression assignment) {
		// The operator is read here, before it is reset to ASSIGN on the last line.
		BinaryExpression value = this.operation(assignment.getOperator());
		// The variable reference is copied because it stays the assignment's target. An EMF object
		// has one container, so using it directly would move it out of the assignment.
		value.setLeftOperand(EcoreUtil.copy(assignment.getVarRef()));
		ParenthesizedExpression operand = _expressionsFactory.createParenthesizedExpression();
		// This moves the old value out of the assignment into the parentheses. It is then put back
		// inside the new binary expression.
		operand.setExpression(assignment.getExpression());
		value.setRightOperand(operand);
		assignment.setExpression(value);
		assignment.setOperator(AssignmentOperator.ASSIGN);
	}

	/**
	 * Returns a binary expression with its operator set and no operands yet.
	 */
	protected BinaryExpression operation(final AssignmentOperator operator) {
		switch (operator) {
		case ADD_ASSIGN:
		case SUB_ASSIGN:
			NumericalAddSubtractExpression sum = _expressionsFactory.createNumericalAddSubtractExpression();
			sum.setOperator(operator == AssignmentOperator.ADD_ASSIGN ? AdditiveOperator.PLUS : AdditiveOperator.MINUS);
			return sum;
		case MULT_ASSIGN:
		case DIV_ASSIGN:
		case MOD_ASSIGN:
			NumericalMultiplyDivideExpression product = _expressionsFactory.createNumericalMultiplyDivideExpression();
			product.setOperator(operator == AssignmentOperator.MULT_ASSIGN ? MultiplicativeOperator.MUL
					: operator == AssignmentOperator.DIV_ASSIGN ? MultiplicativeOperator.DIV : MultiplicativeOperator.MOD);
			return product;
		case LEFT_SHIFT_ASSIGN:
		case RIGHT_SHIFT_ASSIGN:
			ShiftExpression shift = _expressionsFactory.createShiftExpression();
			shift.setOperator(operator == AssignmentOperator.LEFT_SHIFT_ASSIGN ? ShiftOperator.LEFT : ShiftOperator.RIGHT);
			return shift;
		case AND_ASSIGN:
			return _expressionsFactory.createBitwiseAndExpression();
		case XOR_ASSIGN:
			return _expressionsFactory.createBitwiseXorExpression();
		// Every other operator yields a bitwise or, so this must never be given ASSIGN.
		default:
			return _expressionsFactory.createBitwiseOrExpression();
		}
	}
}
