/*
 * Adds debug logging to statechart execution code. `appliesDebugExecution` climbs from any element
 * to its `Statechart` and reads that chart's debug-execution annotation. `createDebugLog` makes
 * one public logger-typed property named `debugLog` per flow and adds it to the flow's default
 * scope, where `getDebugLog` and `debugLogInstance` later find it by name. `logFor`, `preLog` and
 * `afterLog` each return a block of logger write calls. Variable values are copied into local
 * declarations before they are written. `reduceLocalVariables` then moves the distinct local
 * declarations of the combined blocks to the front.
 */
package com.syvilia.sct.model.sexec.concepts;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.codepattern.BaseExpressionCode;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.MapTimeEventValue;
import com.syvilia.sct.model.sexec.transformation.SexecElementMapping;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.LoggerTypeLibrary;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Contains the logic for instrumenting behavior with logging statements.
 */
@Singleton
public class ExecutionDebugging {

	@Inject
	@Extension
	private TypeBuilder _typeBuilder;

	@Inject
	@Extension
	private ExpressionBuilder _expressionBuilder;

	@Inject
	@Extension
	private StatechartAnnotations _statechartAnnotations;

	@Inject
	@Extension
	private OriginTracing _originTracing;

	@Inject
	@Extension
	private BaseExpressionCode _baseExpressionCode;

	@Inject
	@Extension
	protected LoggerTypeLibrary _loggerTypeLibrary;

	@Inject
	@Extension
	protected MapTimeEventValue _mapTimeEventValue;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	/**
	 * The logger property is created with this name, and `getDebugLog` finds it again only by this
	 * name.
	 */
	public static final String DEBUG_LOG = "debugLog";

	@Inject
	@Extension
	protected SexecElementMapping _sexecElementMapping;

	/**
	 * Each key is a one-element list holding the flow, so lookups rely on list equality, which
	 * compares the elements.
	 */
	private final HashMap<ArrayList<?>, Property> _createCache_createDebugLog = CollectionLiterals.newHashMap();

	/**
	 * Fallback for any other element: it looks up the nearest `Statechart` container. If there is
	 * none, the null result goes back through the dispatcher to the `Void` case and yields false.
	 */
	protected boolean _appliesDebugExecution(EObject it) {
		EObject container = EcoreUtil2.getContainerOfType(it, Statechart.class);
		return appliesDebugExecution(container);
	}

	protected boolean _appliesDebugExecution(Statechart it) {
		return _statechartAnnotations.isDebugExecution(it);
	}

	/**
	 * The flow's source element is cast to `Statechart`, so a source of any other type throws
	 * `ClassCastException`. A null source ends in the `Void` case and yields false.
	 */
	protected boolean _appliesDebugExecution(ExecutionFlow it) {
		EObject container = it.getSourceElement();
		return appliesDebugExecution((Statechart) container);
	}

	/**
	 * The dispatcher reaches this case only for null, so an element outside any statechart is
	 * never instrumented.
	 */
	protected boolean _appliesDebugExecution(Void void1) {
		return false;
	}

	/**
	 * Because creation is cached per flow, repeated calls for the same flow return the same
	 * property and add it to the scope only once.
	 */
	public Property addLoggerFeatures(ExecutionFlow flow) {
		return createDebugLog(flow);
	}

	/**
	 * Searches only the `Property` members of the default scope of the flow derived from `it`.
	 * `findFirst` returns null when no member is named `debugLog`, for example before
	 * `addLoggerFeatures` has run for that flow.
	 */
	public Property getDebugLog(ExecutionFlow it) {
		final Functions.Function1<Property, Boolean> _function = (Property it_1) -> {
			String _name = it_1.getName();
			return Boolean.valueOf(Objects.equals(ExecutionDebugging.DEBUG_LOG, _name));
		};
		return IterableExtensions.<Property>findFirst(Iterables.<Property>filter(_sExecExtensions.getDefaultScope(_sExecExtensions.flow(it)).getMembers(), Property.class), _function);
	}

	/**
	 * Creates the logger property only once per flow.
	 */
	protected Property createDebugLog(final ExecutionFlow flow) {
    	// A new key list is built on each call, and it matches a stored key whenever it holds an
    	// equal flow.
    	ArrayList<?> _cacheKey = CollectionLiterals.newArrayList(flow);
    	Property it;
    	// The lock covers only the lookup and the insertion. Initialisation runs after the lock is
    	// released and after the untyped property is already in the cache.
    	synchronized (_createCache_createDebugLog) {
    		if (_createCache_createDebugLog.containsKey(_cacheKey)) {
    			return _createCache_createDebugLog.get(_cacheKey);
    		}
    		Property _variable = this._typeBuilder._variable(ExecutionDebugging.DEBUG_LOG);
    		it = _variable;
    		_createCache_createDebugLog.put(_cacheKey, it);
    	}
    	_init_createDebugLog(it, flow);
    	return it;
	}

	/**
	 * Makes the property public, gives it the logger type and appends it to the default scope.
	 * Being in that scope is what lets `getDebugLog` find it.
	 */
	private void _init_createDebugLog(final Property it, final ExecutionFlow flow) {
		this._typeBuilder._public(it);
		it.setTypeSpecifier(
				this._typeBuilder._typeSpecifier(this._loggerTypeLibrary.getLoggerType()));
		EList<EObject> _members = _sExecExtensions.getDefaultScope(flow).getMembers();
		_members.add(it);
	}

	/**
	 * Picks a printf-style placeholder by comparing `it` with the builder's primitive types:
	 * integer gives %d, real gives %f, and boolean or string gives %s. Any other value, including
	 * null or a custom type, falls back to %d.
	 */
	public String formatSpecifierValue(final EObject it) {
		boolean matched = false;
		Type _integer = this._typeBuilder._integer();
		if (Objects.equals(it, _integer)) {
			matched = true;
			return "%d";
		}
		if (!matched) {
			Type _real = this._typeBuilder._real();
			if (Objects.equals(it, _real)) {
				matched = true;
				return "%f";
			}
		}
		if (!matched) {
			Type _boolean = this._typeBuilder._boolean();
			if (Objects.equals(it, _boolean)) {
				matched = true;
				return "%s";
			}
		}
		if (!matched) {
			Type _string = this._typeBuilder._string();
			if (Objects.equals(it, _string)) {
				matched = true;
				return "%s";
			}
		}
		return "%d";
	}

	/**
	 * Goes from any element to its statechart, maps that to its execution flow, then finds the
	 * `debugLog` property there. The result is null unless the logger was added to that flow.
	 */
	public Property debugLogInstance(final EObject it) {
		return getDebugLog(this._sexecElementMapping.create(_sExecExtensions.statechart(it)));
	}

	/**
	 * Fallback for expressions with no specific case: the returned block is empty, so nothing is
	 * logged for them.
	 */
	protected BlockExpression _logFor(final Property logger,
			final Expression it) {
		return this._expressionBuilder._block();
	}

	/**
	 * For a time event, the first write logs the source text of the time event spec it came from.
	 * The origin is cast to `TimeEventSpec`, so any other origin throws `ClassCastException`.
	 */
	protected BlockExpression _logFor(final Property logger,
			final TimeEvent exp) {

		BlockExpression result = null;
		BlockExpression _block = this._expressionBuilder._block();
		final BlockExpression it = _block;
		EList<Expression> _expressions = it.getExpressions();
		Expression _dot = this._expressionBuilder._dot(
				this._expressionBuilder._ref(logger), this._loggerTypeLibrary.loggerWrite(),
				new Expression[] {
						this._expressionBuilder._string(this._baseExpressionCode.code((EObject) this._originTracing.origin(exp)).toString()) });
		_expressions.add(_dot);
		TimeEventSpec _origin = (TimeEventSpec) this._originTracing.origin(exp);
		Expression _value = _origin.getValue();
		// A second write is added only when the spec's duration is a reference to a named element.
		// A literal duration is logged as text only.
		if (_value instanceof ElementReferenceExpression) {
			TimeEventSpec _origin_1 = (TimeEventSpec) this._originTracing.origin(exp);
			Expression _value_1 = _origin_1.getValue();
			EObject reference = ((ElementReferenceExpression) _value_1).getReference();
			NamedElement elRef = ((NamedElement) reference);
			EList<Expression> _expressions_1 = it.getExpressions();

			// The second argument of `append` indents continuation lines of multi-line text, so
			// single-line names are appended unchanged. An integer-typed scheduled value for
			// `delay` gives the format "  < delay = %d".
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("  ");
			_builder.append("< ");
			String _name = elRef.getName();
			_builder.append(_name, "  ");
			_builder.append(" = ");
			String _formatSpecifierValue = this.formatSpecifierValue(
					this._mapTimeEventValue.scheduleTimeValue(exp).getType());
			_builder.append(_formatSpecifierValue, "  ");

			Expression _dot_1 = this._expressionBuilder._dot(
					this._expressionBuilder._ref(logger), this._loggerTypeLibrary.loggerWrite(),
							new Expression[] { this._expressionBuilder._string(_builder.toString()),
									this._expressionBuilder._ref(_mapTimeEventValue.scheduleTimeValue(exp)) });
			_expressions_1.add(_dot_1);
		}
		return result = it;
	}

	/**
	 * Logs the assignment's code text and then each variable it reads. The first write is built
	 * before the loop below rewrites the references, so it shows the original code.
	 */
	public BlockExpression preLog(final AssignmentExpression exp) {
		BlockExpression result = null;
		BlockExpression _block = this._expressionBuilder._block();
		final BlockExpression preLog = _block;
		preLog.getExpressions().add(this._expressionBuilder._dot(
				this._expressionBuilder._ref(debugLogInstance(exp)),
				this._loggerTypeLibrary.loggerWrite(),
				new Expression[] { this._expressionBuilder._string(this._baseExpressionCode.code(exp).toString()) }));
		// Excludes only the exact reference object being assigned to. Other references to the same
		// variable, such as the y in x = x + y, are still handled.
		final Functions.Function1<ElementReferenceExpression, Boolean> _function = (
				ElementReferenceExpression it) -> {
			Expression _varRef = exp.getVarRef();
			return Boolean.valueOf((it != _varRef));
		};
		final Functions.Function1<ElementReferenceExpression, Boolean> _function_1 = (
				ElementReferenceExpression it) -> {
			return (it.getReference() instanceof VariableDefinition);
		};
		// Each read variable v gets a local r_v_local, initialised from v. The reference inside
		// the assignment is replaced by a reference to that local, which changes `exp` in place.
		final Procedures.Procedure1<ElementReferenceExpression> _function_2 = (ElementReferenceExpression vdRef) -> {
			final VariableDefinition vd = ((VariableDefinition) vdRef.getReference());
			final DeclarationExpression vdLocal = this._expressionBuilder._declare(
					this._typeBuilder._variable(("r_" + vd.getName() + "_local"), vd.getType(),
							_expressionBuilder._ref(vd)));
			EcoreUtil.replace(vdRef, this._expressionBuilder._ref(vdLocal.getDeclaration()));

			final Functions.Function1<DeclarationExpression, Boolean> _function_3 = (
					DeclarationExpression e) -> {
				Declaration _declaration = e.getDeclaration();
				String _name = _declaration.getName();
				Declaration _declaration_1 = vdLocal.getDeclaration();
				String _name_1 = _declaration_1.getName();
				return Boolean.valueOf(Objects.equals(_name, _name_1));
			};

			// Duplicates are found by local name. Only the first reference to a variable adds the
			// declaration and the "  > v = fmt" write to the block.
			Iterable<DeclarationExpression> _filter = Iterables.<DeclarationExpression>filter(preLog.getExpressions(), DeclarationExpression.class);
			boolean _exists = IterableExtensions.<DeclarationExpression>exists(_filter,
					_function_3);
			boolean _not = !_exists;
			if (_not) {
				EList<Expression> _expressions = preLog.getExpressions();
				_expressions.add(vdLocal);
				EList<Expression> _expressions_1 = preLog.getExpressions();
				final StringConcatenation format = new StringConcatenation();
				format.append("  ");
				format.append("> ");
				String _name = vd.getName();
				format.append(_name, "  ");
				format.append(" = ");
				String _formatSpecifierValue = this.formatSpecifierValue(vd.getType());
				format.append(_formatSpecifierValue, "  ");
				Expression _dot = this._expressionBuilder._dot(
						this._expressionBuilder._ref(debugLogInstance(exp)),
						this._loggerTypeLibrary.loggerWrite(),
						new Expression[] { this._expressionBuilder._string(format.toString()),
								this._expressionBuilder._ref(vdLocal.getDeclaration()) });
				_expressions_1.add(_dot);
			}
		};
		// Walks every nested `ElementReferenceExpression` of the assignment and keeps those that
		// are not its target and that point to a `VariableDefinition`. For x = y + 1 with integer
		// y, the block gets write(code), declare r_y_local = y and write("  > y = %d", r_y_local).
		IteratorExtensions.<ElementReferenceExpression> forEach(
				IteratorExtensions.<ElementReferenceExpression> filter(
						IteratorExtensions.<ElementReferenceExpression> filter(
								Iterators.<ElementReferenceExpression> filter(exp.eAllContents(),
										ElementReferenceExpression.class),
								_function), _function_1),
				_function_2);
		return result = preLog;
	}

	/**
	 * Logs only the assigned variable. The block holds a local copy of it and a "  < name = fmt"
	 * write, both built from the assignment's target reference.
	 */
	public BlockExpression afterLog(final AssignmentExpression exp) {
		BlockExpression result = null;
		BlockExpression _block = this._expressionBuilder._block();
		final BlockExpression afterLog = _block;
		// Matches only the exact target reference object. If the target is not an
		// `ElementReferenceExpression` pointing to a `VariableDefinition`, nothing matches and the
		// returned block is empty.
		final Functions.Function1<ElementReferenceExpression, Boolean> _function = (
				ElementReferenceExpression it) -> {
			Expression _varRef = exp.getVarRef();
			return Boolean.valueOf((it == _varRef));
		};
		final Functions.Function1<ElementReferenceExpression, Boolean> _function_1 = (
				ElementReferenceExpression it) -> {
			return (it.getReference() instanceof VariableDefinition);
		};
		final Procedures.Procedure1<ElementReferenceExpression> _function_2 = (ElementReferenceExpression vdRef) -> {
			final VariableDefinition vd = ((VariableDefinition) vdRef.getReference());
			// The char 'l' joined with a String gives the prefix "l_". For an integer x the block
			// is: declare l_x_local = x, then write("  < x = %d", l_x_local).
			final DeclarationExpression vdLocal = this._expressionBuilder._declare(
					this._typeBuilder._variable(('l' + "_" + vd.getName() + "_local"), vd.getType(),
							this._expressionBuilder._ref(vd)));

			EList<Expression> _expressions = afterLog.getExpressions();
			_expressions.add(vdLocal);
			EList<Expression> _expressions_1 = afterLog.getExpressions();
			final StringConcatenation format = new StringConcatenation();
			format.append("  ");
			format.append("< ");
			String _name = vd.getName();
			format.append(_name, "  ");
			format.append(" = ");
			String _formatSpecifierValue = this.formatSpecifierValue(vd.getType());
			format.append(_formatSpecifierValue, "  ");
			Expression _dot = this._expressionBuilder._dot(this._expressionBuilder._ref(debugLogInstance(exp)),
					this._loggerTypeLibrary.loggerWrite(),
					new Expression[] { this._expressionBuilder._string(format.toString()),
							this._expressionBuilder._ref(vdLocal.getDeclaration()) });
			_expressions_1.add(_dot);
		};
		IteratorExtensions.<ElementReferenceExpression> forEach(
				IteratorExtensions.<ElementReferenceExpression> filter(
						IteratorExtensions.<ElementReferenceExpression> filter(
								Iterators.<ElementReferenceExpression> filter(exp.eAllContents(),
										ElementReferenceExpression.class),
								_function), _function_1),
				_function_2);
		return result = afterLog;
	}

	/**
	 * Binary, unary and argument expressions are all logged the same way, through
	 * `createLogForExpression`.
	 */
	protected BlockExpression _logFor(final Property logger,
			final BinaryExpression exp) {
		return createLogForExpression(logger, exp);
	}

	protected BlockExpression _logFor(final Property logger,
			final UnaryExpression exp) {
		return createLogForExpression(logger, exp);
	}

	protected BlockExpression _logFor(final Property logger,
			final ArgumentExpression exp) {
		return createLogForExpression(logger, exp);
	}

	/**
	 * Logs the expression's code text and then each distinct variable it references. Unlike
	 * `preLog`, it leaves the references inside `exp` unchanged.
	 */
	protected BlockExpression createLogForExpression(final Property logger,
			final Expression exp) {
		BlockExpression result = null;
		BlockExpression _block = this._expressionBuilder._block();
		final BlockExpression allLog = _block;

		EList<Expression> _expressions = allLog.getExpressions();
		// The first write pairs the code text with a %s placeholder and passes the string literal
		// "true" as its value, not the evaluated result of `exp`.
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _code = this._baseExpressionCode.code(exp);
		_builder.append(_code);
		_builder.append(" : ");
		String _formatSpecifierValue = this.formatSpecifierValue(this._typeBuilder._boolean());
		_builder.append(_formatSpecifierValue);

		Expression _dot = this._expressionBuilder._dot(
				this._expressionBuilder._ref(logger),
				this._loggerTypeLibrary.loggerWrite(), new Expression[] { this._expressionBuilder._string(_builder.toString()),
				this._expressionBuilder._string(Boolean.valueOf(true).toString()) });
		_expressions.add(_dot);

		final Functions.Function1<ElementReferenceExpression, EObject> _function = (ElementReferenceExpression it) -> {
			return it.getReference();
		};
		final Consumer<VariableDefinition> _function_1 = (VariableDefinition vd) -> {
			// The local snapshots the variable and is declared in allLog before it is logged.
			Property vdLocal = this._typeBuilder._variable((vd.getName() + "_local"),
					vd.getType(), this._expressionBuilder._ref(vd));

			EList<Expression> _expressions_1 = allLog.getExpressions();
			_expressions_1.add(this._expressionBuilder._declare(vdLocal));
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("  ");
			_builder_1.append("> ");
			String _name = vd.getName();
			_builder_1.append(_name, "  ");
			_builder_1.append(" = ");
			String _formatSpecifierValue_1 = this.formatSpecifierValue(
					vd.getType());
			_builder_1.append(_formatSpecifierValue_1, "  ");

			Expression _dot_1 = this._expressionBuilder._dot(
					this._expressionBuilder._ref(logger),
					this._loggerTypeLibrary.loggerWrite(),
							new Expression[] { this._expressionBuilder._string(_builder_1.toString()),
									this._expressionBuilder._ref(vdLocal) });
			_expressions_1.add(_dot_1);
		};

		// References are mapped to their targets, filtered to `VariableDefinition` and collected
		// into a set, so each variable is logged once. For a > b with integers, the block gets
		// a_local, b_local and "  > a = %d", "  > b = %d" writes after the code line.
		IteratorExtensions
				.toSet(Iterators.<VariableDefinition> filter(
						IteratorExtensions.<ElementReferenceExpression, EObject> map(
								Iterators.<ElementReferenceExpression> filter(exp.eAllContents(),
										ElementReferenceExpression.class),
								_function),
						VariableDefinition.class))
				.forEach(_function_1);
		return result = allLog;
	}

	/**
	 * Puts each distinct local declaration first and turns every declaration
	 * into an assignment of its initial value.
	 */
	public ArrayList<Expression> reduceLocalVariables(List<Expression> allActionBlocks) {
		ArrayList<Expression> result = null;
		ArrayList<Expression> _newArrayList = CollectionLiterals.<Expression> newArrayList();
		ArrayList<Expression> reducedExpressions = _newArrayList;
		HashSet<String> _newHashSet = CollectionLiterals.<String> newHashSet();
		final HashSet<String> seenNames = _newHashSet;

		// This filter records names as a side effect. The filter is lazy, so the set fills only
		// while `toList` below iterates, and the first declaration with a given name wins.
		final Functions.Function1<DeclarationExpression, Boolean> _function = (DeclarationExpression decl) -> {
			boolean _xifexpression = false;
			boolean _contains = seenNames.contains(decl.getDeclaration().getName());
			boolean _not = !_contains;
			if (_not) {
				boolean _xblockexpression_1 = false;
				{
					seenNames.add(decl.getDeclaration().getName());
					_xblockexpression_1 = true;
				}
				_xifexpression = _xblockexpression_1;
			} else {
				_xifexpression = false;
			}
			return Boolean.valueOf(_xifexpression);
		};
		Iterable<DeclarationExpression> _filter = Iterables.<DeclarationExpression> filter(allActionBlocks,
				DeclarationExpression.class);
		Iterable<DeclarationExpression> _filter_1 = IterableExtensions.<DeclarationExpression> filter(_filter,
				_function);
		final List<DeclarationExpression> noDuplDecl = IterableExtensions.toList(_filter_1);
		reducedExpressions.addAll(noDuplDecl);

		// Second pass over the original list: each declaration, including the ones just moved to
		// the front, becomes an assignment of its initial value in its original position. The cast
		// to `Property` throws for other declaration kinds. For example [decl a, w1, decl a, w2]
		// becomes [decl a, a = init, w1, a = init, w2].
		final Consumer<Expression> _function_1 = (Expression exp) -> {
			if (exp instanceof DeclarationExpression) {
				Declaration _declaration = ((DeclarationExpression) exp).getDeclaration();
				final Property decl = ((Property) _declaration);
				reducedExpressions.add(this._expressionBuilder._assign(
						this._expressionBuilder._ref(decl), decl.getInitialValue()));
			} else {
				reducedExpressions.add(exp);
			}
		};
		allActionBlocks.forEach(_function_1);
		return result = reducedExpressions;
	}

	/**
	 * Picks the handler by runtime type. `TimeEvent` is checked first, then argument, binary and
	 * unary expressions, then the generic `Expression` fallback. Null and any non-expression throw
	 * `IllegalArgumentException`.
	 */
	@XbaseGenerated
	public BlockExpression logFor(final Property logger, final EObject exp) {
		if (exp instanceof TimeEvent) {
			return _logFor(logger, (TimeEvent) exp);
		}
		if (exp instanceof ArgumentExpression) {
			return _logFor(logger, (ArgumentExpression) exp);
		}
		if (exp instanceof BinaryExpression) {
			return _logFor(logger, (BinaryExpression) exp);
		}
		if (exp instanceof UnaryExpression) {
			return _logFor(logger, (UnaryExpression) exp);
		}
		if (exp instanceof Expression) {
			return _logFor(logger, (Expression) exp);
		}
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[] { logger, exp }).toString());
	}

	/**
	 * Dispatch order: flow, then statechart, then any other non-null element that looks up its
	 * container. Null is routed to the `Void` case, so it yields false rather than throwing.
	 */
	@XbaseGenerated
	public boolean appliesDebugExecution(final EObject it) {
		if (it instanceof ExecutionFlow) {
			return _appliesDebugExecution((ExecutionFlow) it);
		}
		if (it instanceof Statechart) {
			return _appliesDebugExecution((Statechart) it);
		}
		if (it != null) {
			return _appliesDebugExecution(it);
		}
		return _appliesDebugExecution((Void) null);
	}

}
