package com.syvilia.sct.generator.cpp11;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.FlowCode;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.generator.cpp11.codemodel.EventQueueImplementation;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Pair;

/**
 * The constructors and the destructor of a state machine's class and the constructors of its named
 * interfaces' classes. The members get their initial values where they are declared; the constructor
 * initializes the flags of the events of its own scopes and lets each named interface know its state
 * machine, then clears the state vectors and time events and runs the flow's initialization. The
 * destructor unsets the time events that are set and frees the queued events (of plain pointers).
 */
public class Cpp11ConstructorProvider implements ISourceFragment {

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppSpecifiers _cppSpecifiers;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected EventQueueImplementation _eventQueueImplementation;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	protected GeneratorEntry entry;

	@Override
	public CharSequence get(ExecutionFlow it, IGenArtifactConfigurations artifactConfigs) {
		StringConcatenation builder = new StringConcatenation();
		builder.append(constructorDefinition(it));
		builder.newLine();
		builder.append(destructorDefinition(it));
		// A named interface without declarations gets no constructor. This is the same test as in
		// initialisationList, so only interfaces that are given `this` there have a constructor
		// here.
		for (StatechartScope iface : _sExecExtensions.getNamedInterfaceScopes(it)) {
			if (!iface.getDeclarations().isEmpty()) {
				builder.newLine();
				builder.append(ifaceConstructorDefintion(it, iface));
			}
		}
		return builder;
	}

	/**
	 * The exception specifier is appended only when there is one; concatenating a null would put
	 * the text "null" into the signature.
	 */
	public CharSequence constructorDefinition(ExecutionFlow it) {
		String module = _cppFileNaming.module(it);
		CharSequence noexcept = _cppSpecifiers.propertyThrowsException(it);
		return definition(module + "::" + module + "()" + (noexcept == null ? "" : noexcept), initialisationList(it), constructorBody(it));
	}

	public CharSequence ifaceConstructorDefintion(ExecutionFlow it, StatechartScope iface) {
		String module = _cppFileNaming.module(it);
		String name = _cppNaming.interfaceName(iface);
		return definition(module + "::" + name + "::" + name + "(" + module + "* " + _cppNaming.parentArgument() + ")" + _cppSpecifiers._noexcept(),
				initialisationList(it, iface), constructorBody(it, iface));
	}

	/**
	 * With an empty list no " :" is written; the destructor passes an empty list to get a bare
	 * signature.
	 */
	protected CharSequence definition(String signature, List<Pair<String, String>> toInit, CharSequence body) {
		StringConcatenation builder = new StringConcatenation();
		builder.append(signature);
		if (!toInit.isEmpty()) {
			builder.append(" :");
			builder.newLineIfNotEmpty();
			builder.append("\t");
			// The "\t" indents every line of the joined initializers, not just the first. For
			// example, a(false) and b(this) become "a(false),\n\tb(this)" under the colon.
			builder.append(generate(toInit), "\t");
		}
		builder.newLineIfNotEmpty();
		builder.append("{");
		builder.newLine();
		builder.append("\t");
		// The body is indented the same way; an empty body still yields the braces.
		builder.append(body, "\t");
		builder.newLineIfNotEmpty();
		builder.append("}");
		builder.newLine();
		return builder;
	}

	/**
	 * The flags of the events of the state machine's own scopes, then the named interfaces.
	 */
	protected List<Pair<String, String>> initialisationList(ExecutionFlow it) {
		List<Pair<String, String>> toInit = new ArrayList<>();
		// Event flags of the unnamed interfaces and the internal scope come first, then the named
		// interfaces' instances.
		for (StatechartScope scope : _sExecExtensions.getUnnamedInterfacesAndInternal(it)) {
			for (Declaration declaration : scope.getDeclarations()) {
				add(toInit, declaration);
			}
		}
		for (Scope iface : _sExecExtensions.getNamedInterfaceScopes(it)) {
			if (!iface.getDeclarations().isEmpty()) {
				// Each named interface gets the state machine through the parent argument of its
				// constructor.
				toInit.add(pair(_cppNaming.instance(iface), "this"));
			}
		}
		return toInit;
	}

	protected List<Pair<String, String>> initialisationList(ExecutionFlow it, StatechartScope iface) {
		List<Pair<String, String>> toInit = new ArrayList<>();
		// The parent member is the only initializer of an interface class.
		toInit.add(pair(_cppNaming.parentMember(), _cppNaming.parentArgument()));
		return toInit;
	}

	/**
	 * A variable is initialized where it is declared.
	 */
	protected Object _add(List<Pair<String, String>> toInit, VariableDefinition it) {
		return null;
	}

	/**
	 * An event is not raised (an out event has a flag with getters only).
	 */
	protected Object _add(List<Pair<String, String>> toInit, Event it) {
		// An out event gets a flag initializer only when out event getters are generated;
		// otherwise nothing is added.
		if (it.getDirection() != Direction.OUT || _generatorPredicate.useOutEventGetters()) {
			return toInit.add(pair(_cppNaming.eventRaisedFlag(it), "false"));
		}
		return null;
	}

	protected Object _add(List<Pair<String, String>> toInit, Declaration it) {
		return null;
	}

	/**
	 * Variables and events are tested before the general declaration case. A null declaration
	 * falls through and throws. Callers ignore the returned value.
	 */
	public Object add(List<Pair<String, String>> toInit, Declaration it) {
		if (it instanceof VariableDefinition) {
			return _add(toInit, (VariableDefinition) it);
		}
		if (it instanceof Event) {
			return _add(toInit, (Event) it);
		}
		if (it != null) {
			return _add(toInit, it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[] { toInit, it }).toString());
	}

	protected Pair<String, String> pair(String member, String value) {
		return Pair.of(member, value);
	}

	/**
	 * The initializers, one a line: <code>member(value)</code>.
	 */
	protected String generate(List<Pair<String, String>> toInit) {
		List<String> initializers = new ArrayList<>();
		for (Pair<String, String> it : toInit) {
			initializers.add(it.getKey() + "(" + it.getValue() + ")");
		}
		// No comma follows the last initializer. An empty list yields an empty string, but
		// definition never calls this with one.
		return String.join(",\n", initializers);
	}

	protected CharSequence constructorBody(ExecutionFlow it) {
		StringConcatenation builder = new StringConcatenation();
		// The state vector is filled with the null state before the initialization sequence runs.
		// The history vector is filled only when the flow has history.
		builder.append(vectorInit(it, _cppNaming.stateVector(), _cppNaming.orthogonalStatesConst()));
		if (_sExecExtensions.hasHistory(it)) {
			builder.append(vectorInit(it, _cppNaming.historyVector(), _cppNaming.historyStatesConst()));
		}
		// Every time event starts out not raised.
		if (_sExecExtensions.isTimed(it)) {
			builder.append("for (sc::integer i = 0; i < " + _cppNaming.timeEventsCountConst() + "; ++i)");
			builder.newLineIfNotEmpty();
			builder.append("{");
			builder.newLine();
			builder.append("\t" + _cppNaming.timeEventsInstance() + "[i] = false;");
			builder.newLineIfNotEmpty();
			builder.append("}");
			builder.newLine();
		}
		// The initialization sequence comes last, so it runs on cleared vectors and time events.
		builder.append(_flowCode.code(it.getInitSequence()));
		return builder;
	}

	protected CharSequence constructorBody(ExecutionFlow it, StatechartScope iface) {
		// An interface constructor does all its work in the initializer list.
		return "";
	}

	protected CharSequence vectorInit(ExecutionFlow it, String vector, String size) {
		StringConcatenation builder = new StringConcatenation();
		builder.append("for (sc::integer i = 0; i < " + size + "; ++i)");
		builder.newLineIfNotEmpty();
		builder.append("{");
		builder.newLine();
		builder.append("\t" + vector + "[i] = " + _cppNaming.nullStateName(it) + ";");
		builder.newLineIfNotEmpty();
		builder.append("}");
		builder.newLine();
		return builder;
	}

	/**
	 * The destructor unsets the time events (the timer service might raise them later) and frees the
	 * queued events.
	 */
	public CharSequence destructorDefinition(ExecutionFlow it) {
		String module = _cppFileNaming.module(it);
		StringConcatenation body = new StringConcatenation();
		if (_sExecExtensions.isTimed(it)) {
			boolean smart = _genmodelEntriesExtension.useSmartPointers(entry);
			// Without a timer service no time event was set, so nothing is unset.
			body.append("if (" + _cppNaming.timerInstance() + " != nullptr)");
			body.newLineIfNotEmpty();
			body.append("{");
			body.newLine();
			body.append("\tfor (sc::integer i = 0; i < " + _cppNaming.timeEventsCountConst() + "; ++i)");
			body.newLineIfNotEmpty();
			body.append("\t{");
			body.newLine();
			// The destructor only has `this`, a raw pointer, so with smart pointers the raw
			// variant of unset is called.
			body.append("\t\t" + _cppNaming.timerInstance() + "->" + (smart ? _cppNaming.unsetTimerRawFctID() : _cppNaming.unsetTimerFctID(it)) + "(this, i);");
			body.newLineIfNotEmpty();
			body.append("\t}");
			body.newLine();
			body.append("}");
			body.newLine();
		}
		// Queued events are freed after the timers are unset.
		body.append(_eventQueueImplementation.deleteEventQueues(it));
		return definition(module + "::~" + module + "()", new ArrayList<>(), body);
	}
}
