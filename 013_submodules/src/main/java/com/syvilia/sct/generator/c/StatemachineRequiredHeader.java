package com.syvilia.sct.generator.c;

import com.google.inject.Inject;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;Required.h</code>: the functions that the user of the state machine implements, the
 * callbacks of its operations and, for time events, those of the timer service.
 */
public class StatemachineRequiredHeader implements IContentTemplate {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations artifactConfigs) {
		String required = _naming.requiredHeader(it);
		// The guard comes from the header's file name: upper case, dots turned into underscores,
		// and a trailing underscore, e.g. "LightRequired.h" gives "LIGHTREQUIRED_H_".
		String guard = required.toUpperCase().replace('.', '_') + "_";
		String handle = _naming.scHandleDecl(it);
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("#ifndef " + guard);
		_builder.newLineIfNotEmpty();
		_builder.append("#define " + guard);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.h("sc_types"), required) + "\"");
		_builder.newLineIfNotEmpty();
		// The state machine header is needed for the handle type that every prototype here takes.
		_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.h(_naming.module(it)), required) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("extern \"C\" {");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/*! \\file The functions that the user of the state machine '" + it.getName() + "' implements. */");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// The operations of all scopes are collected; each one must be implemented by the user.
		for (Scope scope : it.getScopes()) {
			for (OperationDefinition operation : _sExecExtensions.getOperations(scope)) {
				_builder.append("/*! The operation '" + operation.getName() + "' of the " + _sExecExtensions.scopeDescription(scope) + ". */");
				_builder.newLineIfNotEmpty();
				// The handle always comes first, followed by the operation's parameters in their
				// declared order.
				_builder.append("extern " + _iCodegenTypeSystemAccess.getTargetLanguageName(operation.getTypeSpecifier()) + " "
						+ _naming.asFunction(operation) + "(" + handle);
				for (Parameter parameter : operation.getParameters()) {
					_builder.append(", " + _iCodegenTypeSystemAccess.getTargetLanguageName(parameter.getTypeSpecifier()) + " "
							+ _naming.access(parameter));
				}
				_builder.append(");");
				_builder.newLineIfNotEmpty();
				_builder.newLine();
			}
		}
		// The timer callbacks exist only for a timed state machine. The evid passed to set-timer
		// is the value the timer service hands back to the raise-time-event function.
		if (_sExecExtensions.isTimed(it)) {
			_builder.append("/*!");
			_builder.newLine();
			_builder.append(" * Schedules the time event of the id: the timer service calls " + _naming.raiseTimeEventFctID(it) + " with");
			_builder.newLineIfNotEmpty();
			_builder.append(" * it after time_ms milliseconds, and again after each period if it is periodic, until it is unset.");
			_builder.newLine();
			_builder.append(" */");
			_builder.newLine();
			_builder.append("extern void " + _naming.setTimerFctID(it) + "(" + handle + ", const sc_eventid evid, const sc_integer time_ms, const sc_boolean periodic);");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
			_builder.append("/*! Unschedules the time event of the id. */");
			_builder.newLine();
			_builder.append("extern void " + _naming.unsetTimerFctID(it) + "(" + handle + ", const sc_eventid evid);");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#endif /* " + guard + " */");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}
}
