package com.syvilia.sct.generator.typescript;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.core.artifacts.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.SexecPackage;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * <code>&lt;Name&gt;Statemachine.ts</code>: the state machine's class, which implements
 * <code>IStatemachine</code>, the enumeration of its states and the classes of its scopes (see
 * {@link Naming}), each with its variables, its events (a flag and a value; raising sets them, a cycle
 * clears them) and the callback of its operations, which the user sets. The class has a method for each
 * method of the flow and each step and check that they use; its time events are timers that trigger
 * events of its event queue, which is part of the module. The flow's trace steps are left out.
 */
public class TypescriptStatemachine implements IContentTemplate<ExecutionFlow> {

	@Inject
	@Extension
	protected Naming _naming;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected FlowCode _flowCode;

	@Inject
	@Extension
	protected TypescriptExpressionsGenerator _typescriptExpressionsGenerator;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	protected EventQueue eventQueue;

	@Inject
	protected GenmodelEntries _genmodelEntries;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations artifacts) {
		// TypeScript state machines are not traced
		for (Trace trace : EcoreUtil2.eAllOfType(it, Trace.class)) {
			// Removes each trace from the flow itself, before any code is written, so no method or
			// step below contains one; the flow passed in stays changed.
			EcoreUtil.remove(trace);
		}
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append(imports(it, artifacts));
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append(stateEnum(it));
		_builder.newLine();
		for (StatechartScope scope : statechartScopes(it)) {
			_builder.append(scopeClass(it, scope));
			_builder.newLine();
		}
		_builder.append(statemachineClass(it));
		return _builder.toString();
	}

	protected CharSequence imports(ExecutionFlow it, IGenArtifactConfigurations artifacts) {
		// The event queue's classes are written into every module, so each state machine module
		// has its own Event and EventQueue.
		return "import { IStatemachine } from './" + IStatemachine.FILE_NAME.replace(".ts", "") + "';\n\n" + eventQueue.content(it, null, artifacts);
	}

	protected Iterable<StatechartScope> statechartScopes(ExecutionFlow it) {
		// Only statechart scopes get a class and a member; other scopes are left out.
		return Iterables.filter(it.getScopes(), StatechartScope.class);
	}

	protected CharSequence stateEnum(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("export enum State {");
		_builder.newLine();
		for (ExecutionState state : it.getStates()) {
			_builder.append("\t" + _naming.asEscapedIdentifier(_naming.stateName(state)) + ",");
			_builder.newLineIfNotEmpty();
		}
		// NullState comes last, without a comma, so its number is the count of states: with states
		// A and B, A is 0, B is 1 and NullState is 2.
		_builder.append("\t" + _naming.getNullStateName());
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	protected String type(EObject it) {
		if (it instanceof com.syvilia.base.types.TypedDeclaration) {
			return _iCodegenTypeSystemAccess.getTargetLanguageName(((com.syvilia.base.types.TypedDeclaration) it).getTypeSpecifier());
		}
		// An untyped element is "any", whose default value is null.
		return "any";
	}

	/**
	 * The value of the type that a member holds at first.
	 */
	protected String defaultValue(String type) {
		// Every other type, "any" included, starts as null.
		switch (type) {
		case "number":
			return "0";
		case "boolean":
			return "false";
		case "string":
			return "\"\"";
		default:
			return "null";
		}
	}

	protected String callbackName(Scope it) {
		return _naming.getInterfaceImplName(it) + "OperationCallback";
	}

	/**
	 * The class of a scope, with the interface of the callback of its operations before it.
	 */
	protected CharSequence scopeClass(ExecutionFlow flow, StatechartScope it) {
		StringConcatenation _builder = new StringConcatenation();
		// The callback interface and its setter are only written for a scope that has operations.
		if (_sExecExtensions.hasOperations(it)) {
			_builder.append("export interface " + callbackName(it) + " {");
			_builder.newLineIfNotEmpty();
			for (OperationDefinition operation : _sExecExtensions.getOperations(it)) {
				_builder.append("\t" + _naming.asEscapedIdentifier(operation.getName()) + "(" + parameters(operation.getParameters()) + "): " + type(operation) + ";");
				_builder.newLineIfNotEmpty();
			}
			_builder.append("}");
			_builder.newLine();
			_builder.newLine();
		}
		_builder.append("export class " + _naming.getInterfaceImplName(it) + " {");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		// Appending with "\t" indents every line of the members, not only the first.
		_builder.append(scopeMembers(flow, it), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	protected String parameters(List<Parameter> it) {
		List<String> parameters = new ArrayList<>();
		for (Parameter parameter : it) {
			parameters.add(_naming.asEscapedIdentifier(parameter.getName()) + ": " + _iCodegenTypeSystemAccess.getTargetLanguageName(parameter.getTypeSpecifier()));
		}
		return String.join(", ", parameters);
	}

	protected CharSequence scopeMembers(ExecutionFlow flow, StatechartScope it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(constructor(flow));
		for (VariableDefinition variable : _sExecExtensions.getVariableDefinitions(it)) {
			String type = type(variable);
			if (variable.isConst()) {
				// A constant becomes a static readonly field; without an initial value it gets its
				// type's default value.
				_builder.append("static readonly " + _naming.identifier(variable) + ": " + type + " = "
						+ (variable.getInitialValue() == null ? defaultValue(type) : _typescriptExpressionsGenerator.code(variable.getInitialValue())) + ";");
			} else {
				// A variable's field starts at its type's default value.
				_builder.append(_naming.identifier(variable) + ": " + type + " = " + defaultValue(type) + ";");
			}
			_builder.newLineIfNotEmpty();
		}
		List<String> clearEvents = new ArrayList<>();
		List<String> clearOutEvents = new ArrayList<>();
		for (EventDefinition event : _sExecExtensions.getEventDefinitions(it)) {
			// Out events are cleared by clearOutEvents; all other events by clearEvents.
			_builder.append(eventMembers(flow, event, event.getDirection() == Direction.OUT ? clearOutEvents : clearEvents));
		}
		if (_sExecExtensions.hasOperations(it)) {
			// The callback stays null until the user sets it.
			_builder.append("operationCallback: " + callbackName(it) + " = null;");
			_builder.newLineIfNotEmpty();
			_builder.newLine();
			_builder.append("set" + callbackName(it) + "(operationCallback: " + callbackName(it) + "): void {");
			_builder.newLineIfNotEmpty();
			_builder.append("\tthis.operationCallback = operationCallback;");
			_builder.newLine();
			_builder.append("}");
			_builder.newLine();
		}
		_builder.newLine();
		// With no events, both clear methods get an empty body.
		_builder.append(method("clearEvents(): void", String.join("\n", clearEvents)));
		_builder.newLine();
		_builder.append(method("clearOutEvents(): void", String.join("\n", clearOutEvents)));
		return _builder;
	}

	/**
	 * What the class of a scope is constructed with: nothing here.
	 */
	protected CharSequence constructor(ExecutionFlow flow) {
		return "";
	}

	/**
	 * The flag of the event, its value and the method that raises it; an out event's flag is read with
	 * <code>isRaised&lt;Name&gt;()</code>. The statements that clear the flag go to <code>clear</code>.
	 */
	protected CharSequence eventMembers(ExecutionFlow flow, EventDefinition it, List<String> clear) {
		String name = _naming.identifier(it);
		// The raiser uses the unescaped name: an event "delete" has the flag "delete_" but the
		// raiser "raiseDelete". The handler service's raise relies on this form.
		String upper = StringExtensions.toFirstUpper(it.getName());
		boolean hasValue = _sExecExtensions.hasValue(it);
		String valueType = type(it);
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(name + ": boolean = false;");
		_builder.newLineIfNotEmpty();
		if (hasValue) {
			_builder.append(_naming.getValueIdentifier(it) + ": " + valueType + " = " + defaultValue(valueType) + ";");
			_builder.newLineIfNotEmpty();
		}
		_builder.newLine();
		_builder.append(method("raise" + upper + "(" + (hasValue ? "value: " + valueType : "") + "): void", raiseBody(flow, it)));
		if (it.getDirection() == Direction.OUT) {
			_builder.newLine();
			_builder.append(method("isRaised" + upper + "(): boolean", "return this." + name + ";"));
			if (hasValue) {
				_builder.newLine();
				_builder.append(method("get" + upper + "Value(): " + valueType, "return this." + _naming.getValueIdentifier(it) + ";"));
			}
		}
		_builder.newLine();
		// Only the flag is cleared; the value keeps what was last raised.
		clear.add("this." + name + " = false;");
		return _builder;
	}

	protected CharSequence raiseBody(ExecutionFlow flow, EventDefinition it) {
		// The value is stored before the flag is set.
		return (_sExecExtensions.hasValue(it) ? "this." + _naming.getValueIdentifier(it) + " = value;\n" : "") + "this." + _naming.identifier(it) + " = true;";
	}

	protected CharSequence method(String signature, CharSequence body) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(signature + " {");
		_builder.newLineIfNotEmpty();
		// An empty body gives "signature {" followed directly by "}".
		if (body.length() > 0) {
			_builder.append("\t");
			_builder.append(body, "\t");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	protected String className(ExecutionFlow it) {
		return _naming.statemachineClassName(it);
	}

	protected CharSequence classHead(ExecutionFlow it) {
		return "export class " + className(it) + " implements IStatemachine {";
	}

	/**
	 * The state machine's class: its scopes, state vectors, timers and event queue, its API, the methods
	 * of its flow.
	 */
	protected CharSequence statemachineClass(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(classHead(it));
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(statemachineMembers(it), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}

	protected CharSequence statemachineMembers(ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		for (StatechartScope scope : statechartScopes(it)) {
			_builder.append(_naming.getInterfaceName(scope) + ": " + _naming.getInterfaceImplName(scope) + " = new " + _naming.getInterfaceImplName(scope) + "(" + scopeArguments() + ");");
			_builder.newLineIfNotEmpty();
		}
		// Every slot starts as NullState: size 2 gives [State.NullState, State.NullState].
		_builder.append("stateVector: State[] = " + vector(it.getStateVector().getSize()) + ";");
		_builder.newLineIfNotEmpty();
		// A flow without a history vector gets an empty array.
		_builder.append("historyVector: State[] = " + vector(it.getHistoryVector() == null ? 0 : it.getHistoryVector().getSize()) + ";");
		_builder.newLineIfNotEmpty();
		_builder.append("nextStateIndex: number = 0;");
		_builder.newLine();
		_builder.append("timeEvents: any[] = [];");
		_builder.newLine();
		_builder.append("eventQueue: EventQueue = new EventQueue();");
		_builder.newLine();
		_builder.newLine();
		_builder.append(method(constructorSignature(it), constructorBody(it)));
		for (StatechartScope scope : statechartScopes(it)) {
			_builder.newLine();
			_builder.append(method("get" + _naming.getInterfaceImplName(scope) + "(): " + _naming.getInterfaceImplName(scope), "return this." + _naming.getInterfaceName(scope) + ";"));
		}
		_builder.newLine();
		List<String> clearEvents = new ArrayList<>();
		List<String> clearOutEvents = new ArrayList<>();
		for (StatechartScope scope : statechartScopes(it)) {
			clearEvents.add("this." + _naming.getInterfaceName(scope) + ".clearEvents();");
			clearOutEvents.add("this." + _naming.getInterfaceName(scope) + ".clearOutEvents();");
		}
		// clearInEvents calls each scope's clearEvents, which clears every event of the scope
		// except its out events.
		_builder.append(method("clearInEvents(): void", String.join("\n", clearEvents)));
		_builder.newLine();
		_builder.append(method("clearOutEvents(): void", String.join("\n", clearOutEvents)));
		_builder.newLine();
		List<String> slots = new ArrayList<>();
		for (int i = 0; i < it.getStateVector().getSize(); i++) {
			slots.add("this.stateVector[" + i + "] !== State." + _naming.getNullStateName());
		}
		// With size 2: "this.stateVector[0] !== State.NullState || this.stateVector[1] !==
		// State.NullState". An empty vector is never active.
		_builder.append(method("isActive(): boolean", "return " + (slots.isEmpty() ? "false" : String.join(" || ", slots)) + ";"));
		_builder.newLine();
		_builder.append(method("isFinal(): boolean", "return " + isFinal(it) + ";"));
		_builder.newLine();
		_builder.append(isStateActive(it));
		for (Method method : Iterables.filter(it.getFeatures(), Method.class)) {
			// The flow's method of this name is not generated; clearInEvents above clears the
			// scopes' events.
			if (!SexecNames.CLEAR_IN_EVENTS.equals(method.getName())) {
				_builder.newLine();
				CharSequence body = _flowCode.code(method.getBody());
				if (SexecNames.RUN_CYCLE.equals(method.getName())) {
					// runCycle clears out events first, so the out events of one cycle stay
					// readable until the next cycle starts.
					body = "this.clearOutEvents();\n" + body;
				}
				_builder.append(method(_naming.methodName(method) + "(" + parameters(method.getParameters()) + "): " + type(method), body));
			}
		}
		for (Step step : calledSteps(it)) {
			_builder.newLine();
			_builder.append(_flowCode.stepComment(step));
			// Each step has a method of its own, with its step comment above it.
			_builder.append(method(_naming.functionName(step) + "(): void", _flowCode.code(step)));
		}
		for (Check check : checks(it)) {
			_builder.newLine();
			_builder.append(method(_naming.functionName(check) + "(): boolean", "return " + _flowCode.code(check) + ";"));
		}
		return _builder;
	}

	/**
	 * What the classes of the scopes are constructed with.
	 */
	protected String scopeArguments() {
		return "";
	}

	protected String constructorSignature(ExecutionFlow it) {
		return "constructor()";
	}

	/**
	 * The flow's initialization.
	 */
	protected CharSequence constructorBody(ExecutionFlow it) {
		// NgStatemachine puts its registration before this code.
		return _flowCode.code(it.getInitSequence());
	}

	protected String vector(int size) {
		List<String> slots = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			slots.add("State." + _naming.getNullStateName());
		}
		return "[" + String.join(", ", slots) + "]";
	}

	/**
	 * Final if each top region is in one of its final states; never if a top region has none.
	 */
	protected String isFinal(ExecutionFlow it) {
		List<String> regions = new ArrayList<>();
		for (ExecutionScope region : it.getSubScopes()) {
			List<String> finals = new ArrayList<>();
			for (ExecutionScope state : region.getSubScopes()) {
				// Each sub-scope of a region is taken to be an ExecutionState.
				if (((ExecutionState) state).isFinal()) {
					finals.add("this.stateVector[" + region.getStateVector().getOffset() + "] === State." + _naming.asEscapedIdentifier(_naming.stateName((ExecutionState) state)));
				}
			}
			if (finals.isEmpty()) {
				// One top region without a final state makes the whole result "false".
				return "false";
			}
			regions.add("(" + String.join(" || ", finals) + ")");
		}
		// Regions r1 at offset 0 with final F1 and r2 at offset 1 with final F2 give
		// "(this.stateVector[0] === State.F1) && (this.stateVector[1] === State.F2)". A flow
		// without regions is never final.
		return regions.isEmpty() ? "false" : String.join(" && ", regions);
	}

	/**
	 * A state is active if it or one of its substates is in its slot of the state vector.
	 */
	protected CharSequence isStateActive(ExecutionFlow it) {
		StringConcatenation body = new StringConcatenation();
		body.append("switch (state) {");
		body.newLine();
		for (ExecutionState state : it.getStates()) {
			List<String> values = new ArrayList<>();
			String slot = "this.stateVector[" + state.getStateVector().getOffset() + "]";
			List<ExecutionState> subStates = _sExecExtensions.subStates(state);
			for (ExecutionState other : it.getStates()) {
				// Only states in the same slot count. With A and its substate A1 at offset 0, case
				// A returns "this.stateVector[0] === State.A || this.stateVector[0] === State.A1".
				// The state itself always matches, so the list is never empty.
				if ((other == state || subStates.contains(other)) && other.getStateVector().getOffset() == state.getStateVector().getOffset()) {
					values.add(slot + " === State." + _naming.asEscapedIdentifier(_naming.stateName(other)));
				}
			}
			body.append("\tcase State." + _naming.asEscapedIdentifier(_naming.stateName(state)) + ":");
			body.newLineIfNotEmpty();
			body.append("\t\treturn " + String.join(" || ", values) + ";");
			body.newLineIfNotEmpty();
		}
		body.append("\tdefault:");
		body.newLine();
		body.append("\t\treturn false;");
		body.newLine();
		body.append("}");
		return method("isStateActive(state: State): boolean", body);
	}

	protected Step bodyOf(Step it) {
		// Returns the step if it is a method's body, else null.
		return it.eContainer() instanceof Method && it.eContainingFeature() == SexecPackage.Literals.METHOD__BODY ? it : null;
	}

	/**
	 * The steps that the methods of the flow call, directly or through other steps, except the bodies
	 * of methods (their calls call the method).
	 */
	protected Set<Step> calledSteps(ExecutionFlow it) {
		// The insertion order keeps the methods in the order found. add returning false stops a
		// step from being visited twice, so cyclic calls end.
		Set<Step> steps = new LinkedHashSet<>();
		Deque<EObject> callers = new ArrayDeque<>();
		callers.addAll(it.getFeatures());
		callers.add(it.getInitSequence());
		while (!callers.isEmpty()) {
			EObject caller = callers.poll();
			// A flow without an init sequence adds a null caller, which is skipped.
			if (caller == null) {
				continue;
			}
			List<Call> calls = EcoreUtil2.eAllOfType(caller, Call.class);
			if (caller instanceof Call) {
				// eAllOfType only finds the contents of the caller, so a caller that is itself a
				// call is added first.
				calls.add(0, (Call) caller);
			}
			for (Call call : calls) {
				Step step = call.getStep();
				// A method's body is left out: its calls are generated as calls of the method.
				if (step != null && bodyOf(step) == null && steps.add(step)) {
					callers.add(step);
				}
			}
		}
		return steps;
	}

	/**
	 * The checks that the methods and steps refer to.
	 */
	protected Set<Check> checks(ExecutionFlow it) {
		Set<Check> checks = new LinkedHashSet<>();
		List<EObject> owners = new ArrayList<>(it.getFeatures());
		// Checks are collected from the flow's features and the called steps; references without a
		// check are skipped.
		owners.addAll(calledSteps(it));
		for (EObject owner : owners) {
			for (CheckRef ref : EcoreUtil2.eAllOfType(owner, CheckRef.class)) {
				if (ref.getCheck() != null) {
					checks.add(ref.getCheck());
				}
			}
		}
		return checks;
	}

}
