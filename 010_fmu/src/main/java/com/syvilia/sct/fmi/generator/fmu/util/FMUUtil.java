/*
 * Derives the FMI view of a statechart's execution flow: the model identifier, the cycle period
 * taken from statechart annotations, which variables are exposed and how they are grouped, their
 * FMI names, their causality, variability and initial attributes, and quoted initial-value
 * strings. Variable selection starts in supportedVariableDeclarations, which flattens every
 * scope's variables and drops string, float and const ones; the input and output filters narrow
 * that result further. Type tests compare a variable's declared type with types fetched by name
 * from the injected C type system. Names and scope prefixes come from the injected naming
 * services.
 */
package com.syvilia.sct.fmi.generator.fmu.util;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.generator.c.CExpressionsGenerator;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.StringExtensions;

public class FMUUtil {

	/**
	 * Reads the target project setting of entry; only modelIdentifier uses it.
	 */
	@Inject
	@Extension
	private ICoreLibraryHelper coreLibraryHelper;

	@Inject
	@Extension
	private SExecExtensions sExecExtensions;

	/**
	 * Turns interface names into identifiers in instance.
	 */
	@Inject
	@Extension
	protected INamingService _iNamingService;

	/**
	 * Supplies the prefix for scopes that aren't interfaces.
	 */
	@Inject
	@Extension
	private Naming naming;
	
	/**
	 * Renders initial-value expressions as C source text, which the initial*Value methods then
	 * parse.
	 */
	@Inject
	@Extension
	private CExpressionsGenerator cExpressionsGenerator;

	@Inject
	protected GeneratorEntry entry;

	/**
	 * Supplies the named base types (boolean, integer, double, real, string, float) that the type
	 * checks compare against.
	 */
	@Inject
	protected CTypeSystem ts;
	
	
	/**
	 * Returns the string value of the generator entry's target project setting, unchanged.
	 */
	public String modelIdentifier() {
		StringConcatenation _builder = new StringConcatenation();
		String _stringValue = this.coreLibraryHelper.getTargetProjectValue(this.entry).getStringValue();
		_builder.append(_stringValue);
		return _builder.toString();
	}
	
	/**
	 * Keeps only the text after the last dot, so "a.b.Chart" gives "Chart" and a name without dots
	 * comes back whole. String.split drops trailing empty strings, so "a." gives "a", and an input
	 * made only of dots, such as ".", splits into an empty array and is returned unchanged.
	 */
	public String shortenSegments(final String it) {
		final String[] segments = it.split("\\.");
		int _size = ((List<String>)Conversions.doWrapArray(segments)).size();
		boolean _greaterThan = (_size > 0);
		if (_greaterThan) {
			int _size_1 = ((List<String>)Conversions.doWrapArray(segments)).size();
			int _minus = (_size_1 - 1);
			return segments[_minus];
		}
		return it;
	}

	/**
	 * Starts at 16 and walks the statechart's annotations in order, so the last EventDriven or
	 * CycleBased annotation wins. EventDriven resets the value to 16, while CycleBased(200) sets
	 * 200. A flow without a source element keeps 16.
	 */
	public int cyclePeriod(final ExecutionFlow it) {
		/**
		 * Default : Event driven
		 */
		int _xblockexpression = (int) 0;
		{
			int cycPeriod = 16;
			EObject _sourceElement = it.getSourceElement();
			boolean _tripleNotEquals = (_sourceElement != null);
			if (_tripleNotEquals) {
				EObject _sourceElement_1 = it.getSourceElement();
				// The source element is cast to Statechart, so any other element type throws
				// ClassCastException.
				EList<Annotation> _annotations = ((Statechart) _sourceElement_1).getAnnotations();
				for (final Annotation a : _annotations) {
					boolean _equals = "EventDriven".equals(a.getType().getName());
					if (_equals) {
						cycPeriod = 16;
					} else {
						boolean _equals_1 = "CycleBased".equals(a.getType().getName());
						if (_equals_1) {
							final Function1<Argument, Expression> _function = new Function1<Argument, Expression>() {
								public Expression apply(final Argument a) {
									return a.getValue();
								}
							};
							final Function1<PrimitiveValueExpression, Literal> _function_1 = new Function1<PrimitiveValueExpression, Literal>() {
								public Literal apply(final PrimitiveValueExpression p) {
									return p.getValue();
								}
							};
							// Maps the arguments to their values, keeps PrimitiveValueExpressions,
							// maps those to their literals, keeps IntLiterals and takes the first
							// one; head yields null when nothing matches.
							IntLiteral _head = IterableExtensions.<IntLiteral>head(Iterables.<IntLiteral>filter(IterableExtensions.<PrimitiveValueExpression, Literal>map(Iterables.<PrimitiveValueExpression>filter(ListExtensions.<Argument, Expression>map(a.getArguments(), _function), PrimitiveValueExpression.class), _function_1), IntLiteral.class));
							int _value = _head.getValue();
							cycPeriod = _value;
						}
					}
				}
			}
			_xblockexpression = cycPeriod;
		}
		return _xblockexpression;
	}
	
	/**
	 * Concatenates the variable definitions of every scope in scope order and keeps those that are
	 * neither string- nor float-typed and not const. inputVariables and outputVariables filter
	 * this result further.
	 */
	public List<VariableDefinition> supportedVariableDeclarations(final ExecutionFlow it) {
		final Function1<Scope, Iterable<VariableDefinition>> _function = new Function1<Scope, Iterable<VariableDefinition>>() {
			public Iterable<VariableDefinition> apply(final Scope it) {
				return FMUUtil.this.sExecExtensions.getVariableDefinitions(it);
			}
		};
		final Function1<VariableDefinition, Boolean> _function_1 = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition v) {
				return ( (!FMUUtil.this.isString(v)) && (!FMUUtil.this.isFloat(v)) && (!v.isConst()) );
			}
		};
		return IterableExtensions.<VariableDefinition>toList(IterableExtensions.<VariableDefinition>filter(Iterables.<VariableDefinition>concat(ListExtensions.<Scope, Iterable<VariableDefinition>>map(this.sExecExtensions.flow(it).getScopes(), _function)), _function_1));
	}
	
	/**
	 * Pairs each variable's FMI name with its zero-based position from IterableExtensions.indexed,
	 * following the collection's iteration order. If asIdentifier leaves "sensor" unchanged, a
	 * first variable speed in interface sensor gives (0, "Sensor_speed"). The mapped view is lazy
	 * and is recomputed on each iteration.
	 */
	public Iterable<Pair<Integer, CharSequence>> mapToFMI(final Collection<VariableDefinition> it) {
		final Function1<VariableDefinition, CharSequence> _function = new Function1<VariableDefinition, CharSequence>() {
			public CharSequence apply(final VariableDefinition it) {
				return FMUUtil.this.fmiVariable(it);
			}
		};
		return IterableExtensions.<CharSequence>indexed(IterableExtensions.<VariableDefinition, CharSequence>map(it, _function));
	}
	
	/**
	 * Keeps writable, non-const variables outside the internal scope. The const test repeats the
	 * one supportedVariableDeclarations already applies.
	 */
	public Iterable<VariableDefinition> inputVariables(final ExecutionFlow it) {
		final Function1<VariableDefinition, Boolean> _function = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition it) {
				return (((!it.isReadonly()) && (!it.isConst())) && (!FMUUtil.this.isLocal(it)));
			}
		};
		return IterableExtensions.<VariableDefinition>filter(this.supportedVariableDeclarations(it), _function);
	}
	
	/**
	 * Keeps read-only variables outside the internal scope, the same test as isOutput; the result
	 * is a lazy filtered view.
	 */
	public Iterable<VariableDefinition> outputVariables(final ExecutionFlow it) {
		final Function1<VariableDefinition, Boolean> _function = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition it) {
				return ((!FMUUtil.this.isLocal(it)) && it.isReadonly());
			}
		};
		return IterableExtensions.<VariableDefinition>filter(this.supportedVariableDeclarations(it), _function);
	}

	/**
	 * Applies the same output test as the flow-based overload, to a list the caller has already
	 * built.
	 */
	public Iterable<VariableDefinition> outputVariables(final List<VariableDefinition> it) {
		final Function1<VariableDefinition, Boolean> _function = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition it) {
				return FMUUtil.this.isOutput(it);
			}
		};
		return IterableExtensions.<VariableDefinition>filter(it, _function);
	}
	
	/**
	 * Real and double variables together form the floating-point group; float isn't matched here.
	 */
	public List<VariableDefinition> realTypeVariables(final List<VariableDefinition> it) {
		final Function1<VariableDefinition, Boolean> _function = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition it) {
				return ( FMUUtil.this.isReal(it) || FMUUtil.this.isDouble(it) );
			}
		};
		return IterableExtensions.<VariableDefinition>toList(IterableExtensions.<VariableDefinition>filter(it, _function));
	}
	
	public List<VariableDefinition> integerTypeVariables(final List<VariableDefinition> it) {
		final Function1<VariableDefinition, Boolean> _function = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition it) {
				return FMUUtil.this.isInteger(it);
			}
		};
		return IterableExtensions.<VariableDefinition>toList(IterableExtensions.<VariableDefinition>filter(it, _function));
	}
	
	public List<VariableDefinition> booleanTypeVariables(final List<VariableDefinition> it) {
		final Function1<VariableDefinition, Boolean> _function = new Function1<VariableDefinition, Boolean>() {
			public Boolean apply(final VariableDefinition it) {
				return FMUUtil.this.isBoolean(it);
			}
		};
		return IterableExtensions.<VariableDefinition>toList(IterableExtensions.<VariableDefinition>filter(it, _function));
	}
	
	/**
	 * Builds the FMI name as scope prefix, underscore and variable name, for example
	 * "Sensor_speed"; it returns the StringConcatenation itself, not a String.
	 */
	public CharSequence fmiVariable(final VariableDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		CharSequence _variableScope = this.variableScope(it);
		_builder.append(_variableScope);
		_builder.append("_");
		String _name = it.getName();
		_builder.append(_name);
		return _builder;
	}
	
	public CharSequence variableScope(final VariableDefinition it) {
		StringConcatenation _builder = new StringConcatenation();
		String _instance = this.instance(this.sExecExtensions.scope(it));
		_builder.append(_instance);
		return _builder;
	}
	
	/**
	 * Const variables get FIXED and all others DISCRETE; no other Variability value comes from
	 * here.
	 */
	public Variability getVariability(final VariableDefinition it) {
		boolean _isConst = it.isConst();
		if (_isConst) {
			return Variability.FIXED;
		}
		return Variability.DISCRETE;
	}
	
	/**
	 * Checks run in this order and the first match wins. Internal-scope variables are LOCAL even
	 * when read-only or const, a read-only const is OUTPUT rather than PARAMETER, and anything
	 * left over is INPUT.
	 */
	public Causality getCausality(final VariableDefinition it) {
		boolean _isLocal = this.isLocal(it);
		if (_isLocal) {
			return Causality.LOCAL;
		}
		boolean _isReadonly = it.isReadonly();
		if (_isReadonly) {
			return Causality.OUTPUT;
		}
		boolean _isConst = it.isConst();
		if (_isConst) {
			return Causality.PARAMETER;
		}
		return Causality.INPUT;
	}
	
	/**
	 * Returns EXACT for const and otherwise APPROX; CALCULATED never comes from here.
	 */
	public Initial getInitial(final VariableDefinition it) {
		boolean _isConst = it.isConst();
		if (_isConst) {
			return Initial.EXACT;
		}
		return Initial.APPROX;
	}
	
	/**
	 * True for outputs whose initial is APPROX or CALCULATED, for calculated parameters, and for
	 * derivatives with those initials. With the getCausality, getInitial and
	 * isModelStructureDerivative shown here, this amounts to a read-only, non-const variable
	 * outside the internal scope.
	 */
	public boolean isModelStructureInitial(final VariableDefinition it) {
		boolean _and = false;
		Causality _causality = this.getCausality(it);
		boolean _equals = Objects.equal(_causality, Causality.OUTPUT);
		if (!_equals) {
			_and = false;
		} else {
			boolean _or = false;
			Initial _initial = this.getInitial(it);
			boolean _equals_1 = Objects.equal(_initial, Initial.APPROX);
			if (_equals_1) {
				_or = true;
			} else {
				Initial _initial_1 = this.getInitial(it);
				boolean _equals_2 = Objects.equal(_initial_1, Initial.CALCULATED);
				_or = _equals_2;
			}
			_and = (_equals && _or);
		}
		if (_and) {
			return true;
		}
		Causality _causality_1 = this.getCausality(it);
		boolean _equals_3 = Objects.equal(_causality_1, Causality.CALCULATED_PARAMETER);
		if (_equals_3) {
			return true;
		}
		boolean _and_1 = false;
		boolean _isModelStructureDerivative = this.isModelStructureDerivative(it);
		if (!_isModelStructureDerivative) {
			_and_1 = false;
		} else {
			boolean _or_1 = false;
			Initial _initial_2 = this.getInitial(it);
			boolean _equals_4 = Objects.equal(_initial_2, Initial.APPROX);
			if (_equals_4) {
				_or_1 = true;
			} else {
				Initial _initial_3 = this.getInitial(it);
				boolean _equals_5 = Objects.equal(_initial_3, Initial.CALCULATED);
				_or_1 = _equals_5;
			}
			_and_1 = (_isModelStructureDerivative && _or_1);
		}
		if (_and_1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Always false, so the derivative branch of isModelStructureInitial never contributes.
	 */
	public boolean isModelStructureDerivative(final VariableDefinition it) {
		return false;
	}
	
	/**
	 * Returns boolean text wrapped in double quotes, "false" when there is no initial value.
	 * Otherwise every "bool_" is removed from the generated C code and the rest goes through
	 * Boolean.parseBoolean, which accepts "true" in any letter case and turns anything else into
	 * false; text such as bool_true therefore yields "true" in quotes.
	 */
	public CharSequence initialBooleanValue(final VariableDefinition it) {
		CharSequence _xifexpression = null;
		Expression _initialValue = it.getInitialValue();
		boolean _tripleEquals = (_initialValue == null);
		if (_tripleEquals) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("\"false\"");
			return _builder.toString();
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("\"");
			Expression _initialValue_1 = it.getInitialValue();
			CharSequence _code = this.cExpressionsGenerator.code(_initialValue_1);
			String _string = _code.toString();
			String _replaceAll = _string.replaceAll("bool_", "");
			Boolean _parseBoolean = Boolean.parseBoolean(_replaceAll);
			_builder_1.append(_parseBoolean);
			_builder_1.append("\"");
			_xifexpression = _builder_1;
		}
		return _xifexpression;
	}
	
	/**
	 * Returns "0" in quotes when there is no initial value. Otherwise the generated C code must be
	 * a plain decimal integer: "-3" gives "-3" in quotes, while something like "1 + 2" makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public CharSequence initialIntegerValue(final VariableDefinition it) {
		CharSequence _xifexpression = null;
		Expression _initialValue = it.getInitialValue();
		boolean _tripleEquals = (_initialValue == null);
		if (_tripleEquals) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("\"0\"");
			return _builder.toString();
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("\"");
			Expression _initialValue_1 = it.getInitialValue();
			CharSequence _code = this.cExpressionsGenerator.code(_initialValue_1);
			String _string = _code.toString();
			Integer _parseInt = Integer.parseInt(_string);
			_builder_1.append(_parseInt);
			_builder_1.append("\"");
			_xifexpression = _builder_1;
		}
		return _xifexpression;
	}
	
	/**
	 * Follows the integer pattern with the default "0.0". The parsed value is written back through
	 * Double.toString, so code "2" becomes "2.0" and "1e3" becomes "1000.0", each in quotes.
	 */
	public CharSequence initialDoubleValue(final VariableDefinition it) {
		CharSequence _xifexpression = null;
		Expression _initialValue = it.getInitialValue();
		boolean _tripleEquals = (_initialValue == null);
		if (_tripleEquals) {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("\"0.0\"");
			return _builder.toString();
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("\"");
			Expression _initialValue_1 = it.getInitialValue();
			CharSequence _code = this.cExpressionsGenerator.code(_initialValue_1);
			String _string = _code.toString();
			Double _parseDouble = Double.parseDouble(_string);
			_builder_1.append(_parseDouble);
			_builder_1.append("\"");
			_xifexpression = _builder_1;
		}
		return _xifexpression;
	}
	
	/**
	 * True when the declared type's name equals the type system's real type name, or when the two
	 * types are the same; isDouble, isFloat and isString follow the same pattern.
	 */
	public boolean isReal(final VariableDefinition it) {
		if ( (!nameEqualsRealType(it)) && (!isRealType(it)) ) {
			return false;
		}
		return true;
	}
	
	public boolean isDouble(final VariableDefinition it) {
		if ( (!nameEqualsDoubleType(it)) && (!isDoubleType(it)) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * The integer and boolean checks also accept any type for which ts.isSuperType(type, integer)
	 * (or boolean) holds, not only the same type.
	 */
	public boolean isInteger(final VariableDefinition it) {
		if ( (!nameEqualsIntegerType(it)) && (!hasIntegerSuperType(it)) ) {
			return false;
		}
		return true;
	}
	
	public boolean isBoolean(final VariableDefinition it) {
		if ( (!nameEqualsBooleanType(it)) && (!hasBooleanSuperType(it)) ) {
			return false;
		}
		return true;
	}
	
	public boolean isFloat(final VariableDefinition it) {
		if ( (!nameEqualsFloatType(it)) && (!isFloatType(it)) ) {
			return false;
		}
		return true;
	}
	
	public boolean isString(final VariableDefinition it) {
		if ( (!nameEqualsStringType(it)) && (!isStringType(it)) ) {
			return false;
		}
		return true;
	}
	
	public boolean isOutput(final VariableDefinition it) {
		if ( (!isLocal(it)) && it.isReadonly() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Interface scopes pass their name, or "" when it is null or empty, through asIdentifier and
	 * then upper-case the first letter; all other scopes use Naming.instance.
	 */
	public String instance(final Scope it) {
		if (it instanceof InterfaceScope) {
			String _name = null;
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((InterfaceScope)it).getName());
			if (_isNullOrEmpty) {
				_name = "";
			} else {
				_name = ((InterfaceScope)it).getName();
			}
			final String interfaceName = this._iNamingService.asIdentifier(_name);
			StringConcatenation _builder = new StringConcatenation();
			String _firstUpper = StringExtensions.toFirstUpper(interfaceName);
			_builder.append(_firstUpper);
			return _builder.toString();
		}
		return this.naming.instance(it);
	}
	
	/**
	 * A variable counts as local when its scope is the internal scope. That gives it LOCAL
	 * causality and keeps it out of the inputs and outputs.
	 */
	public boolean isLocal(final VariableDefinition it) {
		return this.sExecExtensions.isInternalScope(this.sExecExtensions.scope(it));
	}

	/**
	 * These type helpers call getTypeSpecifier().getType(), so they require a variable with a type
	 * specifier and otherwise throw NullPointerException.
	 */
	protected boolean hasBooleanSuperType(final VariableDefinition it) {
		return this.ts.isSuperType(it.getTypeSpecifier().getType(),
				this.ts.getType("boolean")); //$NON-NLS-1$
	}

	/**
	 * Compares by name only, so a separately defined type carrying the same name also matches.
	 */
	protected boolean nameEqualsBooleanType(final VariableDefinition it) {
		return it.getTypeSpecifier().getType().getName()
				.equals(this.ts.getType("boolean").getName());
	}
	
	protected boolean hasIntegerSuperType(final VariableDefinition it) {
		return this.ts.isSuperType(it.getTypeSpecifier().getType(),
				this.ts.getType("integer")); //$NON-NLS-1$
	}

	protected boolean nameEqualsIntegerType(final VariableDefinition it) {
		return it.getTypeSpecifier().getType().getName()
				.equals(this.ts.getType("integer").getName());
	}
	
	protected boolean isDoubleType(final VariableDefinition it) {
		return this.ts.isSame(it.getTypeSpecifier().getType(),
				this.ts.getType("double")); //$NON-NLS-1$
	}

	protected boolean nameEqualsDoubleType(final VariableDefinition it) {
		return it.getTypeSpecifier().getType().getName()
				.equals(this.ts.getType("double").getName());
	}
	
	protected boolean isRealType(final VariableDefinition it) {
		return this.ts.isSame(it.getTypeSpecifier().getType(),
				this.ts.getType("real")); //$NON-NLS-1$
	}

	protected boolean nameEqualsRealType(final VariableDefinition it) {
		return it.getTypeSpecifier().getType().getName()
				.equals(this.ts.getType("real").getName());
	}

	protected boolean isStringType(final VariableDefinition it) {
		return this.ts.isSame(it.getTypeSpecifier().getType(),
				this.ts.getType("string")); //$NON-NLS-1$
	}

	protected boolean nameEqualsStringType(final VariableDefinition it) {
		return it.getTypeSpecifier().getType().getName()
				.equals(this.ts.getType("string").getName()); //$NON-NLS-1$
	}
	
	protected boolean isFloatType(final VariableDefinition it) {
		return this.ts.isSame(it.getTypeSpecifier().getType(),
				this.ts.getType("float")); //$NON-NLS-1$
	}

	protected boolean nameEqualsFloatType(final VariableDefinition it) {
		return it.getTypeSpecifier().getType().getName()
				.equals(this.ts.getType("float").getName()); //$NON-NLS-1$
	}
	
	/**
	 * Values of the FMI initial attribute, as produced by getInitial.
	 */
	public static enum Initial {
		EXACT, 
		APPROX, 
		CALCULATED;
	}
	
	/**
	 * Values of the FMI causality attribute; getCausality returns only LOCAL, OUTPUT, PARAMETER or
	 * INPUT.
	 */
	public static enum Causality {
		PARAMETER, 
		CALCULATED_PARAMETER,
		INPUT,
		OUTPUT, 
		LOCAL, 
		INDEPENDENT;
	}
	
	/**
	 * Values of the FMI variability attribute; getVariability returns only FIXED or DISCRETE.
	 */
	public static enum Variability {
		CONSTANT,
		FIXED, 
		TUNABLE, 
		DISCRETE, 
		CONTINUOUS;
	}

}
