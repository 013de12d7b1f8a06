/*
 * Translates statechart expression trees and model elements into Python source text, one fragment
 * per call. The public dispatchers code, getContext, getStaticContext, isNone, isBoolLiteral,
 * access and isLeaf each test the runtime type of their arguments in a fixed order and call the
 * first overload that matches. The overloads call back through code for every sub-expression. A
 * reference is resolved in two steps: code(Expression, Object) chooses a form by the pair of
 * expression and referenced element, and getContext or getStaticContext supplies the access
 * prefix, such as "self." or an interface variable. Whether a declaration's container is a
 * multi-statechart decides whether the owner expression is written in front of it.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.MultiplicativeOperator;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixOperator;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.RelationalOperator;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.templates.ExpressionsGenerator;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.generator.python.naming.PythonNamingService;
import com.syvilia.sct.generator.python.submodules.NamedConceptSequenceCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.BufferEvent;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;
import com.syvilia.sct.model.sexec.concepts.StateMachineBehaviorConcept;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class PythonExpressionsGenerator extends ExpressionsGenerator {
	
	/**
	 * Naming and type helpers used as extensions: _naming supplies the identifiers and prefixes
	 * spliced into the output, and the type system pair decides the integer and string cases in
	 * divisions and comparisons.
	 */
	@Inject @Extension private Naming _naming;
	@Inject @Extension private PythonNamingService _pythonNamingService;
	@Inject @Extension private SExecExtensions _sExecExtensions;
	@Inject @Extension private ITypeSystem _iTypeSystem;
	@Inject @Extension private ITypeSystemInferrer _iTypeSystemInferrer;
	@Inject @Extension private ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
	@Inject @Extension private StatechartUtil _statechartUtil;
	@Inject @Extension private ExpressionExtensions _expressionExtensions;
	@Inject @Extension private PythonMultiStatemachineFunctionProvider _pythonMultiStatemachineFunctionProvider;
	@Inject @Extension private GeneratorPredicate _generatorPredicate;
	@Inject @Extension private OriginTracing _originTracing;
	
	/**
	 * Concept helpers that pick out event buffers, buffer events, shadow out events and state
	 * machine concepts, each of which gets its own Python access form below.
	 */
	@Inject @Extension private BufferEvent _bufferEvent;
	@Inject @Extension private EventBuffer _eventBuffer;
	@Inject @Extension private ShadowEventExtensions _shadowEventExtensions;
	@Inject @Extension private StateMachineBehaviorConcept _stateMachineBehaviorConcept;
	@Inject @Extension private NamedConceptSequenceCode _namedConceptSequenceCode;
	
	/**
	 * Python has no ++ or --, so a postfix step becomes a full assignment with the operand's code
	 * written twice: x++ becomes "x = x+1" and y-- becomes "y = y-1".
	 */
	protected CharSequence _code(PostFixUnaryExpression it) {
		StringConcatenation builder = new StringConcatenation();
		CharSequence _code = this.code(it.getOperand());
		builder.append(_code);
		builder.append(" = ");
		CharSequence _code_1 = this.code(it.getOperand());
		builder.append(_code_1);
		CharSequence _unaryOperator = this.unaryOperator(it.getOperator());
		builder.append(_unaryOperator);
		builder.append("1");
		return builder;
	}
	
	protected CharSequence _code(final InitializationExpression it) {
		CharSequence _xblockexpression = null;
		{
			// The inferred type is used only to name the type in the message; the output is a
			// Python comment line instead of code, so the generated module still parses.
			final Type originType = this._iTypeSystemInferrer.infer(it).getType();
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("# Cannot generate InitializationExpression \'");
			_builder.append(it);
			_builder.append("\' for type \'");
			_builder.append(originType);
			_builder.append("\' as this feature is not yet supported.");
			_xblockexpression = (_builder);
		}
		return _xblockexpression;
	}
	
	/**
	 * Gives the sign placed before the literal 1 in the postfix rewrite. Any other value, and
	 * null, yields a text beginning with "#" that names the operator.
	 */
	protected CharSequence unaryOperator(final PostFixOperator it) {
		if (it != null) {
			switch (it) {
				case INCREMENT:
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("+");
					return _builder;
				case DECREMENT:
					StringConcatenation _builder_1 = new StringConcatenation();
					_builder_1.append("-");
					return _builder_1;
				default:
					StringConcatenation _builder_2 = new StringConcatenation();
					_builder_2.append("#");
					_builder_2.append(it);
					_builder_2.append(" not implemented");
					return _builder_2;
			}
		} else {
			StringConcatenation _builder_3 = new StringConcatenation();
			_builder_3.append("#");
			_builder_3.append(it);
			_builder_3.append(" not implemented");
			return _builder_3;
		}
	}
	
	/**
	 * An argument is written as its value alone, so its name never appears in the output.
	 */
	protected CharSequence _code(final Argument it) {
		return this.code(it.getValue());
	}
	
	/**
	 * Operation definitions are called through the callback object of their scope: "self.", the
	 * context, the callback instance, a dot and the identifier.
	 */
	protected CharSequence _code(final OperationDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		String _context = this.getContext(it);
		_builder.append(_context);
		String _operationCallbackInstance = this._naming.operationCallbackInstance(this._sExecExtensions.scope(it));
		_builder.append(_operationCallbackInstance);
		_builder.append(".");
		String _identifier = this._naming.identifier(it);
		_builder.append(_identifier);
		return _builder;
	}
	
	/**
	 * Plain operations are named by the function id from the multi-statechart function provider,
	 * after their context prefix; the reference overloads such as _code(FeatureCall, Operation)
	 * add the argument list.
	 */
	protected CharSequence _code(final Operation it) {
		StringConcatenation _builder = new StringConcatenation();
		String _context = this.getContext(it);
		_builder.append(_context);
		String _functionId = this._pythonMultiStatemachineFunctionProvider.getFunctionId(it);
		_builder.append(_functionId);
		return _builder;
	}
	
	/**
	 * Execution flow methods become "self." plus context plus the method's short name.
	 */
	protected CharSequence _code(final Method it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("self.");
		String _context = this.getContext(it);
		_builder.append(_context);
		String _methodShortName = this._naming.methodShortName(it);
		_builder.append(_methodShortName);
		return _builder;
	}
	
	/**
	 * The owner and the feature are flattened into one name joined by an underscore, e.g. owner
	 * code "self.a" and feature identifier "b" give "self.a_b".
	 */
	protected String _code(final MetaCall it) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it.getOwner());
		_builder.append(_code);
		_builder.append("_");
		String _identifier = this._naming.identifier(it.getFeature());
		_builder.append(_identifier);
		return _builder.toString();
	}
	
	/**
	 * Python assignment is a statement, so the form written depends on where the assignment sits
	 * and what it targets. Any target that is not a Property yields null.
	 */
	protected CharSequence _code(final AssignmentExpression it) {
		Expression _expression = it.getExpression();
		// With a postfix right side, the old value is copied first and the step follows on its own
		// line, so a = b++ becomes "a = b" and then "b = b+1". The value is assigned before the
		// increment, as the postfix operator requires.
		if ((_expression instanceof PostFixUnaryExpression)) {
			StringConcatenation _builder = new StringConcatenation();
			CharSequence _code = this.code(it.getVarRef());
			_builder.append(_code);
			_builder.append(" = ");
			Expression _expression_1 = it.getExpression();
			CharSequence _code_1 = this.code(((PostFixUnaryExpression) _expression_1).getOperand());
			_builder.append(_code_1);
			_builder.newLineIfNotEmpty();
			CharSequence _code_2 = this.code(it.getExpression());
			_builder.append(_code_2);
			_builder.newLineIfNotEmpty();
			return _builder;
		}
		final EObject target = this._expressionExtensions.featureOrReference(it.getVarRef());
		// In a multi-statechart container, the target is written through the code of the variable
		// reference itself, which carries the owner, and the value comes from assignCmdArgument.
		if ((target instanceof Property)) {
			boolean _isMultiSM = this._statechartUtil.isMultiSM(((Property)target).eContainer());
			if (_isMultiSM) {
				StringConcatenation _builder_1 = new StringConcatenation();
				CharSequence _code_3 = this.code(it.getVarRef());
				_builder_1.append(_code_3);
				_builder_1.append(" = ");
				CharSequence _assignCmdArgument = this.assignCmdArgument(it, ((Property)target));
				_builder_1.append(_assignCmdArgument);
				return _builder_1;
			} else {
				EObject _eContainer = it.eContainer();
				// An assignment nested inside another expression cannot be a Python statement. The
				// property's assign function is called with the new value instead, and that call
				// is itself an expression.
				if ((_eContainer instanceof Expression)) {
					StringConcatenation _builder_2 = new StringConcatenation();
					String _context = this.getContext(target);
					_builder_2.append(_context);
					String _assign = this._naming.assign(((Property)target));
					_builder_2.append(_assign);
					_builder_2.append("(");
					CharSequence _assignCmdArgument_1 = this.assignCmdArgument(it, ((Property)target));
					_builder_2.append(_assignCmdArgument_1);
					_builder_2.append(")");
					return _builder_2;
				} else {
					EObject _eContainer_1 = ((Property)target).eContainer();
					// Local variables are bare Python names, so no context prefix is written.
					if ((_eContainer_1 instanceof LocalVariableDefinition)) {
						StringConcatenation _builder_3 = new StringConcatenation();
						String _identifier = this._naming.identifier(target);
						_builder_3.append(_identifier);
						_builder_3.append(" = ");
						CharSequence _assignCmdArgument_2 = this.assignCmdArgument(it, ((Property)target));
						_builder_3.append(_assignCmdArgument_2);
						return _builder_3;
					} else {
						// Every remaining property gets its context prefix, e.g. context "self."
						// and identifier "counter" give "self.counter = 5".
						StringConcatenation _builder_4 = new StringConcatenation();
						String _context_1 = this.getContext(target);
						_builder_4.append(_context_1);
						String _identifier_1 = this._naming.identifier(target);
						_builder_4.append(_identifier_1);
						_builder_4.append(" = ");
						CharSequence _assignCmdArgument_3 = this.assignCmdArgument(it, ((Property)target));
						_builder_4.append(_assignCmdArgument_3);
						return _builder_4;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds the value to store. For plain = this is only the right side. A compound operator is
	 * spelled out in read and modify form, so x += 3 on a property with context "self." yields
	 * "self.x + 3", and the caller writes "self.x = self.x + 3".
	 */
	public CharSequence assignCmdArgument(final AssignmentExpression it, final Property target) {
		boolean _equals = AssignmentOperator.ASSIGN.equals(it.getOperator());
		boolean _not = (!_equals);
		if (_not) {
			StringConcatenation _builder = new StringConcatenation();
			// a variable of another statechart is reached through its owner, as the assignment's target
			CharSequence _target = this._statechartUtil.isMultiSM(target.eContainer()) ? this.code(it.getVarRef()) : this.getContext(target) + this._naming.identifier(target);
			_builder.append(_target);
			_builder.append(" ");
			CharSequence _modify = this.modify(it.getOperator());
			_builder.append(_modify);
			_builder.append(" ");
			CharSequence _code = this.code(it.getExpression());
			_builder.append(_code);
			return _builder.toString();
		} else {
			// With plain =, the right side is stored as it is.
			return this.code(it.getExpression());
		}
	}
	
	/**
	 * Strips the first = from the operator's literal to get the binary operator, e.g. "+=" gives
	 * "+" and "<<=" gives "<<". replaceFirst takes a regular expression, and = has no special
	 * meaning in one.
	 */
	public CharSequence modify(final AssignmentOperator it) {
		StringConcatenation _builder = new StringConcatenation();
		String _replaceFirst = it.getLiteral().replaceFirst("=", "");
		_builder.append(_replaceFirst);
		return _builder;
	}
	
	/**
	 * The operator's name is written verbatim between the operands, separated by spaces; no
	 * parentheses are added here.
	 */
	protected CharSequence _code(final LogicalAndExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it.getLeftOperand());
		_builder.append(_code);
		_builder.append(" ");
		String _name = it.getOperator().getName();
		_builder.append(_name);
		_builder.append(" ");
		CharSequence _code_1 = this.code(it.getRightOperand());
		_builder.append(_code_1);
		return _builder;
	}
	
	/**
	 * Same layout as the and form: left operand, operator name, right operand.
	 */
	protected CharSequence _code(final LogicalOrExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it.getLeftOperand());
		_builder.append(_code);
		_builder.append(" ");
		String _name = it.getOperator().getName();
		_builder.append(_name);
		_builder.append(" ");
		CharSequence _code_1 = this.code(it.getRightOperand());
		_builder.append(_code_1);
		return _builder;
	}
	
	/**
	 * The operator's name, a space and the operand, with no parentheses added.
	 */
	protected CharSequence _code(final LogicalNotExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		String _name = it.getOperator().getName();
		_builder.append(_name);
		_builder.append(" ");
		CharSequence _code = this.code(it.getOperand());
		_builder.append(_code);
		return _builder;
	}
	
	/**
	 * Arithmetic, shift and bitwise operators are Python's too; the division of two integers is an
	 * integer, truncated toward zero as in the statechart.
	 */
	protected CharSequence _code(final BinaryExpression it) {
		// Only DIV with two integer operands is rewritten. Python's / yields a float and int()
		// truncates toward zero, so 7 / 2 becomes int(7 / 2) = 3 and -7 / 2 becomes int(-3.5) =
		// -3. Every other binary expression keeps the inherited form.
		if (it instanceof NumericalMultiplyDivideExpression
				&& ((NumericalMultiplyDivideExpression) it).getOperator() == MultiplicativeOperator.DIV
				&& this.isInteger(it.getLeftOperand()) && this.isInteger(it.getRightOperand())) {
			return "int(" + this.code(it.getLeftOperand()) + " / " + this.code(it.getRightOperand()) + ")";
		}
		return super._code(it);
	}
	
	protected boolean isInteger(final Expression it) {
		// Compares the inferred type of the expression with the type registered as "integer",
		// using isSame.
		return this._iTypeSystem.isSame(this._iTypeSystemInferrer.infer(it).getType(), this._iTypeSystem.getType("integer"));
	}
	
	/**
	 * Numerical signs and the bitwise complement are Python's too.
	 */
	protected CharSequence _code(final UnaryExpression it) {
		return super._code(it);
	}
	
	@Override
	protected String _code(final BoolLiteral it) {
		// Python spells the boolean constants with a capital letter: true becomes "True" and false
		// becomes "False".
		return StringExtensions.toFirstUpper(Boolean.valueOf(it.isValue()).toString());
	}
	
	@Override
	protected String _code(final NullLiteral it) {
		// Python's null value.
		return "None";
	}
	
	@Override
	protected String _code(final ConditionalExpression it) {
		// Python's conditional expression puts the true case first: c ? a : b becomes "a if c else
		// b", with no parentheses added around the parts.
		String _plus = (this.code(it.getTrueCase()) + " if ");
		String _plus_1 = (_plus + this.code(it.getCondition()));
		String _plus_2 = (_plus_1 + " else ");
		return (_plus_2 + this.code(it.getFalseCase()));
	}
	
	/**
	 * Chooses among four Python forms, tested in this order: comparisons with a string-typed left
	 * side go to logicalString, equality against one boolean literal drops the literal, equality
	 * against null uses is None, and all other cases write left operand, operator literal, right
	 * operand. Because of the order, a string-typed left side compared with null takes the string
	 * path.
	 */
	protected String _code(final LogicalRelationExpression it) {
		String _xifexpression = null;
		boolean _isSame = this._iTypeSystem.isSame(this._iTypeSystemInferrer.infer(it.getLeftOperand()).getType(), this._iTypeSystem.getType("string"));
		if (_isSame) {
			return this.logicalString(it);
		}
		boolean _isEqualOrNotEqual = this.isEqualOrNotEqual(it.getOperator());
		if (_isEqualOrNotEqual) {
			// Exactly one side may be a bool literal here. With literals on both sides the general
			// form below is used, so true == false stays "True == False".
			if ((this.isBoolLiteral(it.getLeftOperand()) && (!this.isBoolLiteral(it.getRightOperand())))) {
				Expression _leftOperand = it.getLeftOperand();
				return this.code(it.getRightOperand(), ((PrimitiveValueExpression) _leftOperand), it.getOperator());
			}
			if (((!this.isBoolLiteral(it.getLeftOperand())) && this.isBoolLiteral(it.getRightOperand()))) {
				Expression _rightOperand = it.getRightOperand();
				return this.code(it.getLeftOperand(), ((PrimitiveValueExpression) _rightOperand), it.getOperator());
			}
			// The right side is tested for null first; when only the left side is null, the right
			// side's code is written before is None.
			boolean _isNone = this.isNone(it.getRightOperand());
			if (_isNone) {
				return this.codeNone(it.getLeftOperand(), it.getOperator());
			}
			boolean _isNone_1 = this.isNone(it.getLeftOperand());
			if (_isNone_1) {
				return this.codeNone(it.getRightOperand(), it.getOperator());
			}
		}
		// General form, e.g. a < b becomes "a < b". It uses the operator's literal, not its name
		// as the logical forms do.
		_xifexpression = (((this.code(it.getLeftOperand()) + " ") + it.getOperator().getLiteral()) + " ");
		return (_xifexpression + this.code(it.getRightOperand()));
	}
	
	/**
	 * Only a primitive value that holds a NullLiteral counts as None. Any other expression counts
	 * as not None, even one that is null at run time.
	 */
	protected boolean _isNone(final Expression it) {
		return false;
	}
	
	protected boolean _isNone(final PrimitiveValueExpression it) {
		Literal _value = it.getValue();
		return ((_value) instanceof NullLiteral);
	}
	
	/**
	 * Writes an identity test: "x is None" for equality and "x is not None" for inequality. Any
	 * other operator also yields "is None".
	 */
	public String codeNone(final Expression it, final RelationalOperator operator) {
		StringConcatenation _builder = new StringConcatenation();
		{
			CharSequence _code = this.code(it);
			_builder.append(_code);
			_builder.append(" is ");
			{
				boolean _isNotEqualComparision = this.isNotEqualComparision(operator);
				if (_isNotEqualComparision) {
					_builder.append("not ");
				}
			}
			_builder.append("None");
		}
		return _builder.toString();
	}
	
	/**
	 * Folds a comparison with a boolean literal into the expression: x == true gives "x", x ==
	 * false gives "not x", x != true gives "not x" and x != false gives "x". Other operators
	 * return null; the caller only calls this after isEqualOrNotEqual has passed. The cast
	 * requires the literal to be a BoolLiteral, which the caller checks with isBoolLiteral.
	 */
	public String code(final Expression it, final PrimitiveValueExpression primitiveValue, final RelationalOperator operator) {
		Literal _value = primitiveValue.getValue();
		final BoolLiteral boolValue = ((BoolLiteral) _value);
		boolean _isEqualComparision = this.isEqualComparision(operator);
		if (_isEqualComparision) {
			StringConcatenation _builder = new StringConcatenation();
			{
				boolean _isValue = boolValue.isValue();
				boolean _not = (!_isValue);
				if (_not) {
					_builder.append("not ");
				}
			}
			CharSequence _code = this.code(it);
			_builder.append(_code);
			return _builder.toString();
		} else {
			boolean _isNotEqualComparision = this.isNotEqualComparision(operator);
			if (_isNotEqualComparision) {
				StringConcatenation _builder_1 = new StringConcatenation();
				{
					boolean _isValue_1 = boolValue.isValue();
					if (_isValue_1) {
						_builder_1.append("not ");
					}
				}
				CharSequence _code_1 = this.code(it);
				_builder_1.append(_code_1);
				return _builder_1.toString();
			}
		}
		return null;
	}
	
	/**
	 * True when either of the two checks below matches.
	 */
	public boolean isEqualOrNotEqual(final RelationalOperator it) {
		boolean _or = false;
		boolean _isEqualComparision = this.isEqualComparision(it);
		if (_isEqualComparision) {
			_or = true;
		} else {
			boolean _isNotEqualComparision = this.isNotEqualComparision(it);
			_or = _isNotEqualComparision;
		}
		if (_or) {
			return true;
		}
		return false;
	}
	
	/**
	 * Matches the operator by its integer value 4; the callers treat a match as the equality case.
	 */
	public boolean isEqualComparision(final RelationalOperator it) {
		int _value = it.getValue();
		boolean _equals = (_value == 4);
		if (_equals) {
			return true;
		}
		return false;
	}
	
	/**
	 * Matches integer value 5; the callers treat a match as the inequality case and add "not" in
	 * codeNone, or for a true literal in the boolean folding.
	 */
	public boolean isNotEqualComparision(final RelationalOperator it) {
		int _value = it.getValue();
		boolean _equals = (_value == 5);
		if (_equals) {
			return true;
		}
		return false;
	}
	
	/**
	 * The two overloads behind isBoolLiteral: only a primitive value that holds a BoolLiteral
	 * counts, and any other expression is false.
	 */
	protected boolean _isBoolLiteral(final Expression it) {
		return false;
	}
	
	protected boolean _isBoolLiteral(final PrimitiveValueExpression it) {
		Literal _value = it.getValue();
		return (_value instanceof BoolLiteral);
	}
	
	/**
	 * String comparisons. If either side is a primitive value, the plain form is written.
	 * Otherwise either side may hold None, which Python's ordering operators reject, so the left
	 * side is tested for None first: a == b becomes "(b is None) if (a is None) else (a == b)".
	 * The left operand's code is emitted twice and the right operand's code twice.
	 */
	public String logicalString(final LogicalRelationExpression it) {
		boolean _or = false;
		Expression _leftOperand = it.getLeftOperand();
		if ((_leftOperand instanceof PrimitiveValueExpression)) {
			_or = true;
		} else {
			Expression _rightOperand = it.getRightOperand();
			_or = (_rightOperand instanceof PrimitiveValueExpression);
		}
		if (_or) {
			StringConcatenation _builder = new StringConcatenation();
			CharSequence _code = this.code(it.getLeftOperand());
			_builder.append(_code);
			_builder.append(" ");
			String _literal = it.getOperator().getLiteral();
			_builder.append(_literal);
			_builder.append(" ");
			CharSequence _code_1 = this.code(it.getRightOperand());
			_builder.append(_code_1);
			return _builder.toString();
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("(");
			CharSequence _code_2 = this.code(it.getRightOperand());
			_builder_1.append(_code_2);
			_builder_1.append(" is None) if (");
			CharSequence _code_3 = this.code(it.getLeftOperand());
			_builder_1.append(_code_3);
			_builder_1.append(" is None) else (");
			CharSequence _code_4 = this.code(it.getLeftOperand());
			_builder_1.append(_code_4);
			_builder_1.append(" ");
			String _literal_1 = it.getOperator().getLiteral();
			_builder_1.append(_literal_1);
			_builder_1.append(" ");
			CharSequence _code_5 = this.code(it.getRightOperand());
			_builder_1.append(_code_5);
			_builder_1.append(")");
			return _builder_1.toString();
		}
	}
	
	/**
	 * A leaf state is tested directly in the state vector slot of the execution state built from
	 * it, e.g. offset 2 gives "(self.<state vector>[2] == self.State.<escaped name>)". Other
	 * states go through self.is_state_active. Final states always count as leaves, through isLeaf.
	 */
	protected String _code(final ActiveStateReferenceExpression it) {
		String _xifexpression = null;
		boolean _isLeaf = this.isLeaf(it.getValue());
		if (_isLeaf) {
			// the execution state generated for the referenced state
			final Functions.Function1<ExecutionState, Boolean> _function = (ExecutionState s) -> {
				EObject _sourceElement = s.getSourceElement();
				RegularState _value = it.getValue();
				return Boolean.valueOf((_sourceElement == _value));
			};
			// findFirst returns null when no execution state has this state as its source element,
			// so the referenced state must belong to the flow of this expression.
			final ExecutionState execState = IterableExtensions.<ExecutionState>findFirst(this._sExecExtensions.flow(it).getStates(), _function);
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("(self.");
			String _stateVector = this._naming.stateVector();
			_builder.append(_stateVector);
			_builder.append("[");
			int _offset = execState.getStateVector().getOffset();
			_builder.append(Integer.valueOf(_offset));
			_builder.append("] == self.State.");
			String _escapedIdentifier = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName(it.getValue()));
			_builder.append(_escapedIdentifier);
			_builder.append(")");
			_xifexpression = _builder.toString();
		} else {
			// Both branches use the same escaped state name under self.State.
			String _escapedIdentifier_1 = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName(it.getValue()));
			String _plus = ("self.is_state_active(self.State." + _escapedIdentifier_1);
			_xifexpression = (_plus + ")");
		}
		return _xifexpression;
	}
	
	/**
	 * When the raised event belongs to a complex type and is reached by a feature call, the
	 * owner's code and a dot go in front of the raising statements; otherwise the statements stand
	 * alone.
	 */
	protected String _code(final EventRaisingExpression it) {
		String _xblockexpression = null;
		{
			final EObject target = this._expressionExtensions.featureOrReference(it.getEvent()).eContainer();
			String _xifexpression = null;
			if (((target instanceof ComplexType) && (it.getEvent() instanceof FeatureCall))) {
				StringConcatenation _builder = new StringConcatenation();
				Expression _event = it.getEvent();
				CharSequence _code = this.code(((FeatureCall) _event).getOwner());
				_builder.append(_code);
				_builder.append(".");
				String _eventAccess = this.eventAccess(it);
				_builder.append(_eventAccess);
				_xifexpression = _builder.toString();
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				String _eventAccess_1 = this.eventAccess(it);
				_builder_1.append(_eventAccess_1);
				_xifexpression = _builder_1.toString();
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
	
	/**
	 * Builds one or more statement lines, each ended by newLineIfNotEmpty. For an out event, three
	 * independent switches can each add lines, in this order: getters set the event flag and store
	 * the value, observables pass the value to next, and a local shadow out event is raised as
	 * well. Any other event is raised through its raise function, with the value as the only
	 * argument if there is one.
	 */
	protected String eventAccess(final EventRaisingExpression it) {
		String _xblockexpression = null;
		{
			final Event eventDefiniton = this._sExecExtensions.event(this._sExecExtensions.definition(it.getEvent()));
			StringConcatenation _builder = new StringConcatenation();
			boolean _isOutEvent = this._sExecExtensions.isOutEvent(eventDefiniton);
			if (_isOutEvent) {
				boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
				if (_useOutEventGetters) {
					String _context = this.getContext(this._sExecExtensions.definition(it.getEvent()));
					_builder.append(_context);
					String _identifier = this._naming.identifier(this._expressionExtensions.featureOrReference(it.getEvent()));
					_builder.append(_identifier);
					_builder.append(" = True");
					_builder.newLineIfNotEmpty();
					{
						Expression _value = it.getValue();
						boolean _tripleNotEquals = (_value != null);
						// The value line is written only when the raise carries a value; the flag
						// line is always written.
						if (_tripleNotEquals) {
							String _context_1 = this.getContext(this._sExecExtensions.definition(it.getEvent()));
							_builder.append(_context_1);
							String _valueIdentifier = this._naming.getValueIdentifier(this._expressionExtensions.featureOrReference(it.getEvent()));
							_builder.append(_valueIdentifier);
							_builder.append(" = ");
							CharSequence _code = this.code(it.getValue());
							_builder.append(_code);
							_builder.newLineIfNotEmpty();
						}
					}
				}
				// Without a value, next() is called with no argument.
				boolean _useOutEventObservables = this._generatorPredicate.useOutEventObservables();
				if (_useOutEventObservables) {
					String _context_2 = this.getContext(this._sExecExtensions.definition(it.getEvent()));
					_builder.append(_context_2);
					CharSequence _asObservable = this._naming.asObservable(eventDefiniton);
					_builder.append(_asObservable);
					_builder.append(".next(");
					{
						Expression _value_1 = it.getValue();
						boolean _tripleNotEquals_1 = (_value_1 != null);
						if (_tripleNotEquals_1) {
							CharSequence _code_1 = this.code(it.getValue());
							_builder.append(_code_1);
						}
					}
					_builder.append(")");
					_builder.newLineIfNotEmpty();
				}
				// The context and raise function name are taken from the local out event, not from
				// the raised event.
				final EventDefinition localOutEvent = this._shadowEventExtensions.getLocalOutEvent(eventDefiniton);
				boolean _tripleNotEquals_2 = (localOutEvent != null);
				if (_tripleNotEquals_2) {
					String _context_3 = this.getContext(this._shadowEventExtensions.getLocalOutEvent(eventDefiniton));
					_builder.append(_context_3);
					CharSequence _raiseFunctionName = this._naming.raiseFunctionName(this._shadowEventExtensions.getLocalOutEvent(eventDefiniton));
					_builder.append(_raiseFunctionName);
					_builder.append("(");
					{
						Expression _value_2 = it.getValue();
						boolean _tripleNotEquals_3 = (_value_2 != null);
						if (_tripleNotEquals_3) {
							CharSequence _code_2 = this.code(it.getValue());
							_builder.append(_code_2);
						}
					}
					_builder.append(")");
					_builder.newLineIfNotEmpty();
				}
			} else {
				// A raise without a value calls the raise function with no arguments.
				String _context_4 = this.getContext(this._sExecExtensions.definition(it.getEvent()));
				_builder.append(_context_4);
				CharSequence _raiseFunctionName_1 = this._naming.raiseFunctionName(eventDefiniton);
				_builder.append(_raiseFunctionName_1);
				_builder.append("(");
				{
					Expression _value_3 = it.getValue();
					boolean _tripleNotEquals_4 = (_value_3 != null);
					if (_tripleNotEquals_4) {
						CharSequence _code_3 = this.code(it.getValue());
						_builder.append(_code_3);
					}
				}
				_builder.append(")");
				_builder.newLineIfNotEmpty();
			}
			_xblockexpression = _builder.toString();
		}
		return _xblockexpression;
	}
	
	/**
	 * Reads the stored value of an event: its context prefix plus its value identifier.
	 */
	protected String _code(final EventValueReferenceExpression it) {
		String _xblockexpression = null;
		{
			final Expression eventVariable = it.getValue();
			String _xifexpression = null;
			// Through a feature call on a member of a complex type, the owner's code and a dot
			// come first, so the value is read from that object.
			if (((eventVariable instanceof FeatureCall) && (((FeatureCall) eventVariable).getFeature().eContainer() instanceof ComplexType))) {
				StringConcatenation _builder = new StringConcatenation();
				CharSequence _code = this.code(((FeatureCall)eventVariable).getOwner());
				_builder.append(_code);
				_builder.append(".");
				String _context = this.getContext(this._sExecExtensions.definition(it.getValue()));
				_builder.append(_context);
				String _valueIdentifier = this._naming.getValueIdentifier(this._sExecExtensions.event(this._sExecExtensions.definition(it.getValue())));
				_builder.append(_valueIdentifier);
				_xifexpression = _builder.toString();
			} else {
				String _context_1 = this.getContext(this._sExecExtensions.definition(it.getValue()));
				String _valueIdentifier_1 = this._naming.getValueIdentifier(this._sExecExtensions.event(this._sExecExtensions.definition(it.getValue())));
				_xifexpression = (_context_1 + _valueIdentifier_1);
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
	
	protected CharSequence _code(final ElementReferenceExpression it) {
		// A reference is dispatched again, on the pair of expression and referenced element; see
		// code(Expression, Object).
		return this.code(it, it.getReference());
	}
	
	protected CharSequence _code(final ArgumentExpression it, final TypeAlias target) {
		// A reference to a type alias is coded as a reference to the aliased type, so a chain of
		// aliases is followed one step per call.
		return this.code(it, target.getType());
	}
	
	/**
	 * Fallback for argument expressions whose target has no form of its own. The Python comment
	 * names both, so the output still parses and records what could not be written.
	 */
	protected CharSequence _code(final ArgumentExpression it, final EObject target) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("# Cannot generate ElementReferenceExpression \'");
		_builder.append(it);
		_builder.append("\' for target \'");
		_builder.append(target);
		_builder.append("\'.");
		return _builder;
	}
	
	/**
	 * A local variable: its name, assigned its initial value (None without).
	 */
	protected CharSequence _code(final DeclarationExpression it, final Property target) {
		StringConcatenation _builder = new StringConcatenation();
		String _identifier = this._naming.identifier(target);
		_builder.append(_identifier);
		_builder.append(" = ");
		// An initial value is coded recursively, e.g. local x with initial value 3 gives "x = 3".
		Expression _initialValue = target.getInitialValue();
		if (_initialValue != null) {
			CharSequence _code = this.code(_initialValue);
			_builder.append(_code);
		} else {
			_builder.append("None");
		}
		return _builder;
	}
	
	/**
	 * Declarations other than properties get a Python comment instead of code.
	 */
	protected CharSequence _code(final DeclarationExpression it, final Declaration target) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("# Cannot generate DeclarationExpression \'");
		_builder.append(it);
		_builder.append("\' for declaration \'");
		_builder.append(target);
		_builder.append("\'.");
		return _builder;
	}
	
	/**
	 * Last fallback of the pair dispatcher, for any non-null expression and target that match no
	 * other overload.
	 */
	protected CharSequence _code(final Expression it, final Object target) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("# Cannot generate expression \'");
		_builder.append(it);
		_builder.append("\' for target \'");
		_builder.append(target);
		_builder.append("\'.");
		return _builder;
	}
	
	/**
	 * An argument expression pointing at any other declaration is written as the declaration's own
	 * code; its argument list is not used.
	 */
	protected CharSequence _code(final ArgumentExpression it, final Declaration target) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(target);
		_builder.append(_code);
		return _builder;
	}
	
	protected CharSequence _code(final FeatureCall it, final Declaration target) {
		CharSequence _xblockexpression = null;
		{
			CharSequence _xifexpression = null;
			// Declarations in a multi-statechart container are reached through the owner, e.g.
			// owner code "m" gives "m." plus the declaration's code. Buffer events, and
			// declarations outside multi-statecharts, use the declaration's code alone.
			if ((this._statechartUtil.isMultiSM(target.eContainer()) && (!this._bufferEvent.isBufferEvent(target)))) {
				StringConcatenation _builder = new StringConcatenation();
				CharSequence _code = this.code(it.getOwner());
				_builder.append(_code);
				_builder.append(".");
				CharSequence _code_1 = this.code(target);
				_builder.append(_code_1);
				_xifexpression = _builder;
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				CharSequence _code_2 = this.code(target);
				_builder_1.append(_code_2);
				_xifexpression = _builder_1;
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
	
	protected CharSequence _code(final FeatureCall it, final Event target) {
		if (!this._statechartUtil.isMultiSM(target.eContainer())) return this.code(target); // the event's code holds its interface
		// In a multi-statechart, the owner expression and a dot go in front, as for other
		// declarations.
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it.getOwner());
		_builder.append(_code);
		_builder.append(".");
		CharSequence _code_1 = this.code(target);
		_builder.append(_code_1);
		return _builder;
	}
	
	protected CharSequence _code(final ArgumentExpression it, final Operation target) {
		// A state machine concept becomes the code the concept sequence supplies for this flow
		// instead of a call. Every other operation is its code followed by the comma-separated
		// argument list in parentheses, e.g. "f(a, b)".
		boolean _isStateMachineConcept = this._stateMachineBehaviorConcept.isStateMachineConcept(target);
		if (_isStateMachineConcept) {
			return this._namedConceptSequenceCode.stateMachineConceptCode(this._sExecExtensions.flow(it), target);
		}
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(target);
		_builder.append(_code);
		_builder.append("(");
		CharSequence _codeExpressions = this.codeExpressions(it);
		_builder.append(_codeExpressions);
		_builder.append(")");
		return _builder;
	}
	
	protected CharSequence _code(final ElementReferenceExpression it, final Operation target) {
		// Same two cases as the argument expression form, for plain element references.
		boolean _isStateMachineConcept = this._stateMachineBehaviorConcept.isStateMachineConcept(target);
		if (_isStateMachineConcept) {
			return this._namedConceptSequenceCode.stateMachineConceptCode(this._sExecExtensions.flow(it), target);
		}
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(target);
		_builder.append(_code);
		_builder.append("(");
		CharSequence _codeExpressions = this.codeExpressions(it);
		_builder.append(_codeExpressions);
		_builder.append(")");
		return _builder;
	}
	
	/**
	 * Joins the codes of the expressions with ", ". appendImmediate places the separator right
	 * after the last non-whitespace text. An empty list yields an empty sequence, so a call
	 * without arguments is written as "f()".
	 */
	protected CharSequence codeExpressions(final ArgumentExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		{
			EList<Expression> _expressions = it.getExpressions();
			boolean _hasElements = false;
			for(final Expression exp : _expressions) {
				if (!_hasElements) {
					_hasElements = true;
				} else {
					_builder.appendImmediate(", ", "");
				}
				CharSequence _code = this.code(exp);
				_builder.append(_code);
			}
		}
		return _builder;
	}
	
	/**
	 * Fallback: a Python comment for an operation reached through anything but a variable
	 * definition.
	 */
	protected String _access(final Operation target, final EObject it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("# Cannot access operation \'");
		_builder.append(target);
		_builder.append("\' for object ");
		_builder.append(it);
		_builder.append(" .");
		return _builder.toString();
	}
	
	/**
	 * An operation on a variable is written as the variable's code, a dot and the operation's
	 * code, without an argument list.
	 */
	protected String _access(final Operation target, final VariableDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this.code(it);
		_builder.append(_code);
		_builder.append(".");
		CharSequence _code_1 = this.code(target);
		_builder.append(_code_1);
		return _builder.toString();
	}
	
	protected CharSequence _code(final FeatureCall it, final Operation target) {
		CharSequence _xblockexpression = null;
		{
			final EObject parent = target.eContainer();
			CharSequence _xifexpression = null;
			// Operations declared in a complex type are called on the owner object, so the owner's
			// code and a dot come first. Other operations are called by their own code. Both forms
			// append the argument list.
			if ((parent instanceof ComplexType)) {
				StringConcatenation _builder = new StringConcatenation();
				CharSequence _code = this.code(it.getOwner());
				_builder.append(_code);
				_builder.append(".");
				CharSequence _code_1 = this.code(target);
				_builder.append(_code_1);
				_builder.append("(");
				CharSequence _codeExpressions = this.codeExpressions(it);
				_builder.append(_codeExpressions);
				_builder.append(")");
				_xifexpression = _builder;
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				CharSequence _code_2 = this.code(target);
				_builder_1.append(_code_2);
				_builder_1.append("(");
				CharSequence _codeExpressions_1 = this.codeExpressions(it);
				_builder_1.append(_codeExpressions_1);
				_builder_1.append(")");
				_xifexpression = _builder_1;
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
	
	protected CharSequence _code(final ArgumentExpression it, final VariableDefinition target) {
		CharSequence _xifexpression = null;
		boolean _isPropertyContained = this.isPropertyContained(it);
		// Inside a property's initial value, which isPropertyContained finds by walking up the
		// containers, a variable is written as "self." plus its identifier. Everywhere else it is
		// written as its full code, which carries its context prefix.
		if (_isPropertyContained) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("self.");
			String _identifier = this._naming.identifier(target);
			_builder.append(_identifier);
			_xifexpression = _builder;
		} else {
			_xifexpression = this.code(target);
		}
		return _xifexpression;
	}
	
	protected CharSequence _code(final FeatureCall it, final VariableDefinition target) {
		EObject _eContainer = target.eContainer();
		// Variables in a multi-statechart container are read through the owner expression and a
		// dot; all others stand on their own code.
		boolean _isMultiSM = this._statechartUtil.isMultiSM(_eContainer);
		if (_isMultiSM) {
			StringConcatenation _builder = new StringConcatenation();
			CharSequence _code = this.code(it.getOwner());
			_builder.append(_code);
			_builder.append(".");
			CharSequence _code_1 = this.code(target);
			_builder.append(_code_1);
			return _builder;
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			CharSequence _code_2 = this.code(target);
			_builder_1.append(_code_2);
			return _builder_1;
		}
	}
	
	protected CharSequence _code(final ArgumentExpression it, final Parameter target) {
		StringConcatenation _builder = new StringConcatenation();
		// Parameters are written by their plain name, through _code(Parameter).
		CharSequence _code = this.code(target);
		_builder.append(_code);
		return _builder;
	}
	
	protected CharSequence _code(final FeatureCall it) {
		// A feature call is dispatched on the pair of the call and its feature.
		return this.code(it, it.getFeature());
	}
	
	protected CharSequence _code(final FeatureCall it, final Enumerator target) {
		CharSequence _xblockexpression = null;
		{
			// useOriginalCode is true when the enumerator's container is not an origin statechart.
			// The enumerator is then written by its name alone; otherwise it is written as owner,
			// dot and state name.
			boolean _isOriginStatechart = this._statechartUtil.isOriginStatechart(target.eContainer());
			boolean _not = (!_isOriginStatechart);
			final boolean useOriginalCode = _not;
			CharSequence _xifexpression = null;
			if (useOriginalCode) {
				StringConcatenation _builder = new StringConcatenation();
				CharSequence _code = this.code(target);
				_builder.append(_code);
				_xifexpression = _builder;
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				CharSequence _code_1 = this.code(it.getOwner());
				_builder_1.append(_code_1);
				_builder_1.append(".");
				String _stateName = this._naming.stateName(target);
				_builder_1.append(_stateName);
				_xifexpression = _builder_1;
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
	
	/**
	 * An enumerator is its plain name, with no prefix and no escaping.
	 */
	protected CharSequence _code(final Enumerator it) {
		StringConcatenation _builder = new StringConcatenation();
		String _name = it.getName();
		_builder.append(_name);
		return _builder;
	}
	
	/**
	 * A reference to an enumeration type names its enum access followed by the state enum name;
	 * the element reference overload below writes the same text.
	 */
	protected CharSequence _code(final FeatureCall it, final EnumerationType target) {
		StringConcatenation _builder = new StringConcatenation();
		String _enumAccess = this._naming.enumAccess(target);
		_builder.append(_enumAccess);
		_builder.append(".");
		String _stateEnumName = this._naming.stateEnumName();
		_builder.append(_stateEnumName);
		return _builder;
	}
	
	protected CharSequence _code(final ElementReferenceExpression it, final EnumerationType target) {
		StringConcatenation _builder = new StringConcatenation();
		String _enumAccess = this._naming.enumAccess(target);
		_builder.append(_enumAccess);
		_builder.append(".");
		String _stateEnumName = this._naming.stateEnumName();
		_builder.append(_stateEnumName);
		return _builder;
	}
	
	/**
	 * An argument expression naming a property uses the static context, so constants are reached
	 * through "self." or the named interface even where getContext would give another prefix.
	 */
	protected CharSequence _code(final ArgumentExpression it, final Property target) {
		StringConcatenation _builder = new StringConcatenation();
		String _staticContext = this.getStaticContext(target);
		String _identifier = this._naming.identifier(target);
		String _plus = (_staticContext + _identifier);
		_builder.append(_plus);
		return _builder;
	}
	
	protected CharSequence _code(final FeatureCall it, final Property target) {
		CharSequence _xblockexpression = null;
		{
			final EObject ct = target.eContainer();
			CharSequence _xifexpression = null;
			// A property of a complex type is reached through the owner. Properties of an event
			// buffer type are written as owner, dot and identifier. The others are written as the
			// owner's code followed by the static context. A property outside complex types is its
			// static context plus its identifier.
			if ((ct instanceof ComplexType)) {
				CharSequence _xifexpression_1 = null;
				boolean _isEventBuffer = this._eventBuffer.isEventBuffer(((Type) ct));
				if (_isEventBuffer) {
					StringConcatenation _builder = new StringConcatenation();
					CharSequence _code = this.code(it.getOwner());
					_builder.append(_code);
					_builder.append(".");
					String _identifier = this._naming.identifier(target);
					_builder.append(_identifier);
					_xifexpression_1 = _builder;
				} else {
					StringConcatenation _builder_1 = new StringConcatenation();
					CharSequence _code_1 = this.code(it.getOwner());
					_builder_1.append(_code_1);
					String _staticContext = this.getStaticContext(target);
					_builder_1.append(_staticContext);
					_xifexpression_1 = _builder_1;
				}
				_xifexpression = _xifexpression_1;
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				String _staticContext = this.getStaticContext(target);
				_builder_1.append(_staticContext);
				String _identifier = this._naming.identifier(target);
				_builder_1.append(_identifier);
				_xifexpression = _builder_1;
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
	
	protected String _code(final Declaration it) {
		String _xifexpression = null;
		// Outside multi-statecharts, "self." goes in front of the interface prefix, e.g.
		// "self.<interface variable>.x". Inside one, the prefix stands alone, and
		// _code(FeatureCall, Declaration) puts the owner in front.
		boolean _isMultiSM = this._statechartUtil.isMultiSM(it.eContainer());
		if (_isMultiSM) {
			StringConcatenation _builder = new StringConcatenation();
			String _context = this.getContext(it);
			_builder.append(_context);
			String _identifier = this._naming.identifier(it);
			_builder.append(_identifier);
			_xifexpression = _builder.toString();
		} else {
			String _context_1 = this.getContext(it);
			String _plus = ("self." + _context_1);
			String _identifier_1 = this._naming.identifier(it);
			_xifexpression = (_plus + _identifier_1);
		}
		return _xifexpression;
	}
	
	protected String _code(final Event it) {
		String _xifexpression = null;
		// Buffer events are bare identifiers. Other events use getContext(Event), which already
		// holds "self." outside multi-statecharts, so both remaining branches join the same two
		// parts.
		boolean _isBufferEvent = this._bufferEvent.isBufferEvent(it);
		if (_isBufferEvent) {
			StringConcatenation _builder = new StringConcatenation();
			String _identifier = this._naming.identifier(it);
			_builder.append(_identifier);
			_xifexpression = _builder.toString();
		} else {
			boolean _isMultiSM = this._statechartUtil.isMultiSM(it.eContainer());
			if (_isMultiSM) {
				StringConcatenation _builder_1 = new StringConcatenation();
				String _context = this.getContext(it);
				_builder_1.append(_context);
				String _identifier_1 = this._naming.identifier(it);
				_builder_1.append(_identifier_1);
				_xifexpression = _builder_1.toString();
			} else {
				String _context_1 = this.getContext(it);
				String _identifier_2 = this._naming.identifier(it);
				_xifexpression = (_context_1 + _identifier_2);
			}
		}
		return _xifexpression;
	}
	
	protected String _code(final Property it) {
		// A property is its context prefix plus its identifier, e.g. a property held directly by
		// the execution flow gets "self." and becomes "self.x".
		String _context = this.getContext(it);
		String _identifier = this._naming.identifier(it);
		return (_context + _identifier);
	}
	
	/**
	 * Time events live in a list on the instance, indexed by the event's position among the flow's
	 * time events, e.g. the third one gives "self.<time events>[2]". The event must be in that
	 * list, because indexOf returns -1 otherwise.
	 */
	protected String _code(final TimeEvent it) {
		String _timeEvents = this._naming.timeEvents();
		String _plus = ("self." + _timeEvents);
		String _plus_1 = (_plus + "[");
		int _indexOf = this._sExecExtensions.getTimeEvents(this._sExecExtensions.flow(it)).indexOf(it);
		String _plus_2 = (_plus_1 + Integer.valueOf(_indexOf));
		return (_plus_2 + "]");
	}
	
	@Override
	protected String _code(final TypeCastExpression it) {
		// A cast becomes a call of the target language's type name, wrapped in parentheses, e.g.
		// the name int and operand x give "(int(x))".
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("(");
		String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getType());
		_builder.append(_targetLanguageName);
		_builder.append("(");
		CharSequence _code = this.code(it.getOperand());
		_builder.append(_code);
		_builder.append("))");
		return _builder.toString();
	}
	
	protected CharSequence _code(final Parameter it) {
		return it.getName();
	}
	
	protected CharSequence _code(final ReturnExpression it) {
		StringConcatenation _builder = new StringConcatenation();
		// A return statement with or without a value, always ending its line, so it can stand
		// inside a block of statements.
		_builder.append("return");
		{
			Expression _expression = it.getExpression();
			boolean _tripleNotEquals = (_expression != null);
			if (_tripleNotEquals) {
				_builder.append(" ");
				CharSequence _code = this.code(it.getExpression());
				_builder.append(_code);
			}
		}
		_builder.newLineIfNotEmpty();
		return _builder;
	}
	
	protected CharSequence _code(final BlockExpression it) {
		// Concatenates the statements' code with no separator; each statement brings its own line
		// breaks.
		StringConcatenation _builder = new StringConcatenation();
		EList<Expression> _expressions = it.getExpressions();
		for(final Expression e : _expressions) {
			CharSequence _code = this.code(e);
			_builder.append(_code);
		}
		return _builder;
	}
	
	public CharSequence statement(final Expression it) {
		// Statements and expressions share one code path in this generator.
		return this.code(it);
	}
	
	protected String _getContext(final Property it) {
		// Tested first, so a property of an event buffer type is an instance field wherever it is
		// declared.
		boolean _isEventBuffer = this._eventBuffer.isEventBuffer(it.getType());
		if (_isEventBuffer) {
			return "self.";
		}
		EObject _eContainer = it.eContainer();
		// Properties held directly by the execution flow are instance fields; members of a named
		// interface go through "self.<interface variable>.".
		if ((_eContainer instanceof ExecutionFlow)) {
			return "self.";
		} else {
			boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
			if (_isInNamedInterface) {
				String _interfaceVariableName = this._naming.interfaceVariableName(this._sExecExtensions.getInterfaceScope(it));
				String _plus = ("self." + _interfaceVariableName);
				return (_plus + ".");
			} else {
				Scope scope = this._sExecExtensions.scope(it);
				// a property of a statechart type's named interface lies in the interface's type, traced to the interface
				if (scope == null && this._originTracing.origin(it.eContainer()) instanceof InterfaceScope) scope = (InterfaceScope) this._originTracing.origin(it.eContainer());
				// In a multi-statechart, only a scope that is a named interface adds "<interface
				// variable>.", and otherwise the prefix is empty because the owner comes from the
				// caller. Outside multi-statecharts, any property with a scope is an instance
				// field. A property with no scope, even after origin tracing, gets "".
				if ((scope != null)) {
					boolean _isMultiSM = this._statechartUtil.isMultiSM(it.eContainer());
					if (_isMultiSM) {
						if ((scope instanceof InterfaceScope)) {
							// An interface scope whose name is null or empty counts as unnamed and
							// adds no prefix.
							boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((InterfaceScope)scope).getName());
							boolean _not = (!_isNullOrEmpty);
							if (_not) {
								String _interfaceVariableName_1 = this._naming.interfaceVariableName(((InterfaceScope)scope));
								return (_interfaceVariableName_1 + ".");
							}
						}
						return "";
					}
					return "self.";
				}
			}
		}
		return "";
	}
	
	protected String _getStaticContext(final Property it) {
		// Constants are read through the instance, or through its named interface, without the
		// container checks that getContext makes; other properties use getContext.
		boolean _isConst = it.isConst();
		if (_isConst) {
			boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
			if (_isInNamedInterface) {
				String _interfaceVariableName = this._naming.interfaceVariableName(this._sExecExtensions.getInterfaceScope(it));
				String _plus = ("self." + _interfaceVariableName);
				return (_plus + ".");
			}
			return "self.";
		}
		return this.getContext(it);
	}
	
	protected String _getContext(final Event it) {
		// Same rules as for properties, without the buffer, flow and origin tracing cases. A named
		// interface gives "self.<interface variable>.". A scoped event in a multi-statechart gives
		// "<interface variable>." or "". Other scoped events give "self.", and an event with no
		// scope gives "".
		boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
		if (_isInNamedInterface) {
			String _interfaceVariableName = this._naming.interfaceVariableName(this._sExecExtensions.getInterfaceScope(it));
			String _plus = ("self." + _interfaceVariableName);
			return (_plus + ".");
		} else {
			final Scope scope = this._sExecExtensions.scope(it);
			if ((scope != null)) {
				boolean _isMultiSM = this._statechartUtil.isMultiSM(it.eContainer());
				if (_isMultiSM) {
					if ((scope instanceof InterfaceScope)) {
						boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((InterfaceScope)scope).getName());
						boolean _not = (!_isNullOrEmpty);
						if (_not) {
							String _interfaceVariableName_1 = this._naming.interfaceVariableName(((InterfaceScope)scope));
							return (_interfaceVariableName_1 + ".");
						}
					}
					return "";
				}
				return "self.";
			}
		}
		return "";
	}
	
	/**
	 * Gives "<interface variable>." for an event of a named interface scope and "" otherwise; the
	 * prefix never contains "self.".
	 */
	public String getShadowEventContext(final Event it) {
		Scope _scope = this._sExecExtensions.scope(it);
		if ((_scope instanceof InterfaceScope)) {
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((InterfaceScope)_scope).getName());
			boolean _not = (!_isNullOrEmpty);
			if (_not) {
				StringConcatenation _builder = new StringConcatenation();
				String _interfaceVariableName = this._naming.interfaceVariableName(((InterfaceScope)_scope));
				_builder.append(_interfaceVariableName);
				_builder.append(".");
				return _builder.toString();
			}
		}
		return "";
	}
	
	/**
	 * The prefix for declarations, without "self.", which _code(Declaration) adds outside
	 * multi-statecharts. An interface scope with a null or empty name gives "".
	 */
	protected String _getContext(final Declaration it) {
		Scope _scope = this._sExecExtensions.scope(it);
		if ((_scope instanceof InterfaceScope)) {
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((InterfaceScope)_scope).getName());
			boolean _not = (!_isNullOrEmpty);
			if (_not) {
				StringConcatenation _builder = new StringConcatenation();
				String _interfaceVariableName = this._naming.interfaceVariableName(((InterfaceScope)_scope));
				_builder.append(_interfaceVariableName);
				_builder.append(".");
				return _builder.toString();
			}
		}
		return "";
	}
	
	/**
	 * Fallback for objects without a context rule: the returned text begins with "#" and names the
	 * object.
	 */
	protected String _getContext(final EObject it) {
		return ("# ERROR: No context for " + it);
	}
	
	protected String _getStaticContext(final EObject it) {
		return ("# ERROR: No context for " + it);
	}
	
	/**
	 * Walks up the containment chain while the containers are expressions. Returns true as soon as
	 * a Property is met, and false at the first container that is neither, including a null
	 * container at the root.
	 */
	public boolean isPropertyContained(final Expression it) {
		EObject _eContainer = it.eContainer();
		if ((_eContainer instanceof Property)) {
			return true;
		} else {
			EObject _eContainer_1 = it.eContainer();
			if ((_eContainer_1 instanceof Expression)) {
				EObject _eContainer_2 = it.eContainer();
				return this.isPropertyContained(((Expression) _eContainer_2));
			}
		}
		return false;
	}
	
	protected boolean _isLeaf(final State s) {
		// A regular state answers by its own isLeaf.
		return s.isLeaf();
	}
	
	protected boolean _isLeaf(final FinalState fs) {
		// A final state always counts as a leaf.
		return true;
	}
	
	/**
	 * Picks the _code overload by runtime type, testing the types in the listed order, so an
	 * object that matches several types gets the first branch. For example, OperationDefinition is
	 * tested before Operation, and Event before Property and Declaration. Null matches no branch
	 * and raises IllegalArgumentException, as does any object of none of these types.
	 */
	@XbaseGenerated
	public CharSequence code(final EObject it) {
		if (it instanceof Method) {
			return _code((Method)it);
		} else if (it instanceof TimeEvent) {
			return _code((TimeEvent)it);
		} else if (it instanceof OperationDefinition) {
			return _code((OperationDefinition)it);
		} else if (it instanceof Enumerator) {
			return _code((Enumerator)it);
		} else if (it instanceof Event) {
			return _code((Event)it);
		} else if (it instanceof Operation) {
			return _code((Operation)it);
		} else if (it instanceof Parameter) {
			return _code((Parameter)it);
		} else if (it instanceof Property) {
			return _code((Property)it);
		} else if (it instanceof BinaryLiteral) {
			return _code((BinaryLiteral)it);
		} else if (it instanceof MetaCall) {
			return _code((MetaCall)it);
		} else if (it instanceof ElementReferenceExpression) {
			return _code((ElementReferenceExpression)it);
		} else if (it instanceof FeatureCall) {
			return _code((FeatureCall)it);
		} else if (it instanceof HexLiteral) {
			return _code((HexLiteral)it);
		} else if (it instanceof LogicalAndExpression) {
			return _code((LogicalAndExpression)it);
		} else if (it instanceof LogicalNotExpression) {
			return _code((LogicalNotExpression)it);
		} else if (it instanceof LogicalOrExpression) {
			return _code((LogicalOrExpression)it);
		} else if (it instanceof LogicalRelationExpression) {
			return _code((LogicalRelationExpression)it);
		} else if (it instanceof PostFixUnaryExpression) {
			return _code((PostFixUnaryExpression)it);
		} else if (it instanceof WhileExpression) {
			return _code((WhileExpression)it);
		} else if (it instanceof Declaration) {
			return _code((Declaration)it);
		} else if (it instanceof AssignmentExpression) {
			return _code((AssignmentExpression)it);
		} else if (it instanceof BinaryExpression) {
			return _code((BinaryExpression)it);
		} else if (it instanceof BlockExpression) {
			return _code((BlockExpression)it);
		} else if (it instanceof BoolLiteral) {
			return _code((BoolLiteral)it);
		} else if (it instanceof ConditionalExpression) {
			return _code((ConditionalExpression)it);
		} else if (it instanceof DeclarationExpression) {
			return _code((DeclarationExpression)it);
		} else if (it instanceof DoubleLiteral) {
			return _code((DoubleLiteral)it);
		} else if (it instanceof EventRaisingExpression) {
			return _code((EventRaisingExpression)it);
		} else if (it instanceof EventValueReferenceExpression) {
			return _code((EventValueReferenceExpression)it);
		} else if (it instanceof FloatLiteral) {
			return _code((FloatLiteral)it);
		} else if (it instanceof IfExpression) {
			return _code((IfExpression)it);
		} else if (it instanceof InitializationExpression) {
			return _code((InitializationExpression)it);
		} else if (it instanceof IntLiteral) {
			return _code((IntLiteral)it);
		} else if (it instanceof NullLiteral) {
			return _code((NullLiteral)it);
		} else if (it instanceof ParenthesizedExpression) {
			return _code((ParenthesizedExpression)it);
		} else if (it instanceof PrimitiveValueExpression) {
			return _code((PrimitiveValueExpression)it);
		} else if (it instanceof ReturnExpression) {
			return _code((ReturnExpression)it);
		} else if (it instanceof StringLiteral) {
			return _code((StringLiteral)it);
		} else if (it instanceof TimeEventSpec) {
			return _code((TimeEventSpec)it);
		} else if (it instanceof TryExpression) {
			return _code((TryExpression)it);
		} else if (it instanceof TypeCastExpression) {
			return _code((TypeCastExpression)it);
		} else if (it instanceof UnaryExpression) {
			return _code((UnaryExpression)it);
		} else if (it instanceof VerbatimExpression) {
			return _code((VerbatimExpression)it);
		} else if (it instanceof ActiveStateReferenceExpression) {
			return _code((ActiveStateReferenceExpression)it);
		} else if (it instanceof Literal) {
			return _code((Literal)it);
		} else if (it instanceof Argument) {
			return _code((Argument)it);
		} else if (it instanceof Expression) {
			return _code((Expression)it);
		} else if (it instanceof TypeSpecifier) {
			return _code((TypeSpecifier)it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Null raises IllegalArgumentException; every other expression goes to one of the two _isNone
	 * overloads.
	 */
	@XbaseGenerated
	public boolean isNone(final Expression it) {
		if (it instanceof PrimitiveValueExpression) {
			return _isNone((PrimitiveValueExpression)it);
		} else if (it != null) {
			return _isNone(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Null raises IllegalArgumentException; every other expression goes to one of the two
	 * _isBoolLiteral overloads.
	 */
	@XbaseGenerated
	public boolean isBoolLiteral(final Expression it) {
		if (it instanceof PrimitiveValueExpression) {
			return _isBoolLiteral((PrimitiveValueExpression)it);
		} else if (it != null) {
			return _isBoolLiteral(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Pair dispatcher that tests the expression and target types together in the listed order, so
	 * where types overlap, the earlier pair wins over the later Declaration, EObject and Object
	 * forms. A null expression or target raises IllegalArgumentException; every other pair that
	 * matches no earlier branch reaches the comment-writing fallback.
	 */
	@XbaseGenerated
	public CharSequence code(final Expression it, final Object target) {
		if (it instanceof ElementReferenceExpression
			 && target instanceof EnumerationType) {
			return _code((ElementReferenceExpression)it, (EnumerationType)target);
		} else if (it instanceof FeatureCall
			 && target instanceof EnumerationType) {
			return _code((FeatureCall)it, (EnumerationType)target);
		} else if (it instanceof FeatureCall
			 && target instanceof VariableDefinition) {
			return _code((FeatureCall)it, (VariableDefinition)target);
		} else if (it instanceof ElementReferenceExpression
			 && target instanceof Operation) {
			return _code((ElementReferenceExpression)it, (Operation)target);
		} else if (it instanceof FeatureCall
			 && target instanceof Enumerator) {
			return _code((FeatureCall)it, (Enumerator)target);
		} else if (it instanceof FeatureCall
			 && target instanceof Event) {
			return _code((FeatureCall)it, (Event)target);
		} else if (it instanceof FeatureCall
			 && target instanceof Operation) {
			return _code((FeatureCall)it, (Operation)target);
		} else if (it instanceof FeatureCall
			 && target instanceof Property) {
			return _code((FeatureCall)it, (Property)target);
		} else if (it instanceof FeatureCall
			 && target instanceof Declaration) {
			return _code((FeatureCall)it, (Declaration)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof VariableDefinition) {
			return _code((ArgumentExpression)it, (VariableDefinition)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof Operation) {
			return _code((ArgumentExpression)it, (Operation)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof Parameter) {
			return _code((ArgumentExpression)it, (Parameter)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof Property) {
			return _code((ArgumentExpression)it, (Property)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof TypeAlias) {
			return _code((ArgumentExpression)it, (TypeAlias)target);
		} else if (it instanceof DeclarationExpression
			 && target instanceof Property) {
			return _code((DeclarationExpression)it, (Property)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof Declaration) {
			return _code((ArgumentExpression)it, (Declaration)target);
		} else if (it instanceof DeclarationExpression
			 && target instanceof Declaration) {
			return _code((DeclarationExpression)it, (Declaration)target);
		} else if (it instanceof ArgumentExpression
			 && target instanceof EObject) {
			return _code((ArgumentExpression)it, (EObject)target);
		} else if (it != null
			 && target != null) {
			return _code(it, target);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it, target).toString());
		}
	}
	
	/**
	 * A variable definition gets the real access form, any other non-null object the comment
	 * fallback, and null raises IllegalArgumentException.
	 */
	@XbaseGenerated
	public String access(final Operation target, final EObject it) {
		if (it instanceof VariableDefinition) {
			return _access(target, (VariableDefinition)it);
		} else if (it != null) {
			return _access(target, it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(target, it).toString());
		}
	}
	
	/**
	 * Tests Event, Property, Declaration and then any object, in that order; null raises
	 * IllegalArgumentException.
	 */
	@XbaseGenerated
	public String getContext(final EObject it) {
		if (it instanceof Event) {
			return _getContext((Event)it);
		} else if (it instanceof Property) {
			return _getContext((Property)it);
		} else if (it instanceof Declaration) {
			return _getContext((Declaration)it);
		} else if (it != null) {
			return _getContext(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Properties get the constant-aware rule and any other object the comment fallback; null
	 * raises IllegalArgumentException.
	 */
	@XbaseGenerated
	public String getStaticContext(final EObject it) {
		if (it instanceof Property) {
			return _getStaticContext((Property)it);
		} else if (it != null) {
			return _getStaticContext(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * A regular state that is neither a final state nor a state raises IllegalArgumentException,
	 * as does null.
	 */
	@XbaseGenerated
	protected boolean isLeaf(final RegularState s) {
		if (s instanceof FinalState) {
			return _isLeaf((FinalState)s);
		} else if (s instanceof State) {
			return _isLeaf((State)s);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(s).toString());
		}
	}
}
