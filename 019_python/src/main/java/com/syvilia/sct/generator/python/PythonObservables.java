package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The observers through which a state machine learns of the out events of the state machines its
 * variables hold: one observer class for each shadow event, which raises the shadow event when the
 * out event it stands for is raised.
 */
public class PythonObservables {

	@Inject @Extension
	private Naming _naming;

	@Inject @Extension
	private SExecExtensions _sExecExtensions;

	@Inject @Extension
	private ShadowEventExtensions _shadowEventExtensions;

	/**
	 * Module-level classes, written before the state machine class; nothing for a flow without
	 * shadow events.
	 */
	public CharSequence observerClass(final ExecutionFlow flow) {
		StringConcatenation _builder = new StringConcatenation();
		// One observer class per shadow event; an empty list leaves the builder empty, so nothing
		// is written before the state machine class.
		for (Event event : _shadowEventExtensions.getShadowEvents(flow)) {
			_builder.append("class ");
			_builder.append(_naming.asObserverClass(event));
			// Observer must be in scope in the generated module; it is defined by the library's rx
			// module.
			_builder.append("(Observer):");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			_builder.append("\"\"\"Raises the shadow event ");
			_builder.append(_naming.identifier(event), "\t");
			_builder.append(" of the state machine when the out event it stands for is raised.");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			_builder.append("\"\"\"");
			_builder.newLine();
			_builder.newLine();
			_builder.append("\t");
			_builder.append("def __init__(self, statemachine):");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.statemachine = statemachine");
			_builder.newLine();
			_builder.newLine();
			_builder.append("\t");
			// Observable.next calls next(value) on each observer; value defaults to None for out
			// events that carry none.
			_builder.append("def next(self, value=None):");
			_builder.newLine();
			_builder.append("\t\t");
			_builder.append("self.statemachine.");
			_builder.append(_naming.raiseFunctionName(event), "\t\t");
			// The value is passed on only if the shadow event has one, since the raise function of
			// an event without a value takes no argument.
			_builder.append(_sExecExtensions.hasValue(event) ? "(value)" : "()");
			_builder.newLineIfNotEmpty();
			// With the line end above, these leave two blank lines after each class, as Python
			// style wants between top-level definitions.
			_builder.newLine();
			_builder.newLine();
		}
		return _builder;
	}
}
