/*
 * Produces the C++ statement text for raising an out event in Qt output. It adds an emit of the
 * event's Qt signal to the statements built by C++11. Both the signal argument and the observable
 * call choose between the raw value expression and the event's stored value access. The choice
 * depends on the generator predicate flags and on whether the value is a primitive literal.
 * generateValue decides when a local copy of a non-literal value is declared first.
 * eventValueIfPresent yields the value access, or empty text when the event carries no value.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.qt.codemodel.QtEventAccessors;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11EventRaisingCode;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class QtEventRaisingCode extends Cpp11EventRaisingCode {

	@Inject
	@Extension
	private SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected QtEventAccessors _qtEventAccessors;
	
	/**
	 * Builds an optional value declaration followed by the observable's next call. Example: with
	 * observables on, getters off and a non-literal value, the result is "type valueAccess =
	 * code;", a newline, then "observableAccess.next(valueAccess)".
	 */
	protected CharSequence outEventObservable(EventRaisingExpression expression, CharSequence valueCode) {
		StringConcatenation _builder = new StringConcatenation();
		{
			boolean _generateValue = this.generateValue(expression);
			if (_generateValue) {
				String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(this._sExecExtensions
						.event(this._sExecExtensions.definition(expression.getEvent())).getTypeSpecifier());
				_builder.append(_targetLanguageName);
				_builder.append(" ");
				CharSequence _eventValueIfPresent = this.eventValueIfPresent(expression);
				_builder.append(_eventValueIfPresent);
				_builder.append(" = ");
				CharSequence _code = this._cppExpressionsGenerator.code(expression.getValue());
				_builder.append(_code);
				_builder.append(";");
			}
		}
		// Ends the declaration line only when one was written, so the observable call starts on
		// its own line.
		_builder.newLineIfNotEmpty();
		CharSequence _observableAccess = this._cppNaming
				.observableAccess(this._sExecExtensions.event(this._sExecExtensions.definition(expression.getEvent())));
		_builder.append(_observableAccess);
		_builder.append(".next(");
		{
			Expression _value = expression.getValue();
			// A literal is written inline. Anything else goes through eventValueIfPresent, and a
			// missing value (null is not a literal) gives "next()".
			boolean _not = (!(_value instanceof PrimitiveValueExpression));
			if (_not) {
				CharSequence _eventValueIfPresent_1 = this.eventValueIfPresent(expression);
				_builder.append(_eventValueIfPresent_1);
			} else {
				CharSequence _code_1 = this._cppExpressionsGenerator.code(expression.getValue());
				_builder.append(_code_1);
			}
		}
		_builder.append(")");
		return _builder;
	}

	@Override
	protected List<CharSequence> raiseOutEventStatements(EventRaisingExpression expr, CharSequence valueCode) {
		// Keeps the C++11 statements and appends one emit statement to the same list;
		// operator_doubleArrow runs the lambda on that list and returns it.
		List<CharSequence> superStatements = super.raiseOutEventStatements(expr, valueCode);
		Procedures.Procedure1<List<CharSequence>> _function = (List<CharSequence> statements) -> {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("emit ");
			String _signalSlotName = this._qtEventAccessors
					.signalSlotName(this._sExecExtensions.event(this._sExecExtensions.definition(expr.getEvent())));
			_builder.append(_signalSlotName);
			_builder.append("(");
			{
				// Passes the raw value code only when getters are off and either observables are
				// off or the value is a literal. Otherwise it passes the value access. Example:
				// getters on gives "emit name(valueAccess)". Getters off with observables on and a
				// non-literal value also uses the value access, the name that generateValue's
				// declaration fills.
				boolean _and = false;
				boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
				boolean _not = (!_useOutEventGetters);
				if (!_not) {
					_and = false;
				} else {
					boolean _useOutEventObservables = this._generatorPredicate.useOutEventObservables();
					boolean _not_1 = (!_useOutEventObservables);
					boolean _or = false;
					if (_not_1) {
						_or = true;
					} else {
						_or = ((expr.getValue()) instanceof PrimitiveValueExpression);
					}
					_and = _or;
				}
				if (_and) {
				{
					Expression _value = expr.getValue();
					// With no value the argument list stays empty, giving "emit name()".
					boolean _tripleNotEquals = (_value != null);
					if (_tripleNotEquals) {
						CharSequence _code = this._cppExpressionsGenerator.code(expr.getValue());
						_builder.append(_code);
					}
				}
				} else {
					CharSequence _eventValueIfPresent = this.eventValueIfPresent(expr);
					_builder.append(_eventValueIfPresent);
				}
			}
			_builder.append(")");
			statements.add(_builder.toString());
		};
		return ObjectExtensions.<List<CharSequence>>operator_doubleArrow(superStatements,
				_function);
	}
	
	/**
	 * True only when observables are on, getters are off, and a value is present that is not a
	 * primitive literal.
	 */
	protected boolean generateValue(EventRaisingExpression expression) {
		return this._generatorPredicate.useOutEventObservables() && !this._generatorPredicate.useOutEventGetters()
				&& (expression.getValue() != null) && (!(expression.getValue() instanceof PrimitiveValueExpression));
	}
	
	/**
	 * Returns empty text when the expression carries no value, which leaves the callers'
	 * parentheses empty.
	 */
	protected CharSequence eventValueIfPresent(EventRaisingExpression expression) {
		StringConcatenation _builder = new StringConcatenation();
		{
			Expression _value = expression.getValue();
			boolean _tripleNotEquals = (_value != null);
			if (_tripleNotEquals) {
				CharSequence _valueAccess = this._cppNaming
						.valueAccess(this._sExecExtensions.event(this._sExecExtensions.definition(expression.getEvent())));
				_builder.append(_valueAccess);
			}
		}
		return _builder;
	}

}
