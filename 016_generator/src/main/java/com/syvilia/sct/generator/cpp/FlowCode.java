package com.syvilia.sct.generator.cpp;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.TraceStateEntered;
import com.syvilia.sct.model.sexec.TraceStateExited;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The C++ statements of the steps of a flow. Each method of the flow is a method of the state
 * machine's class, each step that the flow calls a method of its own; the state machine's members are
 * reached by their names. The timer service sets and unsets a time event by its number, and a trace
 * observer is told the states that are entered or exited (Tracing).
 */
public class FlowCode extends com.syvilia.sct.generator.c.FlowCode {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected RunCycleMethod _runCycleMethod;

	@Inject
	protected GeneratorEntry entry;

	@Override
	protected String member(String name) {
		// Code runs inside the class, so members need no handle prefix.
		return name;
	}

	/**
	 * The statement; the trace observer is told no variables.
	 */
	@Override
	protected CharSequence _code(Execution it) {
		return _cExpressionsGenerator.statement(it.getStatement());
	}

	@Override
	protected CharSequence _code(Call it) {
		// A step that has a method body is called by that method's name; otherwise by the step's
		// own function name.
		Method method = bodyOf(it.getStep());
		return (method != null ? _cppNaming.functionName(method) : _cppNaming.functionName(it.getStep())) + "();";
	}

	@Override
	protected CharSequence stateChanged(ExecutionFlow flow) {
		if (flow == null || !_superStep.isSuperStepsEnabled(flow)) {
			return "";
		}
		// The leading newline places the assignment on its own line after the statement before it.
		return "\n" + _cppNaming.access(_superStep.stateChangedProperty(flow)) + " = true;";
	}

	/**
	 * The state machine as the timer service holds it.
	 */
	public CharSequence self() {
		// shared_from_this() needs the object to be owned by a std::shared_ptr when this runs, and
		// the class must derive from std::enable_shared_from_this.
		return _genmodelEntriesExtension.useSmartPointers(entry) ? "shared_from_this()" : "this";
	}

	@Override
	protected CharSequence _code(ScheduleTimeEvent it) {
		// Gives e.g. "timerService->setTimer(this, 0, 200, false);"; Java prints the boolean as
		// true or false, which are also C++ literals.
		return _cppNaming.timerInstance() + "->" + _cppNaming.setTimerFctID(null) + "(" + self() + ", " + timeEventId(it.getTimeEvent()) + ", "
				+ _cExpressionsGenerator.code(it.getTimeValue()) + ", " + it.getTimeEvent().isPeriodic() + ");";
	}

	@Override
	protected CharSequence _code(UnscheduleTimeEvent it) {
		return _cppNaming.timerInstance() + "->" + _cppNaming.unsetTimerFctID(null) + "(" + self() + ", " + timeEventId(it.getTimeEvent()) + ");";
	}

	@Override
	public CharSequence timeEventId(TimeEvent it) {
		return String.valueOf(_sExecExtensions.indexOf(it));
	}

	@Override
	protected CharSequence _code(Trace it) {
		String state = null;
		// Each kind of trace is written only when its own option is on; otherwise the trace
		// produces no code.
		if (it instanceof TraceStateEntered && _genmodelEntriesExtension.tracingEnterState(entry)) {
			state = "stateEntered(" + _cppNaming.stateName(((TraceStateEntered) it).getState()) + ")";
		} else if (it instanceof TraceStateExited && _genmodelEntriesExtension.tracingExitState(entry)) {
			state = "stateExited(" + _cppNaming.stateName(((TraceStateExited) it).getState()) + ")";
		}
		if (state == null) {
			return "";
		}
		String observer = _cppNaming.tracingInstance(_sExecExtensions.flow(it));
		// The observer may be unset, so every call is guarded by a null check.
		return "if (" + observer + " != nullptr)\n{\n\t" + observer + "->" + state + ";\n}";
	}

	// ---- the methods

	/**
	 * The methods of the flow that the state machine's API does not declare.
	 */
	public boolean isAPI(Method it) {
		String name = it.getName();
		// Enter and exit always count; the run cycle counts only when the flow has it as an API
		// function.
		return SexecNames.ENTER.equals(name) || SexecNames.EXIT.equals(name)
				|| (SexecNames.RUN_CYCLE.equals(name) && _runCycleMethod.hasRunCycleFunctionAsAPI(_sExecExtensions.flow(it)));
	}

	protected CharSequence signature(Method it, String qualifier) {
		// The qualifier is "" for a declaration and the class prefix for a definition, e.g. "void
		// Light::enter()".
		StringBuilder signature = new StringBuilder(_iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier()));
		signature.append(' ').append(qualifier).append(_cppNaming.functionName(it)).append('(');
		for (Parameter parameter : it.getParameters()) {
			// Only the first parameter is written without a leading comma.
			signature.append(it.getParameters().indexOf(parameter) > 0 ? ", " : "")
					.append(_iCodegenTypeSystemAccess.getTargetLanguageName(parameter.getTypeSpecifier())).append(' ').append(_cppNaming.access(parameter));
		}
		return signature.append(')');
	}

	/**
	 * The declarations of the methods of the flow, except the API, and of the steps it calls.
	 */
	public CharSequence prototypes(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (Method method : Iterables.filter(it.getFeatures(), Method.class)) {
			// Methods that isAPI accepts are left out of these declarations.
			if (!isAPI(method)) {
				_builder.append(signature(method, "") + ";");
				_builder.newLineIfNotEmpty();
			}
		}
		for (Step step : calledSteps(it)) {
			_builder.append("void " + _cppNaming.functionName(step) + "();");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	/**
	 * The definitions of the methods of the flow and of the steps it calls; the class's name qualifies
	 * them. The run cycle's body is wrapped as the state machine runs it (see
	 * {@link com.syvilia.sct.generator.cpp.submodules.lifecycle.LifecycleFunctions#runCycleBody}).
	 */
	public CharSequence definitions(ExecutionFlow it, String qualifier, java.util.function.BiFunction<Method, CharSequence, CharSequence> body) {
		StringConcatenation _builder = new StringConcatenation();
		for (Method method : Iterables.filter(it.getFeatures(), Method.class)) {
			// Unlike prototypes, all methods are defined here, and the body function may wrap each
			// method's code.
			_builder.append(function(signature(method, qualifier), body.apply(method, code(method.getBody()))));
		}
		for (Step step : calledSteps(it)) {
			// Without a comment, the step's function name is used as its comment.
			String comment = step.getComment() == null || step.getComment().isBlank() ? _cppNaming.functionName(step) : step.getComment();
			_builder.append("/* " + comment.replace("*/", "* /") + ". */");
			_builder.newLineIfNotEmpty();
			_builder.append(function("void " + qualifier + _cppNaming.functionName(step) + "()", code(step)));
		}
		return _builder;
	}

	/**
	 * A function's definition: its signature and its body in braces.
	 */
	public CharSequence function(CharSequence signature, CharSequence body) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(signature);
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("\t");
		// The extra indentation applies to every following line of a multi-line body; the tab
		// above indents its first line.
		_builder.append(body, "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		// The blank line separates this definition from the next one.
		_builder.newLine();
		return _builder;
	}
}
