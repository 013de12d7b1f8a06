package com.syvilia.sct.generator.c;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.c.codepattern.ScopeTypeDeclarationCode;
import com.syvilia.sct.generator.c.extensions.ExpressionsChecker;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.submodules.EventCode;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Set;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;.h</code>: the state machine's type, its states and the functions that use it (see
 * {@link Naming}).
 */
public class StatemachineHeader implements IContentTemplate {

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
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected ScopeTypeDeclarationCode _scopeTypeDeclarationCode;

	@Inject
	@Extension
	protected EventCode _eventCode;

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected ExpressionsChecker _expressionsChecker;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	protected Set<IncludeProvider> includeProviders;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations artifactConfigs) {
		// The guard is the module name in upper case plus "_H_", e.g. module "light" gives
		// "LIGHT_H_".
		String guard = _naming.module(it).toUpperCase() + "_H_";
		String handle = _naming.scHandleDecl(it);
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("#ifndef " + guard);
		_builder.newLineIfNotEmpty();
		_builder.append("#define " + guard);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// The includes stand before the extern "C" block, so the included headers keep their own
		// linkage declarations.
		_builder.append(includes(it, artifactConfigs));
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("extern \"C\" {");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/*! \\file Header of the state machine '" + it.getName() + "'. */");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! The number of states. */");
		_builder.newLine();
		// The states enumeration puts the null state last, so its value equals this count, e.g.
		// three states take 0 to 2 and the null state is 3.
		_builder.append("#define " + _naming.define(it, "STATE_COUNT") + " " + it.getStates().size());
		_builder.newLineIfNotEmpty();
		_builder.append("/*! The number of states that are active at once at most: the size of the state configuration vector. */");
		_builder.newLine();
		_builder.append("#define " + _naming.define(it, "MAX_ORTHOGONAL_STATES") + " " + it.getStateVector().getSize());
		_builder.newLineIfNotEmpty();
		// The history define and the history vector member exist only together; both are guarded
		// by the same hasHistory test, because the member's size is the define.
		if (_sExecExtensions.hasHistory(it)) {
			_builder.append("/*! The number of regions whose last state is kept: the size of the history vector. */");
			_builder.newLine();
			_builder.append("#define " + _naming.define(it, "MAX_HISTORY_STATES") + " " + it.getHistoryVector().getSize());
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		_builder.append("/*! The states of the state machine; " + _naming.nullStateName(it) + " stands for none. */");
		_builder.newLineIfNotEmpty();
		_builder.append("typedef enum");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		// The enumeration follows the order of getStates(); the source's is-state-active function
		// compares ranges of these values, so substates must follow their composite state here.
		for (ExecutionState state : it.getStates()) {
			_builder.append("\t" + _naming.stateName(state) + ",");
			_builder.newLineIfNotEmpty();
		}
		// The null state closes the enumeration, so it has no trailing comma.
		_builder.append("\t" + _naming.nullStateName(it));
		_builder.newLineIfNotEmpty();
		_builder.append("} " + _naming.statesEnumType(it) + ";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// A scope whose declaration is empty gets neither a type nor a struct member; the member
		// loop below applies the same length test, so the two must stay in step.
		for (Scope scope : it.getScopes()) {
			CharSequence declaration = _scopeTypeDeclarationCode.scopeTypeDecl(scope);
			if (declaration.length() > 0) {
				_builder.append(declaration);
				_builder.newLineIfNotEmpty();
				_builder.newLine();
			}
		}
		if (_eventQueue.requiresEventQueue(it)) {
			_builder.append(_eventCode.eventQueueTypes(it));
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		_builder.append("/*! The state machine '" + it.getName() + "': its state, the data of its scopes and its trace handler, if any. */");
		_builder.newLineIfNotEmpty();
		_builder.append("typedef struct");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		// One slot per state that can be active at once; the source's init function fills every
		// slot with the null state.
		_builder.append("\t" + _naming.statesEnumType(it) + " " + _naming.stateVector() + "[" + _naming.define(it, "MAX_ORTHOGONAL_STATES") + "];");
		_builder.newLineIfNotEmpty();
		if (_sExecExtensions.hasHistory(it)) {
			_builder.append("\t" + _naming.statesEnumType(it) + " " + _naming.historyVector() + "[" + _naming.define(it, "MAX_HISTORY_STATES") + "];");
			_builder.newLineIfNotEmpty();
		}
		// The flow's own properties become members under their plain names, next to the scope
		// instances.
		for (Property property : Iterables.filter(it.getFeatures(), Property.class)) {
			_builder.append("\t" + _iCodegenTypeSystemAccess.getTargetLanguageName(property.getTypeSpecifier()) + " " + property.getName() + ";");
			_builder.newLineIfNotEmpty();
		}
		for (Scope scope : it.getScopes()) {
			if (_scopeTypeDeclarationCode.scopeTypeDecl(scope).length() > 0) {
				_builder.append("\t" + _naming.type(scope) + " " + _naming.instance(scope) + ";");
				_builder.newLineIfNotEmpty();
			}
		}
		// The trace handler member is always declared; the init function sets it to NULL.
		_builder.append("\tsc_trace_handler* trace_handler;");
		_builder.newLine();
		// The is_executing flag and the queue members exist only with an event queue; the source's
		// run cycle and init function test the same condition before using them.
		if (_eventQueue.requiresEventQueue(it)) {
			_builder.append("\tsc_boolean is_executing;");
			_builder.newLine();
			_builder.append("\t");
			// The indentation argument also indents every following line of the multi-line member
			// code.
			_builder.append(_eventCode.eventQueueMembers(it), "\t");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("} " + _naming.type(it) + ";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! Initializes the state machine's data; to be called before any other of its functions. */");
		_builder.newLine();
		_builder.append("extern void " + _naming.initFctID(it) + "(" + handle + ");");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! Activates the state machine: it enters its initial states. */");
		_builder.newLine();
		_builder.append("extern void " + _naming.enterFctID(it) + "(" + handle + ");");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! Deactivates the state machine: it exits its active states. */");
		_builder.newLine();
		_builder.append("extern void " + _naming.exitFctID(it) + "(" + handle + ");");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// An event-driven state machine gets no run cycle prototype here; its raised events run
		// it.
		if (!_generatorPredicate.isEventDriven()) {
			_builder.append("/*! Performs a run to completion step: the state machine reacts to the events raised since the last one. */");
			_builder.newLine();
			_builder.append("extern void " + _naming.runCycleFctID(it) + "(" + handle + ");");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		// The timer service calls this with the id it got from the set-timer callback of the
		// required header.
		if (_sExecExtensions.isTimed(it)) {
			_builder.append("/*! Raises the time event of the id when it is due; the timer service calls it. */");
			_builder.newLine();
			_builder.append("extern void " + _naming.raiseTimeEventFctID(it) + "(" + handle + ", sc_eventid evid);");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		// Each interface prototype ends with a blank line, so no newline is appended here.
		_builder.append(interfacePrototypes(it));
		_builder.append("/*! Whether a state of the state machine is active. */");
		_builder.newLine();
		// The query functions take a const handle; they only read the state vector.
		_builder.append("extern sc_boolean " + _naming.isActiveFctID(it) + "(const " + handle + ");");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! Whether the state machine is final: each of its top regions is in a final state. */");
		_builder.newLine();
		_builder.append("extern sc_boolean " + _naming.isFinalFctID(it) + "(const " + handle + ");");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! Whether the state is active. */");
		_builder.newLine();
		_builder.append("extern sc_boolean " + _naming.isStateActiveFctID(it) + "(const " + handle + ", " + _naming.statesEnumType(it) + " state);");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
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

	/**
	 * sc_types.h, sc_tracing.h, sc_rxc.h where out events are observables, and the includes of the
	 * include providers.
	 */
	public CharSequence includes(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		// The state machine header's path is the base against which each include path is made
		// relative.
		String header = _naming.h(_naming.module(it));
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.h("sc_types"), header) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.h("sc_tracing"), header) + "\"");
		_builder.newLineIfNotEmpty();
		if (_generatorPredicate.useOutEventObservables()) {
			_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.h("sc_rxc"), header) + "\"");
			_builder.newLineIfNotEmpty();
		}
		// Each provider's strings are appended as they are, one per line, in the iteration order
		// of the injected set; they must already be complete directives.
		for (IncludeProvider provider : includeProviders) {
			for (CharSequence include : provider.getIncludes(it, artifactConfigs)) {
				_builder.append(include);
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * The functions of the interfaces, as the source defines them (see
	 * {@link com.syvilia.sct.generator.c.submodules.InterfaceFunctionsGenerator}).
	 */
	protected CharSequence interfacePrototypes(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (InterfaceScope scope : _sExecExtensions.getInterfaceScopes(it)) {
			for (EventDefinition event : _sExecExtensions.getIncomingEvents(scope)) {
				_builder.append("/*! Raises the in event '" + event.getName() + "'. */");
				_builder.newLineIfNotEmpty();
				_builder.append("extern " + _eventCode.raiserSignature(it, event) + ";");
				_builder.newLineIfNotEmpty();
				_builder.newLine();
			}
			for (EventDefinition event : _sExecExtensions.getOutgoingEvents(scope)) {
				// Observable getters and flag getters are chosen independently, so an out event
				// may get both, either or none.
				if (_generatorPredicate.useOutEventObservables()) {
					_builder.append("/*! The observable of the out event '" + event.getName() + "'. */");
					_builder.newLineIfNotEmpty();
					_builder.append("extern " + _eventCode.outgoingEventObservableGetterSignature(it, event) + ";");
					_builder.newLineIfNotEmpty();
					_builder.newLine();
				}
				if (_generatorPredicate.useOutEventGetters()) {
					_builder.append("/*! Whether the out event '" + event.getName() + "' was raised in the last cycle. */");
					_builder.newLineIfNotEmpty();
					_builder.append("extern " + _eventCode.outgoingEventGetterSignature(it, event) + ";");
					_builder.newLineIfNotEmpty();
					_builder.newLine();
					// A value getter is declared only with the flag getters; the observable
					// carries no separate value getter here.
					if (_sExecExtensions.hasValue(event)) {
						_builder.append("/*! The value of the out event '" + event.getName() + "'. */");
						_builder.newLineIfNotEmpty();
						_builder.append("extern " + _eventCode.outgoingEventValueGetterSignature(it, event) + ";");
						_builder.newLineIfNotEmpty();
						_builder.newLine();
					}
				}
			}
			for (VariableDefinition variable : _sExecExtensions.getVariableDefinitions(scope)) {
				String type = _iCodegenTypeSystemAccess.getTargetLanguageName(variable.getTypeSpecifier());
				_builder.append("/*! The value of the variable '" + variable.getName() + "'. */");
				_builder.newLineIfNotEmpty();
				// Variables that are constant strings get a const return type.
				_builder.append("extern " + (_expressionsChecker.isConstString(variable) ? "const " : "") + type + " "
						+ _naming.asGetter(variable) + "(const " + _naming.scHandleDecl(it) + ");");
				_builder.newLineIfNotEmpty();
				_builder.newLine();
				// Read-only and constant variables get no setter; the source emits the constants
				// as C constants.
				if (!variable.isReadonly() && !variable.isConst()) {
					_builder.append("/*! Sets the value of the variable '" + variable.getName() + "'. */");
					_builder.newLineIfNotEmpty();
					_builder.append("extern void " + _naming.asSetter(variable) + "(" + _naming.scHandleDecl(it) + ", " + type + " value);");
					_builder.newLineIfNotEmpty();
					_builder.newLine();
				}
			}
		}
		return _builder;
	}
}
