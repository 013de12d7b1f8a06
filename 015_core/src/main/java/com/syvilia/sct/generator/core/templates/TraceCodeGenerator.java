/*
 * Emits tracing statements for generated statechart code by finding which state variables an
 * expression writes. notifyTrace on an expression walks the expression and every nested element,
 * and asks assignee which variable each one writes. It drops variables of other statecharts, local
 * variables and anything not declared by a VariableDefinition, then keeps one expression per
 * declaration. Each remaining declaration goes back through notifyTrace, and the result is
 * appended with a semicolon and newline. The dispatch methods at the end pick an underscore
 * overload by runtime type, so they must stay in step with those overloads.
 */
package com.syvilia.sct.generator.core.templates;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.core.submodules.lifecycle.TraceCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class TraceCodeGenerator implements TraceCode {

	/**
	 * Supplies definition, scope and defaultInterfaceName, which resolve a written expression to
	 * its declaration and build enum member names.
	 */
	@Inject @Extension
	protected SExecExtensions _sExecExtensions;
	
	/**
	 * Used only by isVarFromOtherStatechart, through isMultiSM.
	 */
	@Inject @Extension
	protected StatechartUtil _statechartUtil;
	
	@Inject
	protected GeneratorEntry entry;
	
	protected CharSequence _traceCode(final Object it) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
	
	@Override
	public CharSequence traceEnterCode(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
	
	@Override
	public CharSequence traceExitCode(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
	
	protected CharSequence _notifyTrace(final Object it) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
	
	protected CharSequence _notifyTrace(final Expression it) {
		CharSequence _xblockexpression = null;
		{
			// eAllContents yields descendants but not the expression itself, so the root is
			// inserted at index 0; a top-level x = 1 would otherwise be missed.
			List<EObject> _list = IteratorExtensions.<EObject>toList(it.eAllContents());
			final Procedures.Procedure1<List<EObject>> _function = (List<EObject> list) -> {
				list.add(0, it);
			};
			List<EObject> _doubleArrow = ObjectExtensions.<List<EObject>>operator_doubleArrow(_list, _function);
			final Functions.Function1<EObject, Expression> _function_1 = (EObject e) -> {
				return this.assignee(e);
			};
			Iterable<Expression> _map = ListExtensions.<EObject, Expression>map(_doubleArrow, _function_1);
			// assignee returns null for anything but an assignment or a postfix unary expression,
			// so only the variables these write survive.
			Iterable<Expression> _filterNull = IterableExtensions.<Expression>filterNull(_map);
			final Functions.Function1<Expression, Boolean> _function_2 = (Expression v) -> {
				return Boolean.valueOf((!this.isVarFromOtherStatechart(v)));
			};
			Iterable<Expression> _filter = IterableExtensions.<Expression>filter(_filterNull, _function_2);
			// Declarations contained in a LocalVariableDefinition are skipped, so only
			// declarations outside one are traced.
			final Functions.Function1<Expression, Boolean> _function_3 = (Expression v) -> {
				return Boolean.valueOf((!(this._sExecExtensions.definition(v).eContainer() instanceof LocalVariableDefinition)));
			};
			Iterable<Expression> _filter_1 = IterableExtensions.<Expression>filter(_filter, _function_3);
			// Only declarations that are VariableDefinitions pass; other declaration kinds reached
			// through an assignment are dropped.
			final Functions.Function1<Expression, Boolean> _function_4 = (Expression v) -> {
				Declaration _definition = this._sExecExtensions.definition(v);
				return Boolean.valueOf((_definition instanceof VariableDefinition));
			};
			Iterable<Expression> _filter_2 = IterableExtensions.<Expression>filter(_filter_1, _function_4);
			// The set removes repeats of the same expression object, but two distinct expressions
			// writing one variable, as in x = 1 and x++, both remain.
			final Set<Expression> traceAssignees = IterableExtensions.<Expression>toSet(_filter_2);
			final Functions.Function1<Expression, Declaration> _function_5 = (Expression a) -> {
				return this._sExecExtensions.definition(a);
			};
			final Set<Declaration> traceVars = IterableExtensions.<Declaration>toSet(IterableExtensions.<Expression, Declaration>map(traceAssignees, _function_5));
			// Keeps one expression per declaration, because remove returns true only the first
			// time a declaration is seen. For x = 1 and x++, traceVars starts as {x}; the first
			// expression removes x and passes, and the second finds nothing to remove and is
			// dropped. The filter is lazy and mutates traceVars, so it yields its result only on
			// the first iteration, which the loop below performs.
			final Functions.Function1<Expression, Boolean> _function_6 = (Expression a) -> {
				return Boolean.valueOf(traceVars.remove(this._sExecExtensions.definition(a)));
			};
			final Iterable<Expression> traceUniqueAssignees = IterableExtensions.<Expression>filter(traceAssignees, _function_6);
			StringConcatenation _builder = new StringConcatenation();
			{
				for(final Expression v : traceUniqueAssignees) {
					// definition returns a Declaration, so dispatch reaches the Expression
					// overload only if that object is itself an Expression; otherwise the Object
					// overload answers.
					CharSequence _notifyTrace = this.notifyTrace(this._sExecExtensions.definition(v));
					_builder.append(_notifyTrace);
					_builder.append(";");
					_builder.newLineIfNotEmpty();
				}
			}
			_xblockexpression = _builder;
		}
		return _xblockexpression;
	}
	
	/**
	 * Fallback for any other element; its null is removed by filterNull in _notifyTrace.
	 */
	protected Expression _assignee(final EObject it) {
		return null;
	}

	/**
	 * An assignment writes the variable it refers to.
	 */
	protected Expression _assignee(final AssignmentExpression it) {
		return it.getVarRef();
	}

	protected Expression _assignee(final PostFixUnaryExpression it) {
		return it.getOperand();
	}

	/**
	 * True only for a FeatureCall whose feature's container is a ComplexType for which isMultiSM
	 * holds; every other expression yields false.
	 */
	public boolean isVarFromOtherStatechart(final Expression it) {
		if (((it instanceof FeatureCall) && ((((FeatureCall) it).getFeature().eContainer() instanceof ComplexType) && 
			this._statechartUtil.isMultiSM(((FeatureCall) it).getFeature().eContainer())))) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Joins the scope's default interface name and the element's name with an underscore, skipping
	 * null or empty parts, then upper-cases: Iface and speed give IFACE_SPEED, and an empty
	 * interface name gives just SPEED.
	 */
	public String tracefeatureEnumMemberName(final NamedElement it) {
		final String defaultInterfaceName = this._sExecExtensions.defaultInterfaceName(this._sExecExtensions.scope(it));
		final String name = it.getName();
		final Functions.Function1<String, Boolean> _function = (String s) -> {
			return Boolean.valueOf((!StringExtensions.isNullOrEmpty(s)));
		};
		return IterableExtensions.join(IterableExtensions.<String>filter(Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList(defaultInterfaceName, name)), _function), "_").toUpperCase();
	}
	
	@XbaseGenerated
	public CharSequence traceCode(final Object it) {
		return _traceCode(it);
	}
	
	/**
	 * An Expression goes to the tracing overload, and any other non-null object goes to the
	 * overload that yields an empty sequence; null throws IllegalArgumentException.
	 */
	@XbaseGenerated
	public CharSequence notifyTrace(final Object it) {
		if (it instanceof Expression) {
			return _notifyTrace((Expression)it);
		} else if (it != null) {
			return _notifyTrace(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	/**
	 * Specific types are tested first, since either would also match the EObject fallback; null
	 * throws IllegalArgumentException.
	 */
	@XbaseGenerated
	protected Expression assignee(final EObject it) {
		if (it instanceof AssignmentExpression) {
			return _assignee((AssignmentExpression)it);
		} else if (it instanceof PostFixUnaryExpression) {
			return _assignee((PostFixUnaryExpression)it);
		} else if (it != null) {
			return _assignee(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
}
