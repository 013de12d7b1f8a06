/*
 * Produces the C access expressions the FMU generator emits for state machine elements, overriding
 * the base naming so that non-constant variables are reached through the FMI component pointer
 * instead of as globals. The public access method picks an _access overload by runtime type. The
 * variable overload calls back into access for its flow, which lands in the flow overload and
 * yields the fixed component path.
 */
package com.syvilia.sct.fmi.generator.fmu.extensions;

import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;

/**
 * This is the FMI Generators specialization of the access expressions.
 * Differences to regular state machine code are:
 * <ul>
 * <li>interface variables are not global but must be accessed via the fmi context</li>
 * </ul>
 */
public class FMUNaming extends Naming {

	/**
	 * Returns the same fixed name for every flow; the argument is not read.
	 */
	public String fmuMain(ExecutionFlow entry) {
		return "fmumain";
	}

	@Override
	protected CharSequence _access(VariableDefinition element) {
		CharSequence _xblockexpression = null;
		{
			boolean _isConst = element.isConst();
			// Constants are emitted by their constant name alone, with no component or instance
			// prefix.
			if (_isConst) {
				StringConcatenation _builder = new StringConcatenation();
				String _constantName = this.constantName(element);
				_builder.append(_constantName);
				return _builder;
			} else {
				StringConcatenation _builder_1 = new StringConcatenation();
				{
					boolean _needsHandle = this.needsHandle(element);
					if (_needsHandle) {
						// Going through access instead of calling the flow overload directly keeps
						// the dispatch by runtime type; a flow resolves to the fixed path returned
						// by the flow overload.
						CharSequence _access = this.access(this._sExecExtensions.flow(element));
						_builder_1.append(_access);
					}
				}
				_builder_1.append(".");
				{
					// A variable without a scope contributes no instance segment.
					Scope _scope = this._sExecExtensions.scope(element);
					boolean _tripleNotEquals = (_scope != null);
					if (_tripleNotEquals) {
						String _instance = this.instance(this._sExecExtensions.scope(element));
						_builder_1.append(_instance);
					}
				}
				_builder_1.append(".");
				// Example: with both handle and scope, the result reads
				// comp->instances.state_machine, a dot, the scope's instance name, a dot, and the
				// escaped variable name.
				String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(element.getName());
				_builder_1.append(_asEscapedIdentifier);
				_xblockexpression = _builder_1;
			}
		}
		return _xblockexpression;
	}

	@Override
	protected CharSequence _access(ExecutionFlow entry) {
		StringConcatenation _builder = new StringConcatenation();
		// Every flow maps to this one path, so all handle-based variable accesses go through the
		// same state machine member of comp.
		_builder.append("comp->instances.state_machine");
		return _builder;
	}

	/**
	 * Dispatches to the _access variant matching the runtime type of the element.
	 */
	public CharSequence access(EObject element) {
		// The checks run in this order and the first matching type wins, so a type listed earlier
		// takes precedence for an element that matches several.
		if (element instanceof ExecutionFlow) {
			return _access((ExecutionFlow) element);
		}
		if (element instanceof Method) {
			return _access((Method) element);
		}
		if (element instanceof TimeEvent) {
			return _access((TimeEvent) element);
		}
		if (element instanceof EventDefinition) {
			return _access((EventDefinition) element);
		}
		if (element instanceof OperationDefinition) {
			return _access((OperationDefinition) element);
		}
		if (element instanceof VariableDefinition) {
			return _access((VariableDefinition) element);
		}
		if (element instanceof Enumerator) {
			return _access((Enumerator) element);
		}
		if (element instanceof Event) {
			return _access((Event) element);
		}
		if (element instanceof Operation) {
			return _access((Operation) element);
		}
		if (element instanceof Property) {
			return _access((Property) element);
		}
		// Any other non-null element falls back to the generic overload.
		if (element != null) {
			return _access(element);
		}
		// Only a null element reaches this point.
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[] { element }).toString());
	}
}
