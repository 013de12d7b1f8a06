/*
 * Generates the C++11 header declarations for a state machine's lifecycle functions: enter, exit,
 * an optional run cycle, isActive and isFinal. Function names come from the inherited naming
 * helper, and the bool type comes from the inherited type helper. Most declarations are marked
 * override, and each one is preceded by its own doc comment or followed by a blank line.
 * scBoolCast is overridden to produce no text.
 */
package com.syvilia.sct.generator.cpp11.submodules.lifecycle;

import com.syvilia.sct.generator.cpp.submodules.lifecycle.LifecycleFunctions;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class Cpp11LifecycleFunctions extends LifecycleFunctions {
	/**
	 * Appends the declarations in a fixed order: enter and exit are always emitted, run cycle only
	 * conditionally, then isActive and isFinal. newLineIfNotEmpty ends the declaration line and
	 * the following newLine adds a blank separator line.
	 */
	@Override
	public CharSequence IStatemachineFunctions(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* Functions inherited from StatemachineInterface");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		_builder.append("void ");
		String _enterFctID = this._cppNaming.enterFctID(it);
		_builder.append(_enterFctID, "");
		_builder.append("() override;");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("void ");
		String _exitFctID = this._cppNaming.exitFctID(it);
		_builder.append(_exitFctID, "");
		_builder.append("() override;");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// The run cycle is declared only when it is part of the API. In event-driven mode it gets
		// no override, so the output is "void <name>();" rather than "void <name>() override;".
		boolean _hasRunCycleFunctionAsAPI = this._runCycleMethod.hasRunCycleFunctionAsAPI(it);
		if (_hasRunCycleFunctionAsAPI) {
			_builder.append("void ");
			String _runCycleFctID = this._cppNaming.runCycleFctID(it);
			_builder.append(_runCycleFctID, "");
			_builder.append("()");
			boolean _isEventDriven = this._generatorPredicate.isEventDriven();
			boolean _not = (!_isEventDriven);
			if (_not) {
				_builder.append(" override");
			}
			_builder.append(";");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		_builder.append("/*!");
		_builder.newLine();
		_builder.append(" ");
		_builder.append(
				"* Checks if the state machine is active (until 2.4.1 this method was used for states).");
		_builder.newLine();
		_builder.append(" ");
		_builder.append(
				"* A state machine is active if it has been entered. It is inactive if it has not been entered at all or if it has been exited.");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		// The return type is the fully qualified name of the sc_bool type, so the declaration
		// matches whatever bool type the type helper defines.
		String _fqName = this._cppTypes.sc_bool().fqName();
		_builder.append(_fqName, "");
		_builder.append(" ");
		String _isActiveFctID = this._cppNaming.isActiveFctID(it);
		_builder.append(_isActiveFctID, "");
		_builder.append("() const override;");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		_builder.append("/*!");
		_builder.newLine();
		_builder.append("* Checks if all active states are final. ");
		_builder.newLine();
		_builder.append(
				"* If there are no active states then the state machine is considered being inactive. In this case this method returns false.");
		_builder.newLine();
		_builder.append("*/");
		_builder.newLine();
		String _fqName_1 = this._cppTypes.sc_bool().fqName();
		_builder.append(_fqName_1, "");
		_builder.append(" ");
		String _isFinalFctID = this._cppNaming.isFinalFctID(it);
		_builder.append(_isFinalFctID, "");
		_builder.append("() const override;");
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	/**
	 * Returns an empty sequence, so this subclass contributes no text wherever scBoolCast is used.
	 */
	@Override
	protected CharSequence scBoolCast() {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
}
