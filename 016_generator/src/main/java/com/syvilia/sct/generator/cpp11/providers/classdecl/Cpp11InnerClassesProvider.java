/*
 * Builds the C++11 text of the state machine class's member declarations as Xtend
 * StringConcatenation output. statemachineFields writes the sections in a fixed order: vectors,
 * timer fields, trace observer, state configuration vector, history vector, interface instances,
 * operation callback pointers, struct typedefs for complex types, and then properties. It calls
 * the three other overridden generators for the interface, callback and property sections. A
 * section tied to a feature (timing, tracing, history or callbacks) emits nothing when that
 * feature is off. Blank lines keep the sections apart.
 */
package com.syvilia.sct.generator.cpp11.providers.classdecl;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.providers.classdecl.InnerClassesProvider;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class Cpp11InnerClassesProvider extends InnerClassesProvider {

	/**
	 * Injected helpers used as Xtend extensions; the naming, type and flow helpers used beside
	 * them are inherited from the superclass.
	 */
	@Inject @Extension protected IVariableCode _iVariableCode;
	@Inject @Extension protected Literals _literals;
	@Inject @Extension protected CppPointers _cppPointers;
	@Inject @Extension protected CppSpecifiers _cppSpecifiers;

	@Override
	public CharSequence statemachineFields(ExecutionFlow it) {
		StringConcatenation builder = new StringConcatenation();
		// newLineIfNotEmpty ends the line only if the vectors text left content on it, while the
		// plain newLine always adds a blank separator.
		CharSequence _generateVectors = this.generateVectors(it);
		builder.append(_generateVectors);
		builder.newLineIfNotEmpty();
		builder.newLine();
		boolean _isTimed = this._sExecExtensions.isTimed(it);
		// A timed flow gets two fields: a timer pointer built as sharedPtr() + timer namespace +
		// "::" + timer interface + pointerType() + " " + instance + " = {};", and a bool array
		// with one slot per time event.
		if (_isTimed) {
			CharSequence _sharedPtr = this._cppPointers.sharedPtr();
			builder.append(_sharedPtr);
			String _scTimerNS = this._cppNaming.scTimerNS();
			builder.append(_scTimerNS);
			builder.append("::");
			String _timerInterface = this._cppNaming.timerInterface();
			builder.append(_timerInterface);
			CharSequence _pointerType = this._cppPointers.pointerType();
			builder.append(_pointerType);
			builder.append(" ");
			String _timerInstance = this._cppNaming.timerInstance();
			builder.append(_timerInstance);
			builder.append(" = {};");
			builder.newLineIfNotEmpty();
			String _fqName = this._cppTypes.sc_bool().fqName();
			builder.append(_fqName);
			builder.append(" ");
			String _timeEventsInstance = this._cppNaming.timeEventsInstance();
			builder.append(_timeEventsInstance);
			// The array length is written as the name of the time-event count constant, so that
			// constant must be visible in the generated C++.
			builder.append("[");
			String _timeEventsCountConst = this._cppNaming.timeEventsCountConst();
			builder.append(_timeEventsCountConst);
			builder.append("];");
			builder.newLineIfNotEmpty();
		}
		builder.newLine();
		boolean _tracingUsed = this._genmodelEntriesExtension.tracingUsed(this.entry);
		// When the generator entry enables tracing, a trace observer pointer templated on the
		// states enum type is added, value-initialized with {} like the timer.
		if (_tracingUsed) {
			CharSequence _sharedPtr_1 = this._cppPointers.sharedPtr();
			builder.append(_sharedPtr_1);
			String _scTraceNS = this._cppNaming.scTraceNS();
			builder.append(_scTraceNS);
			builder.append("::");
			String _traceObserver = this._cppNaming.traceObserver();
			builder.append(_traceObserver);
			builder.append("<");
			String _statesEnumType = this._cppNaming.statesEnumType(it);
			builder.append(_statesEnumType);
			builder.append(">");
			CharSequence _pointerType_1 = this._cppPointers.pointerType();
			builder.append(_pointerType_1);
			builder.append(" ");
			String _tracingInstance = this._cppNaming.tracingInstance(it);
			builder.append(_tracingInstance);
			builder.append(" = {};");
			builder.newLineIfNotEmpty();
		}
		builder.newLine();
		// The state configuration vector is emitted for every flow; its length is the
		// orthogonal-states constant.
		String _statesEnumType_1 = this._cppNaming.statesEnumType(it);
		builder.append(_statesEnumType_1);
		builder.append(" ");
		builder.append("stateConfVector");
		builder.append("[");
		String _orthogonalStatesConst = this._cppNaming.orthogonalStatesConst();
		builder.append(_orthogonalStatesConst);
		builder.append("];");
		builder.newLineIfNotEmpty();
		builder.newLine();
		boolean _hasHistory = this._sExecExtensions.hasHistory(it);
		// Without history the current line stays empty, so the newLineIfNotEmpty after this block
		// adds nothing and only the following blank line is written.
		if (_hasHistory) {
			String _statesEnumType_2 = this._cppNaming.statesEnumType(it);
			builder.append(_statesEnumType_2);
			builder.append(" ");
			builder.append("historyVector");
			builder.append("[");
			String _historyStatesConst = this._cppNaming.historyStatesConst();
			builder.append(_historyStatesConst);
			builder.append("];");
		}
		builder.newLineIfNotEmpty();
		builder.newLine();
		CharSequence _generateInterfaces = this.generateInterfaces(it);
		builder.append(_generateInterfaces);
		builder.newLineIfNotEmpty();
		builder.newLine();
		CharSequence _generateOCBInterfaces = this.generateOCBInterfaces(it);
		builder.append(_generateOCBInterfaces);
		builder.newLineIfNotEmpty();
		builder.newLine();
		// Each ComplexType among the flow's features becomes an anonymous struct typedef. For a
		// type with two declarations, the output is "typedef struct {", then two tab-indented
		// member lines, then "}" followed directly by the C type name and ";".
		Iterable<ComplexType> _filter = Iterables.<ComplexType>filter(it.getFeatures(), ComplexType.class);
		for (final ComplexType t : _filter) {
			builder.append("typedef struct {");
			builder.newLine();
			EList<Declaration> _features = t.getFeatures();
			for (final Declaration f : _features) {
				builder.append("	");
				CharSequence _structMember = this._statechartTypes.structMember(f);
				// Passing the tab as indentation gives every line of a multi-line member the same
				// indent.
				builder.append(_structMember, "	");
				builder.newLineIfNotEmpty();
			}
			builder.append("}");
			String _cType = this._cppNaming.cType(t);
			builder.append(_cType);
			builder.append(";");
			builder.newLineIfNotEmpty();
		}
		CharSequence _generateProperties = this.generateProperties(it);
		builder.append(_generateProperties);
		builder.newLineIfNotEmpty();
		builder.newLine();
		return builder;
	}

	@Override
	public CharSequence generateProperties(final ExecutionFlow it) {
		StringConcatenation builder = new StringConcatenation();
		// Each property's declaration text comes from IVariableCode, one line per property; with
		// no properties the result is empty.
		Iterable<Property> _properties = this._sExecExtensions.getProperties(it);
		for (final Property p : _properties) {
			CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(p);
			builder.append(_variableDeclarationCode);
			builder.newLineIfNotEmpty();
		}
		return builder;
	}

	@Override
	public CharSequence generateInterfaces(final ExecutionFlow it) {
		StringConcatenation builder = new StringConcatenation();
		Iterable<InterfaceScope> _namedInterfaces = this._sExecExtensions.getNamedInterfaces(it);
		// Interfaces without members are skipped, and the newLineIfNotEmpty that follows then adds
		// nothing for them, so they leave no blank lines.
		for (final InterfaceScope s : _namedInterfaces) {
			boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(s.getMembers());
			boolean _not = (!_isNullOrEmpty);
			if (_not) {
				String _interfaceName = this._cppNaming.interfaceName(s);
				builder.append(_interfaceName);
				builder.append(" ");
				String _instance = this._cppNaming.instance(s);
				builder.append(_instance);
				// The instance is brace-initialized with the owning state machine as its
				// constructor argument.
				builder.append(" {this};");
			}
			builder.newLineIfNotEmpty();
		}
		return builder;
	}

	@Override
	public CharSequence generateOCBInterfaces(final ExecutionFlow it) {
		CharSequence _xifexpression = null;
		boolean _usePlainOperationCallbackPointers = this._genmodelEntriesExtension.usePlainOperationCallbackPointers(this.entry);
		// This override only handles the non-plain callback style; with plain operation callback
		// pointers, the superclass produces the section.
		if (!_usePlainOperationCallbackPointers) {
			StringConcatenation builder = new StringConcatenation();
			Iterable<StatechartScope> _unnamedInterfacesAndInternal = this._sExecExtensions.getUnnamedInterfacesAndInternal(it);
			for (final StatechartScope s : _unnamedInterfacesAndInternal) {
				// A field is declared for a scope only if that scope has operations and static
				// operation callbacks are off. When static callbacks are on, every scope is
				// skipped and the result holds no declarations.
				if ((this._sExecExtensions.hasOperations(s) && (!this._genmodelEntriesExtension.useStaticOPC(this.entry)))) {
					CharSequence _sharedPtr = this._cppPointers.sharedPtr();
					builder.append(_sharedPtr);
					String _interfaceOCBName = this._cppNaming.getInterfaceOCBName(s);
					builder.append(_interfaceOCBName);
					CharSequence _pointerType = this._cppPointers.pointerType();
					builder.append(_pointerType);
					builder.append(" ");
					String _OCB_Instance = this._cppNaming.OCB_Instance(s);
					builder.append(_OCB_Instance);
					builder.append(" ");
					// The pointer's initializer is the null literal, written as an assignment
					// through the specifiers helper.
					CharSequence _assignValue = this._cppSpecifiers.assignValue(this._literals.NULL_LITERAL());
					builder.append(_assignValue);
					builder.append(";");
				}
				builder.newLineIfNotEmpty();
			}
			_xifexpression = builder;
		} else {
			_xifexpression = super.generateOCBInterfaces(it);
		}
		return _xifexpression;
	}
}
