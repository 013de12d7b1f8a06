/*
 * Generates C++ definitions of Qt slot methods, one for each incoming event of the execution flow,
 * in the order the extensions return them. Each slot is a parameterless void member of the module
 * class whose body raises the event, and a doc comment naming the event comes before it; with no
 * incoming events the result is empty.
 */
package com.syvilia.sct.generator.cpp.qt.providers;

import com.google.inject.Inject;
import com.syvilia.sct.generator.cpp.qt.QtNaming;

import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

public class SlotCodeProvider implements ISourceFragment {

	@Inject
	@Extension
	protected SExecExtensions sExecExtensions;

	@Inject
	@Extension
	protected QtNaming qtNaming;

	@Override
	public CharSequence get(ExecutionFlow it, IGenArtifactConfigurations context) {
		StringConcatenation _builder = new StringConcatenation();
		List<EventDefinition> _incomingEvents = this.sExecExtensions.getIncomingEvents(it);
		for (final EventDefinition e : _incomingEvents) {
			_builder.append("/*! Slot for in event ");
			Scope _scope = this.sExecExtensions.scope(e);
			// The event's scope is cast to InterfaceScope, so every incoming event must belong to
			// one. The interface name is added as a prefix only when it is set: interface user
			// with event press gives user.press, and an unnamed interface gives press.
			String _name = ((InterfaceScope) _scope).getName();
			boolean _tripleNotEquals = (_name != null);
			if (_tripleNotEquals) {
				Scope _scope_1 = this.sExecExtensions.scope(e);
				String _name_1 = ((InterfaceScope) _scope_1).getName();
				_builder.append(_name_1);
				_builder.append(".");
			}
			String _name_2 = e.getName();
			_builder.append(_name_2);
			_builder.append(" */");
			_builder.newLineIfNotEmpty();
			_builder.append("void ");
			String _module = this.qtNaming.module(it);
			_builder.append(_module);
			_builder.append("::");
			String _signalSlotName = this.qtNaming.signalSlotName(e);
			_builder.append(_signalSlotName);
			_builder.append("(){");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			CharSequence _raise = this.qtNaming.raise(e);
			// Passing the tab as indentation makes StringConcatenation indent every line of a
			// multi-line raise expression, not only the first.
			_builder.append(_raise, "\t");
			_builder.append(";");
			_builder.newLineIfNotEmpty();
			_builder.append("}");
			_builder.newLine();
			_builder.newLine();
		}
		return _builder;
	}

}
