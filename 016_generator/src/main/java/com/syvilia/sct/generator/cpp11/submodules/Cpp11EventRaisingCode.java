/*
 * Produces the C++11 statements that raise an event, choosing between queueing and direct raising
 * based on the flow's event-queue settings. In event-driven flows, local events are put into the
 * internal queue. Default events go into the incoming queue when the flow requires one. Otherwise
 * both cases fall back to the superclass. Out events yield a list of statements: a getter flag and
 * value, an observable notification, and a call to the raiser of a shadowing local out event, each
 * added only when its option or condition holds.
 */
package com.syvilia.sct.generator.cpp11.submodules;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.generator.cpp.EventRaisingCode;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp11.codemodel.EventAccessors;
import com.syvilia.sct.generator.cpp11.codemodel.EventEnum;
import com.syvilia.sct.generator.cpp11.codemodel.EventInstanceClasses;
import com.syvilia.sct.generator.cpp11.codemodel.EventQueueImplementation;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;

public class Cpp11EventRaisingCode extends EventRaisingCode {

	@Inject @Extension protected EventQueue _eventQueue;
	@Inject @Extension protected EventQueueExtension _eventQueueExtension;
	@Inject @Extension protected EventEnum _eventEnum;
	@Inject @Extension protected EventInstanceClasses _eventInstanceClasses;
	@Inject @Extension protected EventAccessors _eventAccessors;
	@Inject @Extension protected EventQueueImplementation _eventQueueImplementation;
	@Inject @Extension protected Literals _literals;
	@Inject @Extension protected ITypeValueProvider _iTypeValueProvider;
	@Inject @Extension protected ExpressionBuilder _expressionBuilder;
	@Inject @Extension protected GenmodelEntriesExtension _genmodelEntriesExtension;
	
	@Inject protected GeneratorEntry entry;

	@Override
	protected List<CharSequence> raiseLocalEventStatements(final EventRaisingExpression it,
			final CharSequence valueCode) {
		
		// Only event-driven flows queue local events; other flows use the superclass statements.
		boolean _isEventDriven = _eventQueue.isEventDriven(_sExecExtensions.flow(it));
		if (_isEventDriven) {
			StringConcatenation builder = new StringConcatenation();
			Property _internalEventQueue = _eventQueueExtension.internalEventQueue(_sExecExtensions.flow(it));
			Declaration _definition = _sExecExtensions.definition(it.getEvent());
			
			// A null value code becomes the empty string, so an event without a value is queued
			// with an empty value argument.
			String value = null;
			if (valueCode != null)
				value = valueCode.toString();
			else
				value = "";
			// The second argument is always null, and the cast requires the event's definition to
			// be an EventDefinition.
			CharSequence _queueEventCode = _eventAccessors.queueEventCode(_internalEventQueue, null, (EventDefinition) _definition, value);
			builder.append(_queueEventCode);
			// Returns a one-statement list that callers cannot modify.
			return Collections.unmodifiableList(CollectionLiterals.newArrayList(builder));
		} 
		
		return super.raiseLocalEventStatements(it, valueCode);
	}
	
	@Override
	protected List<CharSequence> raiseOutEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {

		// Statements are appended in a fixed order, so in the generated code the flag and value
		// are set before the observable and raiser calls run. With neither option enabled and no
		// local out event, the list is empty.
		ArrayList<CharSequence> statements = new ArrayList<CharSequence>();
		if (_generatorPredicate.useOutEventGetters()) {
			CharSequence _setEventGetterFlag = setEventGetterFlag(it);
			statements.add(_setEventGetterFlag);
			// The stored value is written only when the raising expression carries a value.
			boolean _notEquals = (it.getValue() != null);
			if (_notEquals) {
				CharSequence _setEventValue = setEventValue(it, valueCode);
				statements.add(_setEventValue);
			}
		}
		if (_generatorPredicate.useOutEventObservables()) {
			CharSequence _outEventObservable = this.outEventObservable(it, valueCode);
			statements.add(_outEventObservable);
		}

		// A local out event linked to this event through the shadow extensions gets a forwarding
		// call, for example "<raiser>(<value>)", or "<raiser>()" when there is no value.
		EventDefinition localOutEvent = _shadowEventExtensions.getLocalOutEvent(_sExecExtensions.event(_sExecExtensions.definition(it.getEvent())));
		if (localOutEvent != null) {
			StringConcatenation builder = new StringConcatenation();
			builder.append(_eventAccessors.asRaiser(localOutEvent));
			builder.append("(");
			
			boolean _notEquals = (it.getValue() != null);
			if (_notEquals) {
				// With getters, the raiser reads the value already stored by the earlier
				// statement; without them, the raising expression's code is generated here
				// directly.
				CharSequence code = _generatorPredicate.useOutEventGetters()
						? _cppNaming.valueAccess(_sExecExtensions.event(_sExecExtensions.definition(it.getEvent())))
						: _cppExpressionsGenerator.code(it.getValue());
				builder.append(code);
			}
			
			builder.append(")");
			// Added as a String, whereas the other entries are the CharSequence results of their
			// generators.
			statements.add(builder.toString());
		}

		return statements;
		
	}	
	
	protected CharSequence outEventObservable(final EventRaisingExpression it, final CharSequence valueCode) {
		StringConcatenation builder = new StringConcatenation();
		CharSequence _observableAccess = this._cppNaming.observableAccess(_sExecExtensions.event(_sExecExtensions.definition(it.getEvent())));
		builder.append(_observableAccess);
		builder.append(".next(");
		// The flag ends up equal to useOutEventGetters() && value != null. Example: with getters
		// off and a value present, the expression code itself is passed to next(); with no value,
		// next() gets no argument in either mode.
		boolean _and = false;
		if (!(this._generatorPredicate.useOutEventGetters())) {
			_and = false;
		} else {
			boolean _notEquals = (it.getValue() != null);
			_and = (this._generatorPredicate.useOutEventGetters() && _notEquals);
		}
		if (_and) {
			CharSequence _valueAccess = this._cppNaming.valueAccess(_sExecExtensions.event(_sExecExtensions.definition(it.getEvent())));
			builder.append(_valueAccess);
		} else {
			boolean _notEquals_1 = (it.getValue() != null);
			if (_notEquals_1) {
				CharSequence _code = this._cppExpressionsGenerator.code(it.getValue());
				builder.append(_code);
			}
		}
		builder.append(")");
		return builder;
	}
	
	@Override
	protected List<CharSequence> raiseDefaultEventStatements(final EventRaisingExpression it, final CharSequence valueCode) {
		// Default events are queued only when the flow requires an incoming event queue; otherwise
		// the superclass raises them.
		boolean _requiresIncomingEventQueue = _eventQueue.requiresIncomingEventQueue(_sExecExtensions.flow(it));
		if (_requiresIncomingEventQueue) {
			ArrayList<CharSequence> statements = new ArrayList<CharSequence>();
			Property _incomingEventQueue = _eventQueueExtension.incomingEventQueue(_sExecExtensions.flow(it));
			Declaration _definition = _sExecExtensions.definition(it.getEvent());
			
			String value = null;
			if (valueCode != null)
				value = valueCode.toString();
			else
				value = "";
			
			// Unlike the local case, the definition is cast to Event here, and the value again
			// defaults to "" when valueCode is null.
			CharSequence _queueEventCode = _eventAccessors.queueEventCode(_incomingEventQueue, null, (Event) _definition, value);
			statements.add(_queueEventCode);
			// Returns a modifiable list holding one statement.
			return statements;
		} else {
			return super.raiseDefaultEventStatements(it, valueCode);
		}
	}
}
