package com.syvilia.sct.generator.cpp.submodules.lifecycle;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.FlowCode;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.submodules.EventCode;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The functions of a state machine's life: those of <code>sc::StatemachineInterface</code> (enter, exit,
 * the run cycle of a cycle-based one, isActive, isFinal), <code>isStateActive</code>, those of
 * <code>sc::timer::TimedInterface</code> for a timed one and the setter of the trace observer. The run
 * cycle resets the out events when it begins and the local and time events when it ends; an
 * event-driven state machine with an event queue goes on with the next queued event until none is left,
 * unless it runs already.
 */
public class LifecycleFunctions {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppTypes _cppTypes;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Inject
	@Extension
	protected CppSpecifiers _cppSpecifiers;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected RunCycleMethod _runCycleMethod;

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected EventCode _eventCode;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	protected GeneratorEntry entry;

	/**
	 * Declarations of the sc::StatemachineInterface functions. The run cycle is declared only
	 * where it belongs to the API.
	 */
	public CharSequence IStatemachineFunctions(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("void " + _cppNaming.enterFctID(it) + "();");
		_builder.newLineIfNotEmpty();
		_builder.append("void " + _cppNaming.exitFctID(it) + "();");
		_builder.newLineIfNotEmpty();
		if (_runCycleMethod.hasRunCycleFunctionAsAPI(it)) {
			_builder.append("void " + _cppNaming.runCycleFctID(it) + "();");
			_builder.newLineIfNotEmpty();
		}
		_builder.append(_cppTypes.sc_bool().fqName() + " " + _cppNaming.isActiveFctID(it) + "() const;");
		_builder.newLineIfNotEmpty();
		_builder.append(_cppTypes.sc_bool().fqName() + " " + _cppNaming.isFinalFctID(it) + "() const;");
		_builder.newLineIfNotEmpty();
		return _builder;
	}

	/**
	 * The declarations of the other public functions: isStateActive, those of a timed state machine and
	 * the setter of the trace observer.
	 */
	public CharSequence publicFunctionPrototypes(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/*! Checks if the state is active (a composite state: one of its substates). */");
		_builder.newLine();
		_builder.append(_cppTypes.sc_bool().fqName() + " " + _cppNaming.isStateActiveFctID(it) + "(" + _cppNaming.statesEnumType(it) + " state) const;");
		_builder.newLineIfNotEmpty();
		if (_sExecExtensions.isTimed(it)) {
			_builder.newLine();
			// The timer functions override those of sc::timer::TimedInterface.
			_builder.append("void setTimerService(" + timerServicePointer() + " timerService)" + _cppSpecifiers._override() + ";");
			_builder.newLineIfNotEmpty();
			_builder.append(timerServicePointer() + " getTimerService()" + _cppSpecifiers._override() + ";");
			_builder.newLineIfNotEmpty();
			_builder.append("void " + _cppNaming.raiseTimeEventFctID(it) + "(" + _cppTypes.sc_eventid().fqName() + " event)" + _cppSpecifiers._override() + ";");
			_builder.newLineIfNotEmpty();
			_builder.append(_cppTypes.sc_integer().fqName() + " getNumberOfParallelTimeEvents()" + _cppSpecifiers._override() + ";");
			_builder.newLineIfNotEmpty();
		}
		if (_genmodelEntriesExtension.tracingUsed(entry)) {
			_builder.newLine();
			_builder.append("void setTraceObserver(" + traceObserverPointer(it) + " traceObserver);");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	protected String timerServicePointer() {
		return _cppPointers.sharedPtr() + _cppNaming.scTimerNS() + "::" + _cppNaming.timerInterface() + _cppPointers.pointerType();
	}

	protected String traceObserverPointer(ExecutionFlow it) {
		return _cppPointers.sharedPtr() + _cppNaming.scTraceNS() + "::" + _cppNaming.traceObserver() + "<" + _cppNaming.statesEnumType(it) + ">" + _cppPointers.pointerType();
	}

	/**
	 * What a boolean expression of the functions is cast to its type with.
	 */
	protected CharSequence scBoolCast() {
		// Ends with a space so the parenthesized expression can follow directly.
		return "(" + _cppTypes.sc_bool().fqName() + ") ";
	}

	/**
	 * The body of the run cycle around the body of the flow's run cycle.
	 */
	public CharSequence runCycleBody(ExecutionFlow it, CharSequence body) {
		StringConcatenation _builder = new StringConcatenation();
		boolean queued = _eventQueue.requiresEventQueue(it);
		// Re-entry guard: a run cycle started while one runs returns at once. The running loop
		// then goes on with the queued event.
		if (queued) {
			_builder.append("if (isExecuting)");
			_builder.newLine();
			_builder.append("{");
			_builder.newLine();
			_builder.append("\treturn;");
			_builder.newLine();
			_builder.append("}");
			_builder.newLine();
			_builder.append("isExecuting = true;");
			_builder.newLine();
		}
		// Out events are reset at the start, so they stay readable after a cycle until the next
		// one begins.
		_builder.append(_eventCode.clearEvents(it, true));
		if (queued) {
			_builder.append(_eventCode.eventNextCode(it));
			_builder.append("do");
			_builder.newLine();
			_builder.append("{");
			_builder.newLine();
			_builder.append("\t");
			// Appending with the indent indents every line of a multi-line body.
			_builder.append(body, "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			// Local and time events are cleared after each pass, so an event acts only in the pass
			// it was raised for.
			_builder.append(_eventCode.clearEvents(it, false), "\t");
			_builder.newLineIfNotEmpty();
			// The loop repeats while the next-event expression is true. With EventCode's constant
			// false it runs once.
			_builder.append("} while (" + _eventCode.getNextEventCode(it) + ");");
			_builder.newLineIfNotEmpty();
			_builder.append("isExecuting = false;");
			_builder.newLine();
		} else {
			_builder.append(body);
			_builder.newLineIfNotEmpty();
			_builder.append(_eventCode.clearEvents(it, false));
		}
		return _builder;
	}

	/**
	 * The definitions of isActive, isFinal, isStateActive, of the functions of a timed state machine and
	 * of the setter of the trace observer.
	 */
	public CharSequence lifecycleFunctions(ExecutionFlow it) {
		String qualifier = _cppFileNaming.module(it) + "::";
		String bool = _cppTypes.sc_bool().fqName();
		StringConcatenation _builder = new StringConcatenation();
		List<String> slots = new ArrayList<>();
		// One condition per slot of the state vector: a vector of size 2 gives stateVector[0] and
		// stateVector[1], joined with ||.
		for (int i = 0; i < it.getStateVector().getSize(); i++) {
			slots.add(slot(i) + " != " + _cppNaming.nullStateName(it));
		}
		_builder.append(_flowCode.function(bool + " " + qualifier + _cppNaming.isActiveFctID(it) + "() const",
				"return " + (slots.isEmpty() ? "false" : scBoolCast() + "(" + String.join(" || ", slots) + ")") + ";"));
		_builder.append(_flowCode.function(bool + " " + qualifier + _cppNaming.isFinalFctID(it) + "() const", "return " + isFinal(it) + ";"));
		_builder.append(isStateActiveFunction(it, qualifier));
		if (_sExecExtensions.isTimed(it)) {
			// The number of time events bounds the ids raiseTimeEvent accepts: 3 time events
			// accept 0, 1 and 2.
			int count = _sExecExtensions.getTimeEvents(it).size();
			_builder.append(_flowCode.function("void " + qualifier + "setTimerService(" + timerServicePointer() + " timerService)",
					"this->" + _cppNaming.timerInstance() + " = timerService;"));
			_builder.append(_flowCode.function(timerServicePointer() + " " + qualifier + "getTimerService()", "return " + _cppNaming.timerInstance() + ";"));
			StringConcatenation raise = new StringConcatenation();
			// An id outside the range is ignored, so the time events array is never indexed
			// outside its size.
			raise.append("if (event >= 0 && event < " + count + ")");
			raise.newLineIfNotEmpty();
			raise.append("{");
			raise.newLine();
			raise.append("\t" + _cppNaming.timeEventsInstance() + "[event] = true;");
			raise.newLineIfNotEmpty();
			// An event-driven state machine runs a cycle as soon as a time event is raised. A
			// cycle-based one waits for its next runCycle.
			if (_generatorPredicate.isEventDriven()) {
				raise.append("\t" + _cppNaming.runCycleFctID(it) + "();");
				raise.newLineIfNotEmpty();
			}
			raise.append("}");
			_builder.append(_flowCode.function("void " + qualifier + _cppNaming.raiseTimeEventFctID(it) + "(" + _cppTypes.sc_eventid().fqName() + " event)", raise));
			_builder.append(_flowCode.function(_cppTypes.sc_integer().fqName() + " " + qualifier + "getNumberOfParallelTimeEvents()",
					"return " + _cppNaming.parallelTimeEventsCountConst() + ";"));
		}
		if (_genmodelEntriesExtension.tracingUsed(entry)) {
			_builder.append(_flowCode.function("void " + qualifier + "setTraceObserver(" + traceObserverPointer(it) + " traceObserver)",
					"this->" + _cppNaming.tracingInstance(it) + " = traceObserver;"));
		}
		return _builder;
	}

	protected String slot(int index) {
		return _cppNaming.stateVector() + "[" + index + "]";
	}

	/**
	 * Final if each top region is in one of its final states; never if a top region has none.
	 */
	protected String isFinal(ExecutionFlow it) {
		List<String> regions = new ArrayList<>();
		for (ExecutionScope region : it.getSubScopes()) {
			List<String> finals = new ArrayList<>();
			for (ExecutionScope state : region.getSubScopes()) {
				// Each subscope of a top region is taken to be an ExecutionState; anything else
				// fails the cast.
				if (((ExecutionState) state).isFinal()) {
					// All states of a top region share the region's slot, so its offset is the
					// slot to compare.
					finals.add(slot(region.getStateVector().getOffset()) + " == " + _cppNaming.stateName((ExecutionState) state));
				}
			}
			if (finals.isEmpty()) {
				// One top region without a final state makes the conjunction false, so the
				// remaining regions are not looked at.
				return "false";
			}
			regions.add("(" + String.join(" || ", finals) + ")");
		}
		// No top regions at all also gives false.
		return regions.isEmpty() ? "false" : scBoolCast() + "(" + String.join(" && ", regions) + ")";
	}

	/**
	 * A state is active if it or one of its substates is in its slot of the state vector.
	 */
	protected CharSequence isStateActiveFunction(ExecutionFlow it, String qualifier) {
		StringConcatenation body = new StringConcatenation();
		body.append("switch (state)");
		body.newLine();
		body.append("{");
		body.newLine();
		for (ExecutionState state : it.getStates()) {
			List<String> values = new ArrayList<>();
			String slot = slot(state.getStateVector().getOffset());
			List<ExecutionState> below = _sExecExtensions.subStates(state);
			for (ExecutionState other : it.getStates()) {
				// A slot holds one state of the state's subtree at a time. So the state and its
				// substates at the same offset are enough, and substates in other slots are left
				// out.
				if ((other == state || below.contains(other)) && other.getStateVector().getOffset() == state.getStateVector().getOffset()) {
					values.add(slot + " == " + _cppNaming.stateName(other));
				}
			}
			body.append("\tcase " + _cppNaming.stateName(state) + ":");
			body.newLineIfNotEmpty();
			// The values are never empty, since the state itself always matches.
			body.append("\t\treturn " + scBoolCast() + "(" + String.join(" || ", values) + ");");
			body.newLineIfNotEmpty();
		}
		// Any value that is not a state, such as the null state, is never active.
		body.append("\tdefault:");
		body.newLine();
		body.append("\t\treturn false;");
		body.newLine();
		body.append("}");
		return _flowCode.function(_cppTypes.sc_bool().fqName() + " " + qualifier + _cppNaming.isStateActiveFctID(it) + "(" + _cppNaming.statesEnumType(it) + " state) const", body);
	}
}
