package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import com.garvolio.create.base.generator.core.types.Literals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The names of generated C++ code. A statechart <code>Light</code> is the class <code>Light</code> (its
 * module, see {@link CppFileNaming}) with the members:
 * <ul>
 * <li>the API functions <code>enter</code>, <code>exit</code>, <code>runCycle</code>,
 * <code>isActive</code>, <code>isFinal</code>, <code>isStateActive</code>, and for a timed statechart
 * those of <code>sc::timer::TimedInterface</code>;</li>
 * <li>for an event <code>on</code>: <code>raiseOn</code>, <code>isRaisedOn</code>,
 * <code>getOnValue</code>, <code>getOnObservable</code>, held in <code>on_raised</code> and
 * <code>on_value</code>; for a variable <code>x</code>: <code>getX</code> and <code>setX</code>;</li>
 * <li>a named interface <code>user</code> is the inner class <code>User</code>, held as
 * <code>ifaceUser</code> and given by <code>getUser()</code>;</li>
 * <li>the operations of a scope are those of its <code>OperationCallback</code> (the internal scope's:
 * <code>InternalOperationCallback</code>);</li>
 * <li>the states <code>Light::State::main_region_On</code>.</li>
 * </ul>
 */
public class CppNaming extends Naming {

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected StateEnum _stateEnum;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	protected GeneratorEntry entry;

	/**
	 * The IdentifierSettings' separator, <code>_</code> by default.
	 */
	@Override
	public String separator() {
		FeatureParameterValue value = entry.getFeatureParameterValue(GenmodelEntriesExtension.IDENTIFIER_SETTINGS, "separator");
		// Only a missing parameter or a null string falls back to "_"; any other configured value
		// is used as it is.
		return value == null || value.getStringValue() == null ? "_" : value.getStringValue();
	}

	@Override
	public String h(String it) {
		return _cppFileNaming.h(it);
	}

	public String cpp(String it) {
		return _cppFileNaming.cpp(it);
	}

	@Override
	public String module(ExecutionFlow it) {
		return _cppFileNaming.module(it);
	}

	public String module(Statechart it) {
		return _cppFileNaming.module(it);
	}

	public String define(String it) {
		return _cppFileNaming.define(it);
	}

	/**
	 * A package no other package holds, e.g. that of a header's types: no C++ namespace.
	 */
	public boolean isTopLevelPackage(EObject it) {
		// A package nested in another package does not count, even if it is the outermost one
		// inside some other container.
		return it instanceof com.syvilia.base.types.Package && !(it.eContainer() instanceof com.syvilia.base.types.Package);
	}

	public String typesModule(ExecutionFlow it) {
		return _cppFileNaming.typesModule();
	}

	public String timerServiceModule(ExecutionFlow it) {
		return _cppFileNaming.timerServiceModule();
	}

	/**
	 * The namespaces of the statechart's class: the segments of its namespace.
	 */
	public List<String> statechartNamespace(Statechart it) {
		List<String> namespace = new ArrayList<>();
		// A null statechart or namespace gives an empty list, which means no namespace.
		if (it != null && it.getNamespace() != null) {
			// Splits on both "." and "/": "a.b/c" gives [a, b, c], and "a..b" gives [a, b] because
			// blank segments are dropped.
			for (String segment : it.getNamespace().split("[./]")) {
				if (!segment.isBlank()) {
					namespace.add(segment.trim());
				}
			}
		}
		return namespace;
	}

	public String cType(Type it) {
		return it.getName();
	}

	// ---- scopes

	@Override
	public String interfaceName(Scope it) {
		// Unnamed scopes get the empty name, so their members sit directly in the state machine's
		// class.
		return _sExecExtensions.isNamedScope(it) ? StringExtensions.toFirstUpper(_iNamingService.asEscapedIdentifier(super.interfaceName(it))) : "";
	}

	/**
	 * How the state machine reaches the members of the scope: those of a named interface through its
	 * instance, <code>ifaceUser.</code>; the others are its own.
	 */
	public CharSequence namedInstanceAccess(Scope it) {
		// For a named interface "user" this gives e.g. "ifaceUser."; members of unnamed scopes get
		// no prefix.
		return _sExecExtensions.isNamedScope(it) ? instance(it) + ifaceAcces() : "";
	}

	public CharSequence ifaceAcces() {
		return ".";
	}

	/**
	 * The name of a scope as the statechart writes it: a named interface's name, else its description.
	 */
	public String getSimpleName(StatechartScope it) {
		// The cast assumes that every scope isNamedScope accepts is an InterfaceScope; any other
		// would throw a ClassCastException.
		return _sExecExtensions.isNamedScope(it) ? ((InterfaceScope) it).getName() : _sExecExtensions.scopeDescription(it).toString();
	}

	/**
	 * The parameter of an event's value, e.g. <code>sc::integer value</code>; empty without a value.
	 */
	public String valueParams(EventDefinition it) {
		return _sExecExtensions.hasValue(it) ? _iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier()) + " value" : "";
	}

	/**
	 * The getter of a named interface.
	 */
	public CharSequence asGetter(Scope it) {
		return "get" + interfaceName(it);
	}

	/**
	 * The member of a named interface's class that points to its state machine.
	 */
	public String parentMember() {
		return "parent";
	}

	public String parentArgument() {
		return "parent";
	}

	public String getInterfaceOCBName(Scope it) {
		// The internal scope gives "InternalOperationCallback"; all other scopes give
		// "OperationCallback". OCB_Instance and OCB_InterfaceSetter derive
		// "internalOperationCallback" and "setInternalOperationCallback" from it.
		return (it instanceof InternalScope ? "Internal" : "") + "OperationCallback";
	}

	public String OCB_Instance(Scope it) {
		return StringExtensions.toFirstLower(getInterfaceOCBName(it));
	}

	public String OCB_InterfaceSetter(Scope it) {
		return "set" + getInterfaceOCBName(it);
	}

	/**
	 * How a call of the operation's callback begins: <code>operationCallback->op</code>, with static
	 * callbacks <code>OperationCallback::op</code> (of a named interface <code>User::OperationCallback::op</code>).
	 */
	public CharSequence ocbAccess(OperationDefinition it) {
		Scope scope = _sExecExtensions.scope(it);
		String name = _iNamingService.asEscapedIdentifier(it.getName());
		// Static callbacks are called through the class, so no instance or interface member is
		// involved.
		if (_genmodelEntriesExtension.useStaticOPC(entry)) {
			return (_sExecExtensions.isNamedScope(scope) ? interfaceName(scope) + "::" : "") + getInterfaceOCBName(scope) + "::" + name;
		}
		// Through the member pointer, e.g. "ifaceUser.operationCallback->op", or
		// "internalOperationCallback->op" for the internal scope.
		return namedInstanceAccess(scope) + OCB_Instance(scope) + "->" + name;
	}

	// ---- events

	public String raised(String it) {
		// The separator joins the parts, e.g. "on" gives "on_raised", and value gives "on_value".
		return it + separator() + "raised";
	}

	public String value(String it) {
		return it + separator() + "value";
	}

	@Override
	public String eventRaisedFlag(Event it) {
		return raised(_iNamingService.asIdentifier(it.getName()));
	}

	@Override
	public String eventValueVariable(Event it) {
		return value(_iNamingService.asIdentifier(it.getName()));
	}

	@Override
	public String observable(Event it) {
		return _iNamingService.asIdentifier(it.getName()) + "Observable";
	}

	protected String eventName(Event it) {
		// The event's identifier with its first letter upper-cased, e.g. "on" gives "On", from
		// which the raiser, raised-check and getters below are built.
		return StringExtensions.toFirstUpper(_iNamingService.asIdentifier(it.getName()));
	}

	@Override
	public String asRaiser(Event it) {
		return "raise" + eventName(it);
	}

	@Override
	public String asRaised(Event it) {
		return "isRaised" + eventName(it);
	}

	public CharSequence asGetter(EventDefinition it) {
		return "get" + eventName(it) + "Value";
	}

	@Override
	public String asObservableGetter(Event it) {
		return "get" + eventName(it) + "Observable";
	}

	public CharSequence localAccess(EventDefinition it) {
		return eventRaisedFlag(it);
	}

	public CharSequence localValueAccess(EventDefinition it) {
		return eventValueVariable(it);
	}

	@Override
	protected CharSequence member(Declaration it, String name) {
		// Prefixes the scope's instance access, e.g. "ifaceUser.on_raised" for an event of the
		// interface "user".
		return namedInstanceAccess(_sExecExtensions.scope(it)) + name;
	}

	public CharSequence valueAccess(Declaration it) {
		return member(it, value(_iNamingService.asIdentifier(it.getName())));
	}

	public CharSequence observableAccess(Event it) {
		return member(it, observable(it));
	}

	/**
	 * An event that the flow does not hold (of another state machine).
	 */
	public boolean isExternal(Declaration it) {
		// A null declaration is not external.
		return it != null && _sExecExtensions.flow(it) == null;
	}

	// ---- variables

	@Override
	public CharSequence asGetter(VariableDefinition it) {
		return "get" + StringExtensions.toFirstUpper(_iNamingService.asIdentifier(it.getName()));
	}

	@Override
	public String asSetter(VariableDefinition it) {
		return "set" + StringExtensions.toFirstUpper(_iNamingService.asIdentifier(it.getName()));
	}

	@Override
	public String asFunction(OperationDefinition it) {
		return _iNamingService.asEscapedIdentifier(it.getName());
	}

	@Override
	public String constantName(VariableDefinition it) {
		return _iNamingService.asEscapedIdentifier(it.getName());
	}

	// ---- states

	@Override
	public String statesEnumType(ExecutionFlow it) {
		return StateEnum.STATE_ENUM_NAME;
	}

	@Override
	public String nullStateName(ExecutionFlow it) {
		// The state names are enumerator literals of the state enum, so they change together with
		// StateEnum.
		return _literals.asLiteral(_stateEnum.noStateEnumerator(it));
	}

	@Override
	public String stateName(ExecutionState it) {
		return _literals.asLiteral(_stateEnum.enumerator(it));
	}

	@Override
	public String stateName(RegularState it) {
		return _literals.asLiteral(_stateEnum.enumerator(it));
	}

	/**
	 * The constant of the state's index in the state vector, e.g. <code>SCVI_MAIN_REGION_ON</code>.
	 */
	public String stateVectorDefine(ExecutionState it) {
		// Uses the state's short name, e.g. "main_region_On" gives "SCVI_MAIN_REGION_ON".
		return "SCVI_" + _iNamingService.getShortName(it).toUpperCase();
	}

	public String orthogonalStatesConst() {
		return "maxOrthogonalStates";
	}

	public String historyStatesConst() {
		return "maxHistoryStates";
	}

	// ---- functions

	@Override
	public String scHandle() {
		// Functions are members of the class, so the handle is "this" and no prefix is added to
		// their names.
		return "this";
	}

	@Override
	public String functionPrefix(ExecutionFlow it) {
		return "";
	}

	@Override
	public String functionPrefix(Scope it) {
		return "";
	}

	@Override
	public String enterFctID(ExecutionFlow it) {
		return "enter";
	}

	@Override
	public String exitFctID(ExecutionFlow it) {
		return "exit";
	}

	@Override
	public String runCycleFctID(ExecutionFlow it) {
		return "runCycle";
	}

	@Override
	public String isActiveFctID(ExecutionFlow it) {
		return "isActive";
	}

	@Override
	public String isFinalFctID(ExecutionFlow it) {
		return "isFinal";
	}

	@Override
	public String isStateActiveFctID(ExecutionFlow it) {
		return "isStateActive";
	}

	@Override
	public String raiseTimeEventFctID(ExecutionFlow it) {
		return "raiseTimeEvent";
	}

	@Override
	public String setTimerFctID(ExecutionFlow it) {
		// The flow argument is not used, which lets callers pass null.
		return "setTimer";
	}

	@Override
	public String unsetTimerFctID(ExecutionFlow it) {
		return "unsetTimer";
	}

	public String unsetTimerRawFctID() {
		return "unsetTimerRaw";
	}

	/**
	 * The flow of the operation, if it belongs to one.
	 */
	public ExecutionFlow execution_flow(Operation it) {
		return EcoreUtil2.getContainerOfType(it, ExecutionFlow.class);
	}

	// ---- timer, tracing, observables

	public String scTimerNS() {
		return "sc::timer";
	}

	public String timerInterface() {
		return "TimerServiceInterface";
	}

	public String timedInterface() {
		return "TimedInterface";
	}

	public String timerInstance() {
		return "timerService";
	}

	public String timeEventsInstance() {
		return "timeEvents";
	}

	public String timeEventsCountConst() {
		return "timeEventsCount";
	}

	public String parallelTimeEventsCountConst() {
		return "parallelTimeEventsCount";
	}

	public String timerServiceImplementation() {
		return "TimerService";
	}

	public String timerServiceImplementationTask() {
		return "TimerTask";
	}

	public String scTraceNS() {
		return "sc::trace";
	}

	public String traceObserver() {
		return "TraceObserver";
	}

	public String tracingInstance(ExecutionFlow it) {
		return "traceObserver";
	}

	public String scRxNS() {
		return "sc::rx";
	}

	public CharSequence metaFeaturesProperty(ExecutionFlow it) {
		return "featureNames";
	}

	public CharSequence metaStatesProperty(ExecutionFlow it) {
		return "stateNames";
	}

	// ---- access

	/**
	 * A time event is its flag in the state machine's array of time events.
	 */
	@Override
	protected CharSequence _access(TimeEvent it) {
		// Uses the same index as FlowCode.timeEventId, so the slot set by the timer service is the
		// flag checked here, e.g. "timeEvents[2]".
		return timeEventsInstance() + "[" + _sExecExtensions.indexOf(it) + "]";
	}

	/**
	 * Variables of every scope are members of the state machine.
	 */
	@Override
	protected CharSequence _access(VariableDefinition it) {
		// Variables are reached by their bare name, without namedInstanceAccess, unlike events.
		return _iNamingService.asEscapedIdentifier(it.getName());
	}

	@Override
	protected CharSequence _access(OperationDefinition it) {
		return ocbAccess(it);
	}

	@Override
	protected CharSequence _access(Property it) {
		return _iNamingService.asEscapedIdentifier(it.getName());
	}
}
