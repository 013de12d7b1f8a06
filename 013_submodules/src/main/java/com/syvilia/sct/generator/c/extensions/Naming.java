package com.syvilia.sct.generator.c.extensions;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The names of generated C code. For a statechart <code>Light</code>:
 * <ul>
 * <li>the files <code>Light.h</code>, <code>Light.c</code> and <code>LightRequired.h</code>;</li>
 * <li>the state machine type <code>Light</code>, handled through <code>Light* handle</code>, with the
 * struct of each scope: <code>LightIface</code> (a named interface <code>user</code>:
 * <code>LightIfaceUser</code>), <code>LightInternal</code>, <code>LightTimeEvents</code>, held as
 * <code>iface</code>, <code>ifaceUser</code>, <code>internal</code>, <code>timeEvents</code>;</li>
 * <li>the functions of the state machine prefixed <code>light_</code> (<code>light_enter</code>), those
 * of a scope prefixed with its type (<code>lightIface_raise_on</code>, <code>lightIface_get_x</code>,
 * the operation callback <code>lightIface_log</code>);</li>
 * <li>the states <code>Light_main_region_On</code> of the enumeration <code>LightStates</code>.</li>
 * </ul>
 */
public class Naming {

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected INamingService _iNamingService;

	@Inject
	@Extension
	protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

	@Inject
	protected IQualifiedNameProvider provider;

	public String separator() {
		return "_";
	}

	public String h(String it) {
		return it + ".h";
	}

	public String c(String it) {
		return it + ".c";
	}

	/**
	 * The base name of the state machine's files.
	 */
	public String module(ExecutionFlow it) {
		// Files and the state machine type share one name: Light gives Light.h and Light.c.
		return type(it);
	}

	/**
	 * The header the user implements: the operation callbacks and the timer functions.
	 */
	public String requiredHeader(ExecutionFlow it) {
		// For Light, this gives LightRequired.h.
		return h(module(it) + "Required");
	}

	public String cType(ExecutionFlow it) {
		return type(it);
	}

	/**
	 * The type of the state machine that holds the element.
	 */
	public String getContainerType(EObject it) {
		// The execution flow's name wins when the element lies in one; otherwise the enclosing
		// statechart's name is used. If neither exists, type(null) throws
		// IllegalArgumentException.
		ExecutionFlow flow = _sExecExtensions.flow(it);
		if (flow != null) {
			return type(flow);
		}
		return type(EcoreUtil2.getContainerOfType(it, Statechart.class));
	}

	protected String _type(ExecutionFlow it) {
		// Only the first letter is raised: a statechart named light gives Light.
		return StringExtensions.toFirstUpper(_iNamingService.asIdentifier(it.getName()));
	}

	protected String _type(Statechart it) {
		return StringExtensions.toFirstUpper(_iNamingService.asIdentifier(it.getName()));
	}

	protected String _type(InterfaceScope it) {
		return getContainerType(it) + "Iface" + interfaceName(it);
	}

	protected String _type(InternalScope it) {
		return getContainerType(it) + "Internal";
	}

	/**
	 * The scope of the time events.
	 */
	protected String _type(Scope it) {
		// Any scope that is neither an interface nor internal is named as the time events scope.
		return getContainerType(it) + "TimeEvents";
	}

	protected String _type(Property it) {
		return _iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
	}

	public String type(EObject element) {
		// InterfaceScope and InternalScope are tested before Scope; otherwise they would be named
		// TimeEvents. Null throws.
		if (element instanceof ExecutionFlow) {
			return _type((ExecutionFlow) element);
		} else if (element instanceof Property) {
			return _type((Property) element);
		} else if (element instanceof InterfaceScope) {
			return _type((InterfaceScope) element);
		} else if (element instanceof InternalScope) {
			return _type((InternalScope) element);
		} else if (element instanceof Statechart) {
			return _type((Statechart) element);
		} else if (element instanceof Scope) {
			return _type((Scope) element);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(element).toString());
		}
	}

	/**
	 * The name part of a named interface, <code>User</code> for <code>user</code>; empty for other scopes.
	 */
	public String interfaceName(Scope it) {
		// An unnamed interface gives "", so its type is LightIface and its instance iface.
		if (it instanceof InterfaceScope && !StringExtensions.isNullOrEmpty(((InterfaceScope) it).getName())) {
			return StringExtensions.toFirstUpper(_iNamingService.asIdentifier(((InterfaceScope) it).getName()));
		}
		return "";
	}

	/**
	 * The member of the state machine that holds the scope.
	 */
	public String instance(Scope it) {
		if (it instanceof InterfaceScope) {
			return "iface" + interfaceName(it);
		}
		if (it instanceof InternalScope) {
			return "internal";
		}
		// Every other scope is taken to be the time events scope.
		return "timeEvents";
	}

	public String statesEnumType(ExecutionFlow it) {
		return type(it) + "States";
	}

	/**
	 * The enumerator of no state, the last of the states enumeration.
	 */
	public String nullStateName(ExecutionFlow it) {
		// For Light, this gives Light_last_state.
		return type(it) + separator() + "last_state";
	}

	public String stateName(ExecutionState it) {
		return getContainerType(it) + separator() + _iNamingService.getShortName(it);
	}

	public String stateName(RegularState it) {
		return getContainerType(it) + separator() + _iNamingService.getShortName(it);
	}

	public String stateVector() {
		return "stateConfVector";
	}

	public String historyVector() {
		return "historyVector";
	}

	/**
	 * The name of a macro of the state machine, e.g. <code>LIGHT_MAX_ORTHOGONAL_STATES</code>.
	 */
	public String define(ExecutionFlow it, String name) {
		// Only the type is upper-cased; the name is kept as given. Light with
		// MAX_ORTHOGONAL_STATES gives LIGHT_MAX_ORTHOGONAL_STATES.
		return type(it).toUpperCase() + separator() + name;
	}

	public String scHandle() {
		return "handle";
	}

	public String scHandleDecl(ExecutionFlow it) {
		return type(it) + "* " + scHandle();
	}

	public String functionPrefix(ExecutionFlow it) {
		// Light gives light_, and the scope type LightIface gives lightIface_.
		return StringExtensions.toFirstLower(type(it)) + separator();
	}

	public String functionPrefix(Scope it) {
		return StringExtensions.toFirstLower(type(it)) + separator();
	}

	public String initFctID(ExecutionFlow it) {
		return functionPrefix(it) + "init";
	}

	public String enterFctID(ExecutionFlow it) {
		return functionPrefix(it) + "enter";
	}

	public String exitFctID(ExecutionFlow it) {
		return functionPrefix(it) + "exit";
	}

	public String runCycleFctID(ExecutionFlow it) {
		return functionPrefix(it) + "run_cycle";
	}

	public String isActiveFctID(ExecutionFlow it) {
		return functionPrefix(it) + "is_active";
	}

	public String isFinalFctID(ExecutionFlow it) {
		return functionPrefix(it) + "is_final";
	}

	public String isStateActiveFctID(ExecutionFlow it) {
		return functionPrefix(it) + "is_state_active";
	}

	public String raiseTimeEventFctID(ExecutionFlow it) {
		return functionPrefix(it) + "raise_time_event";
	}

	public String setTimerFctID(ExecutionFlow it) {
		return functionPrefix(it) + "set_timer";
	}

	public String unsetTimerFctID(ExecutionFlow it) {
		return functionPrefix(it) + "unset_timer";
	}

	/**
	 * The function of a step that the flow calls.
	 */
	public String functionName(Step it) {
		// Step functions share the state machine prefix, so their short names must differ within
		// one flow.
		return functionPrefix(_sExecExtensions.flow(it)) + _iNamingService.getShortName(it);
	}

	/**
	 * The function of a method: enter, exit and the run cycle are the state machine's API functions.
	 */
	public String functionName(Method it) {
		ExecutionFlow flow = _sExecExtensions.flow(it);
		// The enter, exit and run cycle methods take the API names, so they match the names used
		// for the public functions. Other methods get prefix plus short name.
		if (SexecNames.ENTER.equals(it.getName())) {
			return enterFctID(flow);
		}
		if (SexecNames.EXIT.equals(it.getName())) {
			return exitFctID(flow);
		}
		if (SexecNames.RUN_CYCLE.equals(it.getName())) {
			return runCycleFctID(flow);
		}
		return functionPrefix(flow) + _iNamingService.getShortName(it);
	}

	public String asRaiser(Event it) {
		// For an event on in the unnamed interface, this gives lightIface_raise_on.
		return functionPrefix(_sExecExtensions.scope(it)) + "raise_" + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public String asRaised(Event it) {
		return functionPrefix(_sExecExtensions.scope(it)) + "is_raised_" + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public String asValueGetter(Event it) {
		// The value getter adds _value, e.g. lightIface_get_on_value. The observable getter has no
		// suffix, e.g. lightIface_get_on.
		return functionPrefix(_sExecExtensions.scope(it)) + "get_" + _iNamingService.asEscapedIdentifier(it.getName()) + "_value";
	}

	public String asObservableGetter(Event it) {
		return functionPrefix(_sExecExtensions.scope(it)) + "get_" + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public CharSequence asGetter(VariableDefinition it) {
		return functionPrefix(_sExecExtensions.scope(it)) + "get_" + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public String asSetter(VariableDefinition it) {
		return functionPrefix(_sExecExtensions.scope(it)) + "set_" + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public CharSequence assign(Property it) {
		return functionPrefix(_sExecExtensions.scope(it)) + "assign_" + _iNamingService.asEscapedIdentifier(it.getName());
	}

	/**
	 * The operation callback, which the user implements.
	 */
	public String asFunction(OperationDefinition it) {
		return functionPrefix(_sExecExtensions.scope(it)) + _iNamingService.asEscapedIdentifier(it.getName());
	}

	public String eventRaisedFlag(Event it) {
		// For an event on, the flag is on_raised, the value on_value and the observable plain on.
		return _iNamingService.asEscapedIdentifier(it.getName()) + "_raised";
	}

	public String eventValueVariable(Event it) {
		return _iNamingService.asEscapedIdentifier(it.getName()) + "_value";
	}

	public String observable(Event it) {
		return _iNamingService.asEscapedIdentifier(it.getName());
	}

	/**
	 * The C constant of a const variable.
	 */
	public String constantName(VariableDefinition it) {
		// A constant uses the scope's type, not its function prefix: x in the unnamed interface of
		// Light gives LightIface_x. It is reached without the handle.
		return type(_sExecExtensions.scope(it)) + separator() + _iNamingService.asEscapedIdentifier(it.getName());
	}

	/**
	 * A member of a scope lies in the state machine and is reached through its handle.
	 */
	public boolean needsHandle(Declaration it) {
		// Everything except a const variable is stored in the state machine struct.
		return !(it instanceof VariableDefinition && ((VariableDefinition) it).isConst());
	}

	/**
	 * The member of the scope that holds the declaration's value, e.g. <code>handle->iface.x</code>.
	 */
	protected CharSequence member(Declaration it, String name) {
		// For a variable x in the unnamed interface, this gives handle->iface.x. The flow's access
		// is the handle name.
		return access(_sExecExtensions.flow(it)) + "->" + instance(_sExecExtensions.scope(it)) + "." + name;
	}

	public CharSequence valueAccess(Event it) {
		return member(it, eventValueVariable(it));
	}

	public CharSequence accessObservable(Event it) {
		return member(it, observable(it));
	}

	protected CharSequence _access(ExecutionFlow it) {
		return scHandle();
	}

	protected CharSequence _access(Method it) {
		return functionName(it);
	}

	protected CharSequence _access(TimeEvent it) {
		return member(it, eventRaisedFlag(it));
	}

	protected CharSequence _access(EventDefinition it) {
		return member(it, eventRaisedFlag(it));
	}

	protected CharSequence _access(OperationDefinition it) {
		return asFunction(it);
	}

	protected CharSequence _access(VariableDefinition it) {
		if (it.isConst()) {
			// A constant is a C constant, not a member behind the handle.
			return constantName(it);
		}
		return member(it, _iNamingService.asEscapedIdentifier(it.getName()));
	}

	protected CharSequence _access(Enumerator it) {
		return it.getName();
	}

	protected CharSequence _access(Event it) {
		return member(it, eventRaisedFlag(it));
	}

	protected CharSequence _access(Operation it) {
		return _iNamingService.asEscapedIdentifier(it.getName());
	}

	/**
	 * A property of the state machine, e.g. its flag of a changed state configuration, is a member of
	 * it; any other (a local variable, a member of a struct) is named by its name.
	 */
	protected CharSequence _access(Property it) {
		if (it.eContainer() instanceof ExecutionFlow) {
			// This produces handle->name for a property held directly by the flow.
			return access(it.eContainer()) + "->" + _iNamingService.asEscapedIdentifier(it.getName());
		}
		return _iNamingService.asEscapedIdentifier(it.getName());
	}

	protected CharSequence _access(EObject it) {
		// An element without a name gives empty text.
		return it instanceof NamedElement ? _iNamingService.asEscapedIdentifier(((NamedElement) it).getName()) : "";
	}

	public CharSequence access(EObject element) {
		// Specific types are tested before the general Event, Operation, Property and EObject
		// branches, so each gets its own overload. Reordering them changes the generated names.
		// Null throws.
		if (element instanceof ExecutionFlow) {
			return _access((ExecutionFlow) element);
		} else if (element instanceof Method) {
			return _access((Method) element);
		} else if (element instanceof TimeEvent) {
			return _access((TimeEvent) element);
		} else if (element instanceof EventDefinition) {
			return _access((EventDefinition) element);
		} else if (element instanceof OperationDefinition) {
			return _access((OperationDefinition) element);
		} else if (element instanceof VariableDefinition) {
			return _access((VariableDefinition) element);
		} else if (element instanceof Enumerator) {
			return _access((Enumerator) element);
		} else if (element instanceof Event) {
			return _access((Event) element);
		} else if (element instanceof Operation) {
			return _access((Operation) element);
		} else if (element instanceof Property) {
			return _access((Property) element);
		} else if (element != null) {
			return _access(element);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(element).toString());
		}
	}
}
