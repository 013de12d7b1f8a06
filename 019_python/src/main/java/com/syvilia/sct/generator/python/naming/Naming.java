/*
 * Turns statechart and execution-model elements into the names used in the generated Python code:
 * state machine and class names, member identifiers, state names, event helper functions, observer
 * names and event buffer type names. Each public dispatcher checks the runtime type of its
 * argument and forwards it to the matching underscore-prefixed overload. Specific types are tested
 * first; other non-null values fall back to a general overload or fail with
 * IllegalArgumentException. Most results go through the injected PythonNamingService for keyword
 * checks and identifier conversion, and escaped() first adds a suffix to keyword names. The class
 * keeps no mutable state of its own, only its injected helpers.
 */
package com.syvilia.sct.generator.python.naming;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.concepts.ShadowMemberScope;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.naming.StextNameProvider;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

import java.util.Arrays;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class Naming {
	
	/**
	 * Almost every method relies on this service to detect keywords, turn text into identifiers
	 * and produce short names for steps and methods.
	 */
	@Inject @Extension 
	private PythonNamingService namingService;
	
	@Inject @Extension
	private StatechartUtil _statechartUtil;
	
	@Inject @Extension
	private OriginTracing _originTracing;
	
	@Inject @Extension
	private ShadowMemberScope _shadowMemberScope;
	
	@Inject @Extension
	private SExecExtensions _sExecExtensions;
	
	/**
	 * Supplies the fully qualified names that _stateName(RegularState) trims and escapes.
	 */
	@Inject
	private StextNameProvider provider;
	
	/**
	 * Returns the same text as timerService(), so either can be used for the timer member name.
	 */
	public String Timer() {
		return "timer_service";
	}
	
	public String runtimeServiceClass() {
		return "runtime_service";
	}
	
	/**
	 * Appends the extension without checking for one, so "foo.py" becomes "foo.py.py".
	 */
	public String py(String it) {
		return it+".py";
	}
	
	/**
	 * The leading double underscore makes Python mangle these attribute names inside the generated
	 * class.
	 */
	public String stateVector() {
		return "__state_vector";
	}
	
	public String stateIndex() {
		return "__state_index";
	}
	
	public String timerService() {
		return "timer_service";
	}
	
	public String timeEvents() {
		return "__time_events";
	}
	
	public String historyVector() {
		return "__history_vector";
	}
	
	public String historyIndex() {
		return "__history_index";
	}
	
	public String nextStateIndex() {
		return "__next_state_index";
	}
	
	public String isStateActive() {
		return "is_state_active";
	}
	
	public String isActive() {
		return "is_active";
	}
	
	public String isFinal() {
		return "is_final";
	}
	
	public String stateInstance() {
		return "__State";
	}
	
	/**
	 * Removes every space, so "Traffic Light" becomes "TrafficLight". A keyword name gets "sm_"
	 * appended to its space-free form. A null name fails at replace with a NullPointerException.
	 */
	protected String _statemachineName(String name) {
		String newName = name.replace(" ", "");
		// the keyword check is done on the unmodified name
		boolean isKeyword = namingService.isKeyword(name);
		if (isKeyword) { return newName + "sm_"; }
		return newName;
	}
	
	/**
	 * Runs the String overload and then capitalises the first letter, so a chart named "light"
	 * becomes "Light".
	 */
	protected String _statemachineName(ExecutionFlow it) {
		return StringExtensions.toFirstUpper(statemachineName(it.getName()));
	}
	
	protected String _statemachineName(Statechart it) {
		return StringExtensions.toFirstUpper(statemachineName(it.getName()));
	}
	
	/**
	 * The class name is the capitalised machine name passed through asIdentifier.
	 */
	protected String _statemachineClassName(ExecutionFlow it) {
		return namingService.asIdentifier(statemachineName(it));
	}
	
	protected String _statemachineClassName(Statechart it) {
		return namingService.asIdentifier(statemachineName(it));
	}
	
	/**
	 * Constants become upper-case identifiers, so a constant "max" gives "MAX". Other properties
	 * get a "__" prefix when they sit in an internal scope or directly in the execution flow, so
	 * an internal "count" gives "__count". All remaining properties use the plain identifier.
	 */
	protected String _identifier(Property it) {
		String result = null;
		
		boolean isConst = it.isConst();
		if (isConst) {
			result = namingService.asIdentifier(escaped(it)).toUpperCase();
		} else {
			String scopedName = null;
			// Both conditions must fail, meaning a non-internal scope and a container other than
			// the flow, before the unprefixed public form is used.
			if (!_sExecExtensions.isInternalScope(_sExecExtensions.scope(it)) && !(it.eContainer() instanceof ExecutionFlow)) {
				scopedName = namingService.asIdentifier(escaped(it));
			} else {
				String escapedIdentifier = namingService.asEscapedIdentifier(escaped(it));
				scopedName = ("__" + escapedIdentifier);
			}
			result = scopedName;
		}
		 
		return result; 
	}
	
	protected String _identifier(Parameter it) {
		return namingService.asIdentifier(escaped(it));
	}
	
	
	protected String _identifier(Declaration it) {
		return namingService.asIdentifier(escaped(it));
	}
	
	/**
	 * Gives the same result as the Parameter overload; the builder only wraps the text.
	 */
	protected String _identifier(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		String _asIdentifier = this.namingService.asIdentifier(this.escaped(it));
		_builder.append(_asIdentifier);
		return _builder.toString();
	}
	
	/**
	 * For any other non-null element, this returns descriptive text instead of an identifier.
	 */
	protected String _identifier(EObject it) {
		return "Cannot reference identifier of " + it;
	}
	
	/**
	 * Uses the raw event name without keyword escaping, so event "tick" gives "tick_value".
	 */
	protected String _getValueIdentifier(Event it) {
 		String _asIdentifier = namingService.asIdentifier(it.getName());
		String _plus = _asIdentifier + "_value";
		return _plus;
 	}
	
	protected String _getValueIdentifier(EObject it) {
		return "Cannot reference value identifier of " + it;
	}
	
	/**
	 * The type name is the interface scope's name with its first letter upper-cased, so "sensor"
	 * becomes "Sensor".
	 */
	protected CharSequence _interfaceTypeName(InterfaceScope it) {
		return StringExtensions.toFirstUpper(it.getName());
	}
	
	/**
	 * For scopes that are not interface scopes, this returns text naming the scope's Java class.
	 */
	protected CharSequence _interfaceTypeName(Scope it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("no interface scope for ");
		String _name = it.getClass().getName();
		_builder.append(_name);
		return _builder;
	}
	
	/**
	 * Escapes the capitalised type name, so the variable and the type share the same base text.
	 */
	public String interfaceVariableName(InterfaceScope it) {
		return namingService.asEscapedIdentifier(interfaceTypeName(it).toString());
	}
	

	
	/**
	 * Internal and interface scopes get fixed callback member names; any other scope kind throws.
	 */
	protected String _operationCallbackInstance(InternalScope it) {
  		return "internal_operation_callback";
  	}
	
	protected String _operationCallbackInstance(InterfaceScope it) {
  		return "operation_callback";
  	}
	
	protected String _operationCallbackInstance(Scope it) {
  		throw new IllegalArgumentException(
				"No implementation found for operationCallbackInstance(Scope).");
  	}
	
	/**
	 * Drops everything up to and including the first dot, so "main.A.B" becomes "A.B". Without a
	 * dot, indexOf gives -1, the increment makes it 0, and the whole name is kept.
	 */
	private String fullQualifiedStateName( String name) {
  		int indexOf = name.indexOf(".");
		indexOf++;
		return name.substring(indexOf);
  	}
	
	protected String _stateName(RegularState state) {
		String result = null;
		
		// The provider's qualified name starts with a leading segment, which the helper strips
		// before escaping.
		String s = provider.getFullyQualifiedName(state).toString();
		result = namingService.asEscapedIdentifier(fullQualifiedStateName(s));
		
		return result;
	}
	
	protected String _stateName(ExecutionState state) {
		String s = namingService.asEscapedIdentifier(fullQualifiedStateName(state.getName()));
		// Exactly one leading underscore is removed from the escaped name. Any further underscores
		// stay.
		if (s.startsWith("_")) {
			return s.substring(1);
		} else {
			return s;
		}
  	}
	
	/**
	 * Names an enumerator after its origin state. If there is no origin state or no resulting
	 * name, it falls back to "null_state".
	 */
	protected String _stateName(Enumerator it) {
		String value = null;
		
		RegularState _originState = _statechartUtil.getOriginState(it);
		String _stateName = null;
		if (_originState != null) {
			_stateName = stateName(_originState);
		}
		if (_stateName != null) {
			value = _stateName;
		} else {
			String _nullStateName = getNullStateName();
			value = _nullStateName;
		}
		
		return value;
	}

  	/**
  	 * Enum references are qualified with the machine name of the statechart the enumeration came
  	 * from.
  	 */
  	protected String _enumAccess(EnumerationType it) {
		String _statemachineName = statemachineName(_statechartUtil.getOriginStatechart(it));
		return _statemachineName;
	}
  	
  	/**
  	 * Other declarations need no qualifier, so they get an empty prefix.
  	 */
  	protected String _enumAccess(Declaration it) {
		return "";
	}
  	
  	/**
  	 * An alias is qualified through the statechart of the type it aliases.
  	 */
  	protected String _enumAccess(TypeAlias it) {
		String _statemachineName = statemachineName(_statechartUtil.getOriginStatechart(it.getType()));
		return _statemachineName;
	}

  	/**
  	 * Any element that is not an event yields an empty sequence.
  	 */
  	protected CharSequence _asObservable(EObject it) {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
  	
  	/**
  	 * Event "tick" gives "tick_observable".
  	 */
  	protected CharSequence _asObservable(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		String _asIdentifier = namingService.asIdentifier(it.getName());
		_builder.append(_asIdentifier);
		_builder.append("_observable");
		return _builder;
	}
  	
  	public CharSequence asObserver(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		String _asIdentifier = namingService.asIdentifier(it.getName());
		_builder.append(_asIdentifier);
		_builder.append("_observer");
		return _builder;
	}
  	
  	/**
  	 * Event "on_tick" gives "OnTickObserver" via asClassName.
  	 */
  	public CharSequence asObserverClass(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		String _asClassName = this.asClassName(it.getName());
		_builder.append(_asClassName);
		_builder.append("Observer");
		return _builder;
	}

	public String asEscapedName(String it){
		return namingService.asEscapedIdentifier(it);
	}
	
	/**
	 * Splits the text on underscores, capitalises each piece and joins them with no separator, so
	 * "my_event" becomes "MyEvent". Empty pieces from "a__b" add nothing, giving "AB".
	 */
	public String asClassName(String it){
		Functions.Function1<String, CharSequence> _function_1 = new Functions.Function1<String, CharSequence>(){	
			public CharSequence apply(String s) {
				return StringExtensions.toFirstUpper(s);
			}
		};
		return IterableExtensions.<String>join(Arrays.<String>asList(it.split("_")), "", "", "", _function_1);
	}
	
	/**
	 * A keyword name gets "_variable" appended. The keyword check runs on the element, not on the
	 * text.
	 */
	private String _escaped(NamedElement it) {
		String varName = it.getName();
		boolean _isKeyword = namingService.isKeyword(it);
		if (_isKeyword) {
			varName = varName + "_variable";
		}
		return varName;
	}

	/**
	 * Events use the "_event" suffix instead, so a keyword event name stays apart from a keyword
	 * variable name.
	 */
	private String _escaped(Event it) {
		String varName = it.getName();
		boolean _isKeyword = namingService.isKeyword(it);
		if (_isKeyword) {
			varName = varName + "_event";
		}
		return varName;
	}

	/**
	 * Builds the setter name "assign_" plus the escaped property name, with no suffix.
	 */
	public String assign(Property it) {
		return methodName(it, "assign_", "");
	}
	
	/*
	 * return name of escaped assigner method
	 */
	private String methodName(Property it, String prefix, String suffix) {
		String methodName = prefix + namingService.asEscapedIdentifier(it.getName());
		
		// If the first candidate clashes with a state machine method, or the name counts as
		// derived, the name is rebuilt from the keyword-escaped identifier.
		if (namingService.isStatemachineMethod(methodName) || namingService.isDerivedIdentifier(it.getName())) {
			String _identifier = namingService.asIdentifier(escaped(it));
			methodName = prefix + _identifier;
		}
		
		return methodName + suffix;
	}
	
	public String stateEnumName() {
		return "State";
	}
	
	public String getNullStateName() {
		return "null_state";
	}
	
	/**
	 * Lower-cases the service's short name, so the result is always lower case.
	 */
	public String functionName(Step it) {
		return namingService.getShortName(it).toLowerCase();
	} 
	
	public String functionName(Method it) {
		return namingService.getShortName(it).toLowerCase();
	}
	
	public String rxpyModule() {
		return "rx";
	}
	
    /**
     * Takes the first EObject among the type's origin traces, picks a prefix for it and appends
     * "EvBuf". An interface "Sensor" gives "SensorEvBuf" and an internal scope gives
     * "InternalEvBuf". With no traces, head yields null, and eventBufferPrefix throws
     * IllegalArgumentException.
     */
    public String eventBufferTypeName(Type it) {
  		String result = null;
  		
  		EObject typeOrigin = IterableExtensions.<EObject>head(Iterables.<EObject>filter(this._originTracing.getOriginTraces(it), EObject.class));
  		CharSequence eventBufferPrefix = eventBufferPrefix(typeOrigin);
  		String name = eventBufferPrefix + "EvBuf";
  		result = name;
  		
  		return result;
    	
  	}
  	
  	protected CharSequence _eventBufferPrefix(InterfaceScope it){
  		CharSequence value = null;
  		
  		CharSequence interfaceTypeName = interfaceTypeName(it);
  		// A null type name, which can occur when the scope name is null, gives an empty prefix.
  		if (interfaceTypeName != null) {
  			value = interfaceTypeName;
  		} else {
  			value = "";
  		}
  		
  		return value;
  	}
  	
  	/**
  	 * Origins that are not a flow, an interface scope or an internal scope share the "TimeEvents"
  	 * prefix.
  	 */
  	protected CharSequence _eventBufferPrefix(EObject it) {
  		return "TimeEvents";
  	}
  	
  	protected CharSequence _eventBufferPrefix(InternalScope it) {
  		String result = null;
  		
  		// Shadow member scopes get their own buffer prefix, so their buffers do not share names
  		// with the regular internal buffer.
  		boolean isShadowMemberScope = _shadowMemberScope.isShadowMemberScope(it);
  		if (isShadowMemberScope) {
  			result = "Shadow";
  		} else {
  			result = "Internal";
  		}
  		
  		return result;
  	}
  	
  	/**
  	 * A buffer traced to the flow itself is named after the state machine.
  	 */
  	protected CharSequence _eventBufferPrefix(ExecutionFlow it){
  		return statemachineName(it);
  	}
  	
  	/**
  	 * Non-API methods get a "__" prefix so that they stay private to the generated class. "enter",
  	 * "exit" and "runCycle" keep their short name.
  	 */
  	public String methodShortName(Method it) {
  		boolean _isAPI = isAPI(it);
  		boolean _not = (!_isAPI);
  		if (_not) {
  			StringConcatenation _builder = new StringConcatenation();
  			_builder.append("__");
  			String _shortName = namingService.getShortName(it);
  			_builder.append(_shortName);
  			return _builder.toString();
  		}
  		return namingService.getShortName(it);
  	}
  	
  	/**
  	 * Only the three listed names count as API. A null name returns false without reaching the
  	 * switch.
  	 */
  	public boolean isAPI(Method it){
  		String _name = it.getName();
  		if (_name != null) {
  	  		switch (_name) {
  	  			case "enter":
  	  			case "exit":
  	  			case "runCycle":
  	  			return true;
  	  		}  		
  		}
  		return false;
  	}
  	
  	/**
  	 * The event's escaped name goes through asIdentifier and is prefixed with "is_raised_". The
  	 * same rule applies to raise_ and __raise_..._call below.
  	 */
  	public CharSequence isRaisedFunctionName(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("is_raised_");
		String _identifier = namingService.asIdentifier(escaped(it));
		_builder.append(_identifier);
		return _builder;
	}
	
	public CharSequence raiseFunctionName(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("raise_");
		String _identifier = namingService.asIdentifier(escaped(it));
		_builder.append(_identifier);
		return _builder;
	}
	
	public CharSequence raiseCallFunctionName(Event it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("__raise_");
		String _identifier = namingService.asIdentifier(escaped(it));
		_builder.append(_identifier);
		_builder.append("_call");
		return _builder;
	}
	
	/**
	 * Handles model objects and plain strings. The two model overloads capitalise the result,
	 * while the String overload does not.
	 */
	@XbaseGenerated
	public String statemachineName(Object it) {
		if (it instanceof ExecutionFlow) {
			return _statemachineName((ExecutionFlow) it);
		}
		if (it instanceof Statechart) {
			return _statemachineName((Statechart) it);
		}
		if (it instanceof String) {
			return _statemachineName((String) it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(it).toString());
	}
	
	@XbaseGenerated
	public String statemachineClassName(Notifier it) {
		if (it instanceof ExecutionFlow) {
			return _statemachineClassName((ExecutionFlow) it);
		}
		if (it instanceof Statechart) {
			return _statemachineClassName((Statechart) it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	/**
	 * Event, Parameter and Property are tested before Declaration so that their specific rules
	 * win. Any other non-null element gets the descriptive fallback, and only null throws.
	 */
	@XbaseGenerated
	public String identifier(EObject it) {
		if (it instanceof Event) {
			return _identifier((Event) it);
		}
		if (it instanceof Parameter) {
			return _identifier((Parameter) it);
		}
		if (it instanceof Property) {
			return _identifier((Property) it);
		}
		if (it instanceof Declaration) {
			return _identifier((Declaration) it);
		}
		if (it != null) {
			return _identifier(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	@XbaseGenerated
	public String getValueIdentifier(EObject it) {
		if (it instanceof Event) {
			return _getValueIdentifier((Event) it);
		}
		if (it != null) {
			return _getValueIdentifier(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	@XbaseGenerated
	public CharSequence interfaceTypeName(Scope it) {
		if (it instanceof InterfaceScope) {
			return _interfaceTypeName((InterfaceScope) it);
		}
		if (it != null) {
			return _interfaceTypeName(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	@XbaseGenerated
	public String operationCallbackInstance(Scope it) {
		if (it instanceof InterfaceScope) {
			return _operationCallbackInstance((InterfaceScope) it);
		}
		if (it instanceof InternalScope) {
			return _operationCallbackInstance((InternalScope) it);
		}
		if (it != null) {
			return _operationCallbackInstance(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	/**
	 * Only ExecutionState, Enumerator and RegularState are accepted. Any other named element, or
	 * null, throws.
	 */
	@XbaseGenerated
	public String stateName(NamedElement it) {
		if (it instanceof ExecutionState) {
			return _stateName((ExecutionState) it);
		}
		if (it instanceof Enumerator) {
			return _stateName((Enumerator) it);
		}
		if (it instanceof RegularState) {
			return _stateName((RegularState) it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	@XbaseGenerated
	public String enumAccess(Declaration it) {
		if (it instanceof EnumerationType) {
			return _enumAccess((EnumerationType) it);
		}
		if (it instanceof TypeAlias) {
			return _enumAccess((TypeAlias) it);
		}
		if (it != null) {
			return _enumAccess(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	@XbaseGenerated
	public CharSequence asObservable(EObject it) {
		if (it instanceof Event) {
			return _asObservable((Event) it);
		}
		if (it != null) {
			return _asObservable(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	/**
	 * Events are tested first so that they get the "_event" suffix instead of "_variable".
	 */
	@XbaseGenerated
	private String escaped(NamedElement it) {
		if (it instanceof Event) {
			return _escaped((Event) it);
		}
		if (it != null) {
			return _escaped(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
	
	/**
	 * The flow and both scope kinds are tested before the general EObject case, which would
	 * otherwise give every origin "TimeEvents".
	 */
	@XbaseGenerated
	protected CharSequence eventBufferPrefix(EObject it) {
		if (it instanceof ExecutionFlow) {
			return _eventBufferPrefix((ExecutionFlow) it);
		}
		if (it instanceof InterfaceScope) {
			return _eventBufferPrefix((InterfaceScope) it);
		}
		if (it instanceof InternalScope) {
			return _eventBufferPrefix((InternalScope) it);
		}
		if (it != null) {
			return _eventBufferPrefix(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{it}).toString());
	}
}
