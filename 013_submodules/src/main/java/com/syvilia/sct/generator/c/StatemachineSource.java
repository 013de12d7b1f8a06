package com.syvilia.sct.generator.c;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.c.extensions.EventNaming;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.submodules.EventCode;
import com.syvilia.sct.generator.c.submodules.InterfaceFunctionsGenerator;
import com.syvilia.sct.generator.c.submodules.TraceCode;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;.c</code>: the functions of the state machine. Each method of the flow is a function
 * (enter, exit and, for a cycle-based state machine, the run cycle are its API), each step that the flow
 * calls is a static function. The run cycle clears the out events before it reacts and the local and
 * time events after; an event-driven state machine's run cycle goes on with the next queued event until
 * none is left.
 */
public class StatemachineSource implements IContentTemplate {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected EventNaming _eventNaming;

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	@Extension
	protected CExpressionsGenerator _cExpressionsGenerator;

	@Inject
	@Extension
	protected EventCode _eventCode;

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected RunCycleMethod _runCycleMethod;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected InterfaceFunctionsGenerator _interfaceFunctionsGenerator;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	@Extension
	protected CLiterals _cLiterals;

	@Inject
	@Extension
	protected OriginTracing _originTracing;

	@Inject
	@Extension
	protected TraceCode _traceCode;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations artifactConfigs) {
		String source = _naming.c(_naming.module(it));
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("#include <string.h>");
		_builder.newLine();
		_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.h(_naming.module(it)), source) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.append("#include \"" + artifactConfigs.relativeTo(_naming.requiredHeader(it), source) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! \\file Implementation of the state machine '" + it.getName() + "'. */");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// Constants come first, then the prototypes of all static functions, so the definitions
		// below may appear in any order.
		_builder.append(constants(it));
		_builder.append(prototypes(it));
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		if (_eventQueue.requiresEventQueue(it)) {
			_builder.append(_eventCode.eventQueueFunctions(it));
			_builder.newLineIfNotEmpty();
			_builder.newLine();
		}
		_builder.append(initFunction(it));
		_builder.newLineIfNotEmpty();
		for (Method method : Iterables.filter(it.getFeatures(), Method.class)) {
			_builder.append(function(it, method));
			_builder.newLineIfNotEmpty();
		}
		if (_sExecExtensions.isTimed(it)) {
			_builder.append(raiseTimeEventFunction(it));
			_builder.newLineIfNotEmpty();
		}
		_builder.append(isActiveFunction(it));
		_builder.newLineIfNotEmpty();
		_builder.append(isFinalFunction(it));
		_builder.newLineIfNotEmpty();
		_builder.append(isStateActiveFunction(it));
		_builder.newLineIfNotEmpty();
		_builder.append(_interfaceFunctionsGenerator.interfaceFunctions(it));
		_builder.newLineIfNotEmpty();
		_builder.append(_eventCode.internalEventRaisers(it));
		for (Step step : _flowCode.calledSteps(it)) {
			_builder.append(function(step));
			_builder.newLineIfNotEmpty();
		}
		return _builder.toString();
	}

	/**
	 * The constant variables as C constants.
	 */
	protected CharSequence constants(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Scope scope : it.getScopes()) {
			for (VariableDefinition variable : _sExecExtensions.getVariableDefinitions(scope)) {
				if (variable.isConst()) {
					_builder.append("const " + _iCodegenTypeSystemAccess.getTargetLanguageName(variable.getTypeSpecifier()) + " "
							+ _naming.constantName(variable) + " = " + _cExpressionsGenerator.code(variable.getInitialValue()) + ";");
					_builder.newLineIfNotEmpty();
				}
			}
		}
		// The blank line is written only when a constant was written, so a flow without constants
		// adds no empty line.
		if (_builder.length() > 0) {
			_builder.newLine();
		}
		return _builder;
	}

	/**
	 * Enter and exit are always API functions. The run cycle is an API function only when
	 * RunCycleMethod says so. Every other method is static.
	 */
	protected boolean isAPI(Method it) {
		String name = it.getName();
		return SexecNames.ENTER.equals(name) || SexecNames.EXIT.equals(name)
				|| (SexecNames.RUN_CYCLE.equals(name) && _runCycleMethod.hasRunCycleFunctionAsAPI(_sExecExtensions.flow(it)));
	}

	protected CharSequence signature(ExecutionFlow flow, Method it) {
		StringConcatenation _builder = new StringConcatenation();
		// Non-API methods are static and get prototypes in this file; the API ones are declared in
		// the state machine header.
		if (!isAPI(it)) {
			_builder.append("static ");
		}
		_builder.append(_iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier()) + " " + _naming.functionName(it));
		_builder.append("(" + _naming.scHandleDecl(flow));
		for (Parameter parameter : it.getParameters()) {
			_builder.append(", " + _iCodegenTypeSystemAccess.getTargetLanguageName(parameter.getTypeSpecifier()) + " " + _naming.access(parameter));
		}
		_builder.append(")");
		return _builder;
	}

	protected CharSequence signature(Step it) {
		return "static void " + _naming.functionName(it) + "(" + _naming.scHandleDecl(_sExecExtensions.flow(it)) + ")";
	}

	protected CharSequence prototypes(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Method method : Iterables.filter(it.getFeatures(), Method.class)) {
			if (!isAPI(method)) {
				_builder.append(signature(it, method) + ";");
				_builder.newLineIfNotEmpty();
			}
		}
		for (Step step : _flowCode.calledSteps(it)) {
			_builder.append(signature(step) + ";");
			_builder.newLineIfNotEmpty();
		}
		_builder.append(_eventCode.internalEventRaiserPrototypes(it));
		return _builder;
	}

	protected CharSequence function(CharSequence signature, CharSequence body) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(signature);
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		// Every line of the body, not just the first, gets one tab of indentation.
		_builder.append(body, "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		return _builder;
	}

	protected CharSequence function(ExecutionFlow flow, Method it) {
		CharSequence body = _flowCode.code(it.getBody());
		// The run cycle body is wrapped with event clearing and, when events are queued, the
		// dispatch loop. Enter's body starts with a trace call.
		if (SexecNames.RUN_CYCLE.equals(it.getName())) {
			body = runCycleBody(flow, body);
		} else if (SexecNames.ENTER.equals(it.getName())) {
			body = _traceCode.trace("sc_trace_enter", "0", _cLiterals.NULL_LITERAL()) + ";\n" + body;
		}
		String comment = it.getName() + ".";
		if (SexecNames.ENTER.equals(it.getName())) {
			comment = "Activates the state machine.";
		} else if (SexecNames.EXIT.equals(it.getName())) {
			comment = "Deactivates the state machine.";
		} else if (SexecNames.RUN_CYCLE.equals(it.getName())) {
			comment = "Performs a 'run to completion' step.";
		}
		Object origin = _originTracing.origin(it);
		// A react method that stems from a state is described by that state's name, which
		// overrides the default comment.
		if (SexecNames.REACT.equals(it.getName()) && origin instanceof ExecutionState) {
			comment = "The reactions of state " + ((ExecutionState) origin).getName() + ".";
		}
		return "/*! " + comment + " */\n" + function(signature(flow, it), body);
	}

	protected CharSequence function(Step it) {
		String comment = it.getComment() == null || it.getComment().isBlank() ? _naming.functionName(it) : it.getComment();
		return "/* " + comment.replace("*/", "* /") + ". */\n" + function(signature(it), _flowCode.code(it));
	}

	/**
	 * The out events are reset when the cycle begins, the local and time events when it ends; an
	 * event-driven state machine goes on with the next queued event, unless it runs already.
	 */
	protected CharSequence runCycleBody(ExecutionFlow it, CharSequence body) {
		StringConcatenation _builder = new StringConcatenation();
		String handle = _naming.scHandle();
		// The is_executing flag makes a nested call return at once; the outer call's loop then
		// dispatches whatever was queued meanwhile.
		boolean queued = _eventQueue.requiresEventQueue(it);
		if (queued) {
			_builder.append("if (" + handle + "->is_executing == " + _cLiterals.TRUE_LITERAL() + ")");
			_builder.newLineIfNotEmpty();
			_builder.append("{");
			_builder.newLine();
			_builder.append("\treturn;");
			_builder.newLine();
			_builder.append("}");
			_builder.newLine();
			_builder.append(handle + "->is_executing = " + _cLiterals.TRUE_LITERAL() + ";");
			_builder.newLineIfNotEmpty();
		}
		// Out events are cleared once, before the loop, so out events raised while handling
		// several queued events in one call all stay set.
		_builder.append(_eventCode.clearEvents(it, true));
		if (queued) {
			_builder.append("do");
			_builder.newLine();
			_builder.append("{");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(body, "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			// Local and time events are cleared after each pass, so each dispatched event sees
			// only its own.
			_builder.append(_eventCode.clearEvents(it, false), "\t");
			_builder.newLineIfNotEmpty();
			// The loop ends as soon as dispatching the next event returns anything but TRUE.
			_builder.append("} while (" + _eventNaming.dispatchNextEventFctID(it) + "(" + handle + ") == " + _cLiterals.TRUE_LITERAL() + ");");
			_builder.newLineIfNotEmpty();
			// The flag is reset only after the queue is drained, so the state machine can run
			// again.
			_builder.append(handle + "->is_executing = " + _cLiterals.FALSE_LITERAL() + ";");
			_builder.newLineIfNotEmpty();
		} else {
			_builder.append(body);
			_builder.newLineIfNotEmpty();
			_builder.append(_eventCode.clearEvents(it, false));
		}
		return _builder;
	}

	/**
	 * No state is active, no event raised; the variables get their initial values.
	 */
	protected CharSequence initFunction(ExecutionFlow it) {
		String handle = _naming.scHandle();
		StringConcatenation body = new StringConcatenation();
		// The counter is declared once, ahead of any statement, for the vector loops; the state
		// vector loop always uses it.
		body.append("sc_integer i;");
		body.newLine();
		body.append(vectorInit(it, _naming.stateVector(), "MAX_ORTHOGONAL_STATES"));
		if (_sExecExtensions.hasHistory(it)) {
			body.append(vectorInit(it, _naming.historyVector(), "MAX_HISTORY_STATES"));
		}
		// Tracing stays off until the user sets a handler.
		body.append(handle + "->trace_handler = " + _cLiterals.NULL_LITERAL() + ";");
		body.newLineIfNotEmpty();
		for (Property property : Iterables.filter(it.getFeatures(), Property.class)) {
			body.append(_naming.access(property) + " = " + _cExpressionsGenerator.code(property.getInitialValue()) + ";");
			body.newLineIfNotEmpty();
		}
		// Every event flag starts at FALSE. An out event that has an observable also gets that
		// observable initialized.
		for (Event event : _sExecExtensions.getAllEvents(it)) {
			body.append(_naming.access(event) + " = " + _cLiterals.FALSE_LITERAL() + ";");
			body.newLineIfNotEmpty();
			if (_generatorPredicate.needsObservable(event)) {
				body.append("sc_observable" + _eventNaming.eventType(event) + "_init(&(" + _naming.accessObservable(event) + "));");
				body.newLineIfNotEmpty();
			}
		}
		if (_eventQueue.requiresEventQueue(it)) {
			body.append(handle + "->is_executing = " + _cLiterals.FALSE_LITERAL() + ";");
			body.newLineIfNotEmpty();
			body.append(_eventCode.eventQueueInit(it));
		}
		// The flow's init sequence runs last, after all data has its start values.
		body.append(_flowCode.code(it.getInitSequence()));
		return "/*! Initializes the state machine's data. */\n" + function("void " + _naming.initFctID(it) + "(" + _naming.scHandleDecl(it) + ")", body);
	}

	protected CharSequence vectorInit(ExecutionFlow it, String vector, String size) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("for (i = 0; i < " + _naming.define(it, size) + "; ++i)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		// Every slot holds the null state, so the is-active function returns false right after
		// init.
		_builder.append("\t" + _naming.scHandle() + "->" + vector + "[i] = " + _naming.nullStateName(it) + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The id of a time event is the address of its flag in the state machine; the flags follow each
	 * other, so the time event's number is the flag's position.
	 */
	protected CharSequence raiseTimeEventFunction(ExecutionFlow it) {
		String handle = _naming.scHandle();
		// Time event ids are addresses inside the time event scope's instance. Only an evid from
		// its start up to, but not including, start plus sizeof of its type is accepted; any other
		// id is ignored.
		String timeEvents = "(sc_intptr_t) &(" + handle + "->" + _naming.instance(_sExecExtensions.getTimeEventScope(it)) + ")";
		StringConcatenation body = new StringConcatenation();
		body.append("if ((sc_intptr_t) evid >= " + timeEvents);
		body.newLineIfNotEmpty();
		body.append("\t&& (sc_intptr_t) evid < " + timeEvents + " + (sc_intptr_t) sizeof(" + _naming.type(_sExecExtensions.getTimeEventScope(it)) + "))");
		body.newLineIfNotEmpty();
		body.append("{");
		body.newLine();
		// A cycle-based state machine sees the flag at its next run cycle; an event-driven one
		// runs a cycle at once.
		body.append("\t*(sc_boolean*) evid = " + _cLiterals.TRUE_LITERAL() + ";");
		body.newLineIfNotEmpty();
		// The traced number is the pointer difference counted in sc_boolean units, e.g. the third
		// flag gives 2.
		body.append("\t" + _traceCode.trace("sc_trace_time_event_expired", "(sc_boolean*) evid - (sc_boolean*) &(" + handle + "->"
				+ _naming.instance(_sExecExtensions.getTimeEventScope(it)) + ")", _cLiterals.NULL_LITERAL()) + ";");
		body.newLineIfNotEmpty();
		if (_generatorPredicate.isEventDriven()) {
			body.append("\t" + _naming.runCycleFctID(it) + "(" + handle + ");");
			body.newLineIfNotEmpty();
		}
		body.append("}");
		return function("void " + _naming.raiseTimeEventFctID(it) + "(" + _naming.scHandleDecl(it) + ", sc_eventid evid)", body);
	}

	protected CharSequence isActiveFunction(ExecutionFlow it) {
		List<String> slots = new ArrayList<>();
		// One comparison per slot; with no slots the function returns the FALSE literal instead of
		// an empty expression.
		for (int i = 0; i < it.getStateVector().getSize(); i++) {
			slots.add(slot(i) + " != " + _naming.nullStateName(it));
		}
		return function("sc_boolean " + _naming.isActiveFctID(it) + "(const " + _naming.scHandleDecl(it) + ")",
				"return " + (slots.isEmpty() ? _cLiterals.FALSE_LITERAL() : "(sc_boolean) (" + String.join(" || ", slots) + ")") + ";");
	}

	protected String slot(int index) {
		return _naming.scHandle() + "->" + _naming.stateVector() + "[" + index + "]";
	}

	/**
	 * Final if each top region is in one of its final states; never if a top region has none.
	 */
	protected CharSequence isFinalFunction(ExecutionFlow it) {
		List<String> regions = new ArrayList<>();
		for (ExecutionScope region : it.getSubScopes()) {
			List<String> finals = new ArrayList<>();
			for (ExecutionScope state : region.getSubScopes()) {
				// The cast expects every sub-scope of a top region to be an execution state.
				if (((ExecutionState) state).isFinal()) {
					finals.add(slot(region.getStateVector().getOffset()) + " == " + _naming.stateName((ExecutionState) state));
				}
			}
			// A single top region without a final state makes the state machine never final, so
			// the collected regions are dropped.
			if (finals.isEmpty()) {
				regions.clear();
				break;
			}
			regions.add("(" + String.join(" || ", finals) + ")");
		}
		String signature = "sc_boolean " + _naming.isFinalFctID(it) + "(const " + _naming.scHandleDecl(it) + ")";
		if (regions.isEmpty()) {
			// The handle is marked unused, because this body never reads it.
			return function(signature, _flowCode.unusedParam(_naming.scHandle()) + "\nreturn " + _cLiterals.FALSE_LITERAL() + ";");
		}
		return function(signature, "return (sc_boolean) (" + String.join(" && ", regions) + ");");
	}

	/**
	 * A leaf is active if it is in its slot of the state vector; a composite state if one of its
	 * substates is, which follow it in the states enumeration.
	 */
	protected CharSequence isStateActiveFunction(ExecutionFlow it) {
		StringConcatenation body = new StringConcatenation();
		body.append("sc_boolean result = " + _cLiterals.FALSE_LITERAL() + ";");
		body.newLineIfNotEmpty();
		body.append("switch (state)");
		body.newLine();
		body.append("{");
		body.newLine();
		List<ExecutionState> states = it.getStates();
		for (int i = 0; i < states.size(); i++) {
			ExecutionState state = states.get(i);
			String slot = slot(state.getStateVector().getOffset());
			int last = i;
			// The states right after this one that lie below it form its range; a composite state
			// tests its slot against that range. E.g. composite A = 1 with substates B = 2 and C =
			// 3 gives 1 <= slot <= 3.
			while (last + 1 < states.size() && isBelow(states.get(last + 1), state)) {
				last++;
			}
			body.append("\tcase " + _naming.stateName(state) + ":");
			body.newLineIfNotEmpty();
			if (last == i) {
				// A leaf has no following descendants and needs an exact match.
				body.append("\t\tresult = (sc_boolean) (" + slot + " == " + _naming.stateName(state) + ");");
			} else {
				body.append("\t\tresult = (sc_boolean) (" + slot + " >= " + _naming.stateName(state) + " && " + slot + " <= "
						+ _naming.stateName(states.get(last)) + ");");
			}
			body.newLineIfNotEmpty();
			body.append("\t\tbreak;");
			body.newLine();
		}
		// The null state and any value outside the enumeration are reported as not active.
		body.append("\tdefault:");
		body.newLine();
		body.append("\t\tresult = " + _cLiterals.FALSE_LITERAL() + ";");
		body.newLineIfNotEmpty();
		body.append("\t\tbreak;");
		body.newLine();
		body.append("}");
		body.newLine();
		body.append("return result;");
		return function("sc_boolean " + _naming.isStateActiveFctID(it) + "(const " + _naming.scHandleDecl(it) + ", "
				+ _naming.statesEnumType(it) + " state)", body);
	}

	protected boolean isBelow(ExecutionScope scope, ExecutionState state) {
		// The walk starts at the parent, so a state is never below itself; only strict descendants
		// count.
		for (ExecutionScope parent = scope.getSuperScope(); parent != null; parent = parent.getSuperScope()) {
			if (parent == state) {
				return true;
			}
		}
		return false;
	}
}
