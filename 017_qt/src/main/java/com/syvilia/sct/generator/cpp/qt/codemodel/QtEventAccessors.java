/*
 * Extends the C++11 event accessor generation for Qt. Each out event keeps its inherited accessors
 * and also gets a public void signal operation. Each in event's inherited setter is turned into a
 * slot. Both kinds are documented, annotated through QtCodeModelBuilder and appended to the
 * features of the state machine class for the event's execution flow, so later steps can recognise
 * them by annotation. Signal and slot names come from signalSlotName, which also supplies the
 * raiser name, and activateEventCode emits the C++ statements that store an in event's value and
 * set its raised flag.
 */
package com.syvilia.sct.generator.cpp.qt.codemodel;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.cpp11.codemodel.EventAccessors;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class QtEventAccessors extends EventAccessors {

	@Inject
	@Extension
	protected QtCodeModelBuilder _qtCodeModelBuilder;

	@Override
	protected void defineOutEventAccessors(EventDefinition e) {
		// The inherited accessors are defined first, and the signal is added after them.
		super.defineOutEventAccessors(e);
		defineSignal(e);
	}

	/**
	 * Names the operation with signalSlotName, configures it in the init block, appends it to the
	 * class features and returns it.
	 */
	protected Operation defineSignal(EventDefinition e) {
		Operation op = _typeBuilder._op(signalSlotName(e), _typeBuilder._void());
		
		Procedures.Procedure1<Operation> _signalInit = (Operation it) -> {
			_documentation.documentation(it, ((("Signal representing the out event '" + e.getName()) + "' that is defined in the ") + this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e))) + ".");
			_typeBuilder._public(it);
			
			_qtCodeModelBuilder._signal(it);
			
			// Only valued events get a parameter, named value. It receives a copy of the event's
			// type specifier, so the event keeps its own specifier.
			boolean _hasValue = _sExecExtensions.hasValue(e);
			if (_hasValue) {
				_typeBuilder._param(it, "value", EcoreUtil.<TypeSpecifier>copy(e.getTypeSpecifier()));
			}
			// The declaration text is passed as a function, so it is built later from the fully
			// configured operation rather than at this point.
			Functions.Function0<CharSequence> _function = () -> {
				return _iMethodCode.methodDeclarationCode(it);
			};
			_generatorAssignment.<Operation>generateDeclarationWith(it, _function);
		};
		// Xtend's => operator runs the init block on op and returns op itself, so _operation and
		// op are the same object.
		Operation _operation = ObjectExtensions.operator_doubleArrow(op, _signalInit);
		
		Operation method = _operation;
		
		EList<Declaration> _features = _statemachineClass.stateMachineClass(_sExecExtensions.flow(e)).getFeatures();
		_features.add(method);
		return method;
		
	}



	@Override
	protected Operation defineInEventAccessors(EventDefinition e) {
		// Reuses the setter built by the superclass. The block below marks it as a slot, replaces
		// its documentation and appends it to the state machine class features.
		Operation setter = super.defineInEventAccessors(e);
		Procedures.Procedure1<Operation> _slotInit = (Operation it) -> {
			
			_qtCodeModelBuilder._slot(it);
			
			_documentation.documentation(it, ((("Slot for the in event '" + e.getName()) + "' that is defined in the ") + this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e))) + ".");
			
			EList<Declaration> _features = _statemachineClass.stateMachineClass(_sExecExtensions.flow(e)).getFeatures();
			_features.add(it);

		};
		return ObjectExtensions.operator_doubleArrow(setter, _slotInit);

	}

	protected CharSequence activateEventCode(EventDefinition e) {
		final StringConcatenation builder = new StringConcatenation();
		boolean _hasValue = _sExecExtensions.hasValue(e);
		if (_hasValue) {
			boolean _isNamedScope = _sExecExtensions.isNamedScope(_sExecExtensions.scope(e));
			if (_isNamedScope) {
				String _instance = _cppNaming.instance(_sExecExtensions.scope(e));
				builder.append(_instance);
				builder.append(".");
			}
			CharSequence _localValueAccess = localValueAccess(e);
			builder.append(_localValueAccess);
			builder.append(" = ");

			String _asParameter = asParameter(e);
			builder.append(_asParameter);
			builder.append(";");
			builder.newLineIfNotEmpty();
		}
		boolean _isNamedScope_1 = _sExecExtensions.isNamedScope(_sExecExtensions.scope(e));
		if (_isNamedScope_1) {
			String _instance_1 = _cppNaming.instance(_sExecExtensions.scope(e));
			builder.append(_instance_1);
			builder.append(".");
		}
		CharSequence _localAccess = localAccess(e);
		builder.append(_localAccess);
		builder.append(" = true;");
		builder.newLineIfNotEmpty();
		return builder;

	}

	/**
	 * Raisers use the same identifier as the Qt signal or slot.
	 */
	public String asRaiser(EventDefinition it) {
		return signalSlotName(it);
	}

	/**
	 * Only an InterfaceScope with a non-null name contributes a prefix: its simple name as an
	 * identifier plus "_". For example, event done in interface Sensor gives Sensor_done, provided
	 * asIdentifier leaves both names unchanged. Unnamed interfaces and all other scopes give just
	 * the event's identifier.
	 */
	public String signalSlotName(Event e) {
		Scope _scope = this._sExecExtensions.scope(e);
		String _plus = null;
		if ((_scope instanceof InterfaceScope)) {
			String prefix = null;
			String _name = ((InterfaceScope)_scope).getName();
			boolean _tripleNotEquals = (_name != null);
			if (_tripleNotEquals) {
				String _simpleName = _cppNaming.getSimpleName(((StatechartScope)_scope));
				String _asIdentifier = _iNamingService.asIdentifier(_simpleName);
				String _plus_1 = (_asIdentifier + "_");
				prefix = _plus_1;
			} else {
				prefix = "";
			}
			_plus = (prefix);
		} else {
			_plus = "";
		}
		final String prefix_1 = _plus;
		String _name_1 = e.getName();
		final String name = _iNamingService.asIdentifier(_name_1);
		return (prefix_1 + name);
	}
}
