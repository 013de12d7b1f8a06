package com.syvilia.sct.generator.c;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.c.types.CTypes;
import com.syvilia.sct.generator.c.types.PlatformTypeMapping;
import com.syvilia.sct.generator.core.templates.ExpressionsGenerator;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The C code of expressions. A reference is written by what it refers to ({@link #code(Expression,
 * EObject)}): a variable or event as the member of the state machine's scope
 * (<code>handle-&gt;iface.x</code>, <code>handle-&gt;iface.on_raised</code>), an operation as a call
 * of its callback or a method of the flow as a call of its function, both with the handle first. Raising
 * an event calls its raise function, strings are compared with <code>strcmp</code>, booleans are
 * <code>bool_true</code> and <code>bool_false</code>. Blocks, loops and declarations are written as
 * statements ({@link #statement(Expression)}).
 */
public class CExpressionsGenerator extends ExpressionsGenerator {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Inject
	@Extension
	protected ITypeSystemInferrer _iTypeSystemInferrer;

	@Inject
	@Extension
	protected PlatformTypeMapping _platformTypeMapping;

	@Inject
	@Extension
	protected CLiterals _cLiterals;

	@Override
	public CharSequence code(EObject it) {
		// The base generator has no case for active-state references, so they are caught here
		// before super.
		if (it instanceof ActiveStateReferenceExpression) {
			return _code((ActiveStateReferenceExpression) it);
		}
		// If, while and declarations have no value in C, so even as expressions they are written
		// as statements.
		if (it instanceof IfExpression || it instanceof WhileExpression || it instanceof DeclarationExpression) {
			return statement((Expression) it);
		}
		return super.code(it);
	}

	/**
	 * The expression as a C statement: a block in braces, a loop, a declaration of a local variable,
	 * clearing an event; any other expression followed by a semicolon.
	 */
	public CharSequence statement(Expression it) {
		StringConcatenation _builder = new StringConcatenation();
		if (it instanceof BlockExpression) {
			_builder.append("{");
			_builder.newLine();
			for (Expression expression : ((BlockExpression) it).getExpressions()) {
				_builder.append("\t");
				// Appending with an indentation indents every following line of the nested
				// statement by one tab.
				_builder.append(statement(expression), "\t");
				_builder.newLineIfNotEmpty();
			}
			_builder.append("}");
		} else if (it instanceof WhileExpression) {
			_builder.append("while (");
			_builder.append(code(((WhileExpression) it).getCondition()));
			_builder.append(")");
			_builder.newLineIfNotEmpty();
			_builder.append(block(((WhileExpression) it).getBody()));
		} else if (it instanceof IfExpression) {
			IfExpression ifExpression = (IfExpression) it;
			_builder.append("if (");
			_builder.append(code(ifExpression.getCondition()));
			_builder.append(")");
			_builder.newLineIfNotEmpty();
			_builder.append(block(ifExpression.getThen()));
			if (ifExpression.getElse() != null) {
				_builder.append(" else");
				_builder.newLine();
				_builder.append(block(ifExpression.getElse()));
			}
		} else if (it instanceof DeclarationExpression && ((DeclarationExpression) it).getDeclaration() instanceof Property) {
			Property variable = (Property) ((DeclarationExpression) it).getDeclaration();
			_builder.append(_naming.type(variable));
			_builder.append(" ");
			_builder.append(_naming.access(variable));
			if (variable.getInitialValue() != null) {
				_builder.append(" = ");
				_builder.append(code(variable.getInitialValue()));
			}
			_builder.append(";");
		} else if (it instanceof MetaCall && isClearEvent((MetaCall) it)) {
			_builder.append(code(((MetaCall) it).getOwner()));
			_builder.append(" = ");
			_builder.append(_cLiterals.FALSE_LITERAL());
			_builder.append(";");
		} else {
			_builder.append(code(it));
			_builder.append(";");
		}
		return _builder;
	}

	protected CharSequence block(Expression it) {
		// A body that is not a block is wrapped in braces, so if and while bodies always have
		// them.
		return it instanceof BlockExpression ? statement(it) : "{\n\t" + statement(it) + "\n}";
	}

	protected boolean isClearEvent(MetaCall it) {
		// The feature must be named CLEAR and the owner must resolve to an Event; a CLEAR on
		// anything else is written as a plain expression.
		return it.getFeature() != null && EventProcessing.CLEAR.equals(it.getFeature().getName())
				&& _sExecExtensions.definition(it.getOwner()) instanceof Event;
	}

	@Override
	protected CharSequence _code(BoolLiteral it) {
		return it.isValue() ? _cLiterals.TRUE_LITERAL() : _cLiterals.FALSE_LITERAL();
	}

	@Override
	protected CharSequence _code(ElementReferenceExpression it) {
		return code(it, it.getReference());
	}

	@Override
	protected CharSequence _code(FeatureCall it) {
		return code(it, it.getFeature());
	}

	/**
	 * <code>raise e</code> and <code>raise e : value</code> call the event's raise function.
	 */
	@Override
	protected CharSequence _code(EventRaisingExpression it) {
		// The raised element must resolve to an Event, or the cast fails.
		Event event = (Event) _sExecExtensions.definition(it.getEvent());
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_naming.asRaiser(event));
		_builder.append("(");
		_builder.append(_naming.scHandle());
		// Without a value the raise function takes only the handle, for example raise(handle).
		if (it.getValue() != null) {
			_builder.append(", ");
			_builder.append(code(it.getValue()));
		}
		_builder.append(")");
		return _builder;
	}

	@Override
	protected CharSequence _code(EventValueReferenceExpression it) {
		return _naming.valueAccess((Event) _sExecExtensions.definition(it.getValue()));
	}

	/**
	 * <code>active(S)</code> asks the state machine whether the state is active.
	 */
	protected CharSequence _code(ActiveStateReferenceExpression it) {
		ExecutionFlow flow = _sExecExtensions.flow(it);
		// The name of the source state is the default; an execution state made from that state
		// replaces it, and if several match, the last one wins.
		String stateName = _naming.stateName(it.getValue());
		for (ExecutionState state : flow.getStates()) {
			if (state.getSourceElement() == it.getValue()) {
				stateName = _naming.stateName(state);
			}
		}
		return _naming.isStateActiveFctID(flow) + "(" + _naming.scHandle() + ", " + stateName + ")";
	}

	/**
	 * A relation of strings compares them with <code>strcmp</code>.
	 */
	@Override
	protected CharSequence _code(LogicalRelationExpression it) {
		// Dispatches on the platform types of both operands; only a pair of strings is written
		// differently.
		return code(it, _platformTypeMapping.platformType(_iTypeSystemInferrer.infer(it.getLeftOperand()).getType()),
				_platformTypeMapping.platformType(_iTypeSystemInferrer.infer(it.getRightOperand()).getType()));
	}

	protected CharSequence _code(LogicalRelationExpression it, CTypes.CString lType, CTypes.CString rType) {
		// For example a == b on strings becomes (strcmp(a, b) == 0); the operator compares
		// strcmp's result with zero.
		return "(strcmp(" + code(it.getLeftOperand()) + ", " + code(it.getRightOperand()) + ") " + it.getOperator().getLiteral() + " 0)";
	}

	protected CharSequence _code(LogicalRelationExpression it, Object lType, Object rType) {
		return super._code(it);
	}

	public CharSequence code(LogicalRelationExpression it, Object lType, Object rType) {
		// Both operands must be strings; a string compared with anything else falls to the base
		// generator.
		if (lType instanceof CTypes.CString && rType instanceof CTypes.CString) {
			return _code(it, (CTypes.CString) lType, (CTypes.CString) rType);
		}
		return _code(it, lType, rType);
	}

	protected CharSequence _code(ElementReferenceExpression it, VariableDefinition target) {
		return _naming.access(target);
	}

	protected CharSequence _code(FeatureCall it, VariableDefinition target) {
		return _naming.access(target);
	}

	protected CharSequence _code(Expression it, VariableDefinition target) {
		return _naming.access(target);
	}

	protected CharSequence _code(ElementReferenceExpression it, Property target) {
		return _naming.access(target);
	}

	protected CharSequence _code(FeatureCall it, Property target) {
		// A property reached through a feature call is written as a member of its owner's code,
		// joined by a dot.
		return code(it.getOwner()) + "." + _naming.access(target);
	}

	protected CharSequence _code(ElementReferenceExpression it, Parameter target) {
		return _naming.access(target);
	}

	protected CharSequence _code(FeatureCall it, EventDefinition target) {
		return _naming.access(target);
	}

	protected CharSequence _code(FeatureCall it, Event target) {
		return _naming.access(target);
	}

	protected CharSequence _code(Expression it, Event target) {
		return _naming.access(target);
	}

	protected CharSequence _code(FeatureCall it, Enumerator target) {
		return _naming.access(target);
	}

	protected CharSequence _code(ElementReferenceExpression it, OperationDefinition target) {
		// Operation definitions and methods of the flow are called with the handle first; a plain
		// Operation takes only its own arguments.
		return _naming.access(target) + "" + callArguments(it);
	}

	protected CharSequence _code(FeatureCall it, OperationDefinition target) {
		return _naming.access(target) + "" + callArguments(it);
	}

	protected CharSequence _code(ElementReferenceExpression it, Method target) {
		return _naming.access(target) + "" + callArguments(it);
	}

	protected CharSequence _code(ElementReferenceExpression it, Operation target) {
		return _naming.access(target) + "" + arguments(it);
	}

	protected CharSequence _code(FeatureCall it, Operation target) {
		return code(it.getOwner()) + "." + _naming.access(target) + arguments(it);
	}

	/**
	 * The meta features of events: the value of an event and clearing its flag.
	 */
	protected CharSequence _code(MetaCall it, Declaration target) {
		// The owner must resolve to an Event, or the cast fails.
		Event event = (Event) _sExecExtensions.definition(it.getOwner());
		// CLEAR assigns false to the flag; any other meta feature reads the event's value.
		if (EventProcessing.CLEAR.equals(target.getName())) {
			return _naming.access(event) + " = " + _cLiterals.FALSE_LITERAL();
		}
		return _naming.valueAccess(event);
	}

	/**
	 * Any other reference as the statechart language writes it.
	 */
	protected CharSequence _code(Expression it, EObject target) {
		// Unknown targets are written by the base generator as the statechart language writes
		// them.
		if (it instanceof ElementReferenceExpression) {
			return super._code((ElementReferenceExpression) it);
		}
		if (it instanceof FeatureCall) {
			return super._code((FeatureCall) it);
		}
		return super.code(it);
	}

	/**
	 * The arguments of a call of a function of the state machine: its handle and the values.
	 */
	protected CharSequence callArguments(ArgumentExpression it) {
		// Relies on arguments being in parentheses: "(x, y)" becomes "(handle, x, y)"; "()", two
		// characters, becomes "(handle)".
		CharSequence arguments = arguments(it);
		return "(" + _naming.scHandle() + (arguments.length() > 2 ? ", " + arguments.subSequence(1, arguments.length()) : ")");
	}

	public CharSequence code(Expression expression, EObject target) {
		// Checks run from the most specific pair to the most general; the first matching pair
		// wins, so a new pair must go above any broader one it overlaps.
		if (expression instanceof MetaCall && target instanceof Declaration) {
			return _code((MetaCall) expression, (Declaration) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Method) {
			return _code((ElementReferenceExpression) expression, (Method) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof OperationDefinition) {
			return _code((ElementReferenceExpression) expression, (OperationDefinition) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof VariableDefinition) {
			return _code((ElementReferenceExpression) expression, (VariableDefinition) target);
		} else if (expression instanceof FeatureCall && target instanceof EventDefinition) {
			return _code((FeatureCall) expression, (EventDefinition) target);
		} else if (expression instanceof FeatureCall && target instanceof OperationDefinition) {
			return _code((FeatureCall) expression, (OperationDefinition) target);
		} else if (expression instanceof FeatureCall && target instanceof VariableDefinition) {
			return _code((FeatureCall) expression, (VariableDefinition) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Operation) {
			return _code((ElementReferenceExpression) expression, (Operation) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Property) {
			return _code((ElementReferenceExpression) expression, (Property) target);
		} else if (expression instanceof FeatureCall && target instanceof Enumerator) {
			return _code((FeatureCall) expression, (Enumerator) target);
		} else if (expression instanceof FeatureCall && target instanceof Event) {
			return _code((FeatureCall) expression, (Event) target);
		} else if (expression instanceof FeatureCall && target instanceof Operation) {
			return _code((FeatureCall) expression, (Operation) target);
		} else if (expression instanceof FeatureCall && target instanceof Property) {
			return _code((FeatureCall) expression, (Property) target);
		} else if (expression instanceof ElementReferenceExpression && target instanceof Parameter) {
			return _code((ElementReferenceExpression) expression, (Parameter) target);
		} else if (expression != null && target instanceof VariableDefinition) {
			return _code(expression, (VariableDefinition) target);
		} else if (expression != null && target instanceof Event) {
			return _code(expression, (Event) target);
		} else if (expression != null && target != null) {
			return _code(expression, target);
		} else {
			// A null expression or a null target ends here.
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(expression, target).toString());
		}
	}
}
