/*
 * Writes one Python module that implements a statechart as a single class and saves it through the
 * file system access. generateStatemachine picks the output path, and content builds the text as a
 * fixed sequence of sections: a header, the license, imports, the observer class, and a class body
 * that holds the state enumeration, nested scope classes, the constructor, query functions, timing
 * functions, scope methods and flow functions. Submachine imports come last. Each section is
 * produced by a protected method or an injected helper, and all of them read the same
 * ExecutionFlow. Fields and numbers they emit line up across sections: the state enumeration, the
 * state vector and the history vector all use the null state name, and isActive and isFinal index
 * the vector that the constructor creates.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.generator.python.naming.PythonNamingService;
import com.syvilia.sct.generator.python.submodules.InternalFunctionsGenerator;
import com.syvilia.sct.generator.python.submodules.InternalTypes;
import com.syvilia.sct.generator.python.submodules.ScopeGenerator;
import com.syvilia.sct.generator.python.submodules.TimingFunctions;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sexec.extensions.StateVectorExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Generates the python code for a Statemachine class.
 */
@SuppressWarnings("all")
public class Statemachine {
  /**
   * Supplies most of the Python names in the output (class, state, vector and function names), so
   * renaming anything in the generated code starts here.
   */
  @Inject
  @Extension
  private Naming _naming;
  
  /**
   * Used only to escape state names before they are written into the comparisons of isStateActive
   * and isFinal.
   */
  @Inject
  @Extension
  private PythonNamingService _pythonNamingService;
  
  /**
   * Gives the implementation package path for the output file, the package name for the import
   * lines, and the license text.
   */
  @Inject
  @Extension
  private GenmodelEntries _genmodelEntries;
  
  @Inject
  @Extension
  private SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  private StateVectorExtensions _stateVectorExtensions;
  
  /**
   * Produces the observer class that is written just before the state machine class.
   */
  @Inject
  @Extension
  private PythonObservables _pythonObservables;
  
  /**
   * Its shadow event list controls both the Observer import and the per-event fields that
   * shadowEventProperties creates in the constructor.
   */
  @Inject
  @Extension
  private ShadowEventExtensions _shadowEventExtensions;
  
  @Inject
  @Extension
  private InternalTypes _internalTypes;
  
  @Inject
  @Extension
  private InternalFunctionsGenerator _internalFunctionsGenerator;
  
  @Inject
  @Extension
  private ITypeValueProvider _iTypeValueProvider;
  
  /**
   * Turns a type's default value into Python source; the constructor uses it for properties that
   * the init sequence does not set.
   */
  @Inject
  @Extension
  private InitialValueProvider _initialValueProvider;
  
  @Inject
  @Extension
  private FlowCode _flowCode;
  
  /**
   * Reports whether out-event observables are enabled for the generator entry; this decides,
   * together with the outgoing events, whether Observable is imported.
   */
  @Inject
  @Extension
  private ICoreLibraryHelper _iCoreLibraryHelper;
  
  @Inject
  @Extension
  private ScopeGenerator _scopeGenerator;
  
  @Inject
  @Extension
  private TimingFunctions _timingFunctions;
  
  @Inject
  @Extension
  private StringHelper _stringHelper;
  
  /**
   * Returns the submachine import lines, which are written at the end of the module rather than in
   * the import block.
   */
  @Inject
  protected PythonStatechartIncludeProvider imports;
  
  /**
   * The injected entry is the one read by imports and submachineImports, whereas content and
   * generateStatemachine use the entry passed to them (for the license and the path), so both
   * should be the same entry.
   */
  @Inject
  protected GeneratorEntry entry;
  
  /**
   * Builds the target name by joining the implementation package path, a slash and the Naming
   * result for the class name. For example, a package path "gen/sm" gives "gen/sm/" followed by
   * that result. The whole module text is then written in one call.
   */
  public void generateStatemachine(final ExecutionFlow flow, final GeneratorEntry entry, final IFileSystemAccess fsa) {
    final String implementationPackagePath = this._genmodelEntries.getImplementationPackagePath(entry);
    final String path = (implementationPackagePath + "/");
    String _py = this._naming.py(this._naming.statemachineClassName(flow));
    final String filename = (path + _py);
    final CharSequence content = this.content(flow, entry);
    fsa.generateFile(filename, content);
  }
  
  /**
   * Assembles the module in a fixed order that Python needs: imports and the observer class come
   * before the class that uses them, and nested classes come before the constructor that
   * instantiates them. Each nested section is appended with a tab as the indent argument, which
   * StringConcatenation puts in front of every line of the inserted multi-line text, so each
   * section lands inside the class body.
   */
  protected CharSequence content(final ExecutionFlow flow, final GeneratorEntry entry) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("# Implementation of statechart ");
    String _statemachineClassName = this._naming.statemachineClassName(flow);
    _builder.append(_statemachineClassName);
    _builder.append(".");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    String _licenseText = this._genmodelEntries.getLicenseText(entry);
    _builder.append(_licenseText);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    CharSequence _imports = this.imports(flow);
    _builder.append(_imports);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    CharSequence _observerClass = this._pythonObservables.observerClass(flow);
    _builder.append(_observerClass);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    _builder.append("class ");
    String _statemachineName = this._naming.statemachineName(flow);
    _builder.append(_statemachineName);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    // The first triple-quoted pair becomes the class docstring; the enumeration follows, and after
    // it a second string literal carries the implementation note.
    _builder.append("\t");
    _builder.append("\"\"\" State Enum");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    CharSequence _statesEnum = this.statesEnum(flow);
    _builder.append(_statesEnum, "	");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("Implementation of the state machine \'");
    String _statemachineName_1 = this._naming.statemachineName(flow);
    _builder.append(_statemachineName_1, "	");
    _builder.append("\'.");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("\t");
    // Internal types are written before the interface scope classes and the constructor, so they
    // are defined when those parts of the class body are reached.
    String _internalTypes = this._internalTypes.internalTypes(flow);
    _builder.append(_internalTypes, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _interfaceTypes = this.interfaceTypes(flow);
    _builder.append(_interfaceTypes, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _constructor = this.constructor(flow);
    _builder.append(_constructor, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _isActiveFunction = this.isActiveFunction(flow);
    _builder.append(_isActiveFunction, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    String _isFinalFunction = this.isFinalFunction(flow);
    _builder.append(_isFinalFunction, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _isStateActiveFunction = this.isStateActiveFunction(flow);
    _builder.append(_isStateActiveFunction, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _timingFunctions = this._timingFunctions.timingFunctions(flow);
    _builder.append(_timingFunctions, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _internalScopeFunctions = this.internalScopeFunctions(flow);
    _builder.append(_internalScopeFunctions, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _interfaceScopeFunctions = this.interfaceScopeFunctions(flow);
    _builder.append(_interfaceScopeFunctions, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    // Flow functions come last inside the class; the methods above may call them because Python
    // resolves methods at call time.
    CharSequence _functionImplementations = this._internalFunctionsGenerator.functionImplementations(flow);
    _builder.append(_functionImplementations, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.newLine();
    // Appended without a tab so the submachine imports sit at module level after the class, as the
    // emitted header line says.
    CharSequence _submachineImports = this.submachineImports(flow);
    _builder.append(_submachineImports);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Builds up to two import lines from the implementation package name and the module name from
   * Naming. Observable is imported only when out-event observables are enabled for the entry and
   * the flow has outgoing events. The manual _and mirrors a short-circuit &&, so hasOutgoingEvents
   * is not called when observables are off. Observer is imported only when there are shadow
   * events.
   */
  protected CharSequence imports(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _and = false;
    boolean _outEventObservablesUsed = this._iCoreLibraryHelper.getOutEventObservablesUsed(this.entry);
    if (!_outEventObservablesUsed) {
      _and = false;
    } else {
      boolean _hasOutgoingEvents = this._sExecExtensions.hasOutgoingEvents(flow);
      _and = _hasOutgoingEvents;
    }
    if (_and) {
      _builder.append("from ");
      String _dot = this._stringHelper.dot(this._genmodelEntries.getImplementationPackageName(this.entry), this._naming.rxpyModule());
      _builder.append(_dot);
      _builder.append(" import Observable");
      _builder.newLineIfNotEmpty();
    }
    // Despite its name, this flag is true when there are no shadow events, so the negation below
    // means at least one shadow event exists; shadowEventProperties relies on the Observer-based
    // classes in that same case.
    final boolean shadowEvents = IterableExtensions.isNullOrEmpty(this._shadowEventExtensions.getShadowEvents(flow));
    boolean _not = (!shadowEvents);
    if (_not) {
      _builder.append("from ");
      String _dot_1 = this._stringHelper.dot(this._genmodelEntries.getImplementationPackageName(this.entry), this._naming.rxpyModule());
      _builder.append(_dot_1);
      _builder.append(" import Observer");
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  /**
   * Emits a nested class whose single statement unpacks a tuple of all state names, plus the null
   * state name, from range(n + 1). For example, states A, B and C give "(A, B, C, <null>) =
   * range(4)", so A=0, B=1, C=2 and the null state is 3. The numbers follow the order of the
   * flow's state list, and isStateActive compares them as ranges.
   */
  protected CharSequence statesEnum(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("class ");
    String _stateEnumName = this._naming.stateEnumName();
    _builder.append(_stateEnumName);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("(");
    _builder.newLine();
    {
      EList<ExecutionState> _states = this._sExecExtensions.flow(flow).getStates();
      for(final ExecutionState state : _states) {
        // Each state name gets a trailing comma; the null state name is added last without one,
        // which closes the tuple.
        _builder.append("\t\t");
        String _stateName = this._naming.stateName(state);
        _builder.append(_stateName, "		");
        _builder.append(",");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("\t\t");
    String _nullStateName = this._naming.getNullStateName();
    _builder.append(_nullStateName, "		");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append(") = range(");
    // The range bound is the number of states plus one, so the tuple and the range have the same
    // length and the unpacking succeeds.
    Object[] _unwrapArray = Conversions.unwrapArray(this._sExecExtensions.flow(flow).getStates(), Object.class);
    int _length = ((Object[])_unwrapArray).length;
    int _plus = (_length + 1);
    _builder.append(Integer.valueOf(_plus), "	");
    _builder.append(")");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Writes one nested class per named interface scope. interfaceProperties later creates instances
   * of them in the constructor by the same interface type names.
   */
  protected CharSequence interfaceTypes(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Iterable<InterfaceScope> _namedInterfaceScopes = this._sExecExtensions.getNamedInterfaceScopes(flow);
      for(final InterfaceScope intfScope : _namedInterfaceScopes) {
        CharSequence _interfaceScopeClass = this._scopeGenerator.interfaceScopeClass(intfScope, flow);
        _builder.append(_interfaceScopeClass);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Writes nothing when the provider returns null or an empty list; otherwise it writes a header
   * line followed by each import string as given.
   */
  protected CharSequence submachineImports(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(this.imports.getImports(flow, this.entry));
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      _builder.append("# Submachine imports at the end to resolve cyclic dependencies");
      _builder.newLine();
      {
        Iterable<String> _imports = this.imports.getImports(flow, this.entry);
        for(final String i : _imports) {
          _builder.append(i);
          _builder.newLineIfNotEmpty();
        }
      }
    }
    return _builder;
  }
  
  /**
   * Builds __init__ so that every field exists before the init sequence code is emitted: interface
   * scope objects, default and internal scope members, shadow event fields, state and next-state
   * fields, timer fields and the history vector. The flow's init sequence comes after them,
   * followed by default values for properties. Each part is appended with a tab indent so it lands
   * in the method body.
   */
  protected CharSequence constructor(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def __init__(self):");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\" Declares all necessary variables including list of states, histories etc. ");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    CharSequence _interfaceProperties = this.interfaceProperties(flow);
    _builder.append(_interfaceProperties, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _interfaceScopeMembers = this.interfaceScopeMembers(flow);
    _builder.append(_interfaceScopeMembers, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _internalScopeMembers = this.internalScopeMembers(flow);
    _builder.append(_internalScopeMembers, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _shadowEventProperties = this.shadowEventProperties(flow);
    _builder.append(_shadowEventProperties, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _stateProperties = this.stateProperties(flow);
    _builder.append(_stateProperties, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _timedProperties = this.timedProperties(flow);
    _builder.append(_timedProperties, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _historyProperties = this.historyProperties(flow);
    _builder.append(_historyProperties, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("# initializations:");
    _builder.newLine();
    _builder.append("\t");
    // The flow's init sequence is converted to Python statements by FlowCode and written under the
    // "# initializations:" marker.
    CharSequence _code = this._flowCode.code(flow.getInitSequence());
    _builder.append(_code, "	");
    _builder.newLineIfNotEmpty();
    {
      // Each flow property without an initial value is set to its type's default value, converted to
      // Python syntax by the initial value provider. This happens after the init sequence code has been emitted.
      Iterable<Property> _properties = this._sExecExtensions.getProperties(flow);
      for(final Property p : _properties) {
        // A property is skipped only when it has an initial value and its container is not the
        // ExecutionFlow itself. So a property without an initial value, or any property held
        // directly by the flow, gets a default assignment. For example, an interface variable
        // declared with "= 5" is skipped, while an interface variable with no initializer gets
        // self.<name> = <default>.
        if (p.getInitialValue() != null && !(p.eContainer() instanceof ExecutionFlow)) continue; // set by the init sequence or, if constant, by its scope's members
        _builder.append("\t");
        _builder.append("self.");
        String _identifier = this._naming.identifier(p);
        _builder.append(_identifier, "	");
        _builder.append(" = ");
        // The type's default value comes from the type value provider, and the initial value
        // provider then renders it as Python for that type.
        CharSequence _initialValue = this._initialValueProvider.initialValue(this._iTypeValueProvider.defaultValue(p.getType()), p.getType());
        _builder.append(_initialValue, "	");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.newLine();
    return _builder;
  }
  
  /**
   * For each named interface scope, assigns self.<interface variable> to a new instance of the
   * matching nested class, named through the state machine class and given self as its only
   * argument. A blank line ends the block even when there are no named scopes.
   */
  protected CharSequence interfaceProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Iterable<InterfaceScope> _namedInterfaceScopes = this._sExecExtensions.getNamedInterfaceScopes(flow);
      for(final InterfaceScope intfScope : _namedInterfaceScopes) {
        _builder.append("self.");
        String _interfaceVariableName = this._naming.interfaceVariableName(intfScope);
        _builder.append(_interfaceVariableName);
        _builder.append(" = ");
        String _statemachineName = this._naming.statemachineName(flow);
        _builder.append(_statemachineName);
        _builder.append(".");
        CharSequence _interfaceTypeName = this._naming.interfaceTypeName(intfScope);
        _builder.append(_interfaceTypeName);
        _builder.append("(self)");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.newLine();
    return _builder;
  }
  
  /**
   * For each shadow event, writes three things: a field set to None, an observer attribute that
   * instantiates the event's observer class with self, and, only when the event carries a value, a
   * value field set to None. A blank line separates the groups for each event.
   */
  protected CharSequence shadowEventProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Iterable<Event> _shadowEvents = this._shadowEventExtensions.getShadowEvents(flow);
      for(final Event event : _shadowEvents) {
        _builder.append("self.");
        String _identifier = this._naming.identifier(event);
        _builder.append(_identifier);
        _builder.append(" = None");
        _builder.newLineIfNotEmpty();
        _builder.append("self.");
        CharSequence _asObserver = this._naming.asObserver(event);
        _builder.append(_asObserver);
        _builder.append(" = ");
        CharSequence _asObserverClass = this._naming.asObserverClass(event);
        _builder.append(_asObserverClass);
        _builder.append("(self)");
        _builder.newLineIfNotEmpty();
        final boolean hasValue = this._sExecExtensions.hasValue(event);
        if (hasValue) {
          _builder.append("self.");
          String _valueIdentifier = this._naming.getValueIdentifier(event);
          _builder.append(_valueIdentifier);
          _builder.append(" = None");
          _builder.newLineIfNotEmpty();
        }
        _builder.newLine();
      }
    }
    return _builder;
  }
  
  /**
   * Aliases the nested enum class as an instance field, clears the next state index, and creates a
   * state vector of the flow's vector size filled with the null state. For example, size 2 gives
   * [None] * 2, and a loop then sets both slots to the null state. The loop reads the enum through
   * self by its class name, which works because Python attribute lookup on an instance falls back
   * to class attributes.
   */
  protected CharSequence stateProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("# enumeration of all states:");
    _builder.newLine();
    _builder.append("self.");
    String _stateInstance = this._naming.stateInstance();
    _builder.append(_stateInstance);
    _builder.append(" =  ");
    String _statemachineName = this._naming.statemachineName(flow);
    _builder.append(_statemachineName);
    _builder.append(".");
    String _stateEnumName = this._naming.stateEnumName();
    _builder.append(_stateEnumName);
    _builder.newLineIfNotEmpty();
    _builder.append("self.");
    String _nextStateIndex = this._naming.nextStateIndex();
    _builder.append(_nextStateIndex);
    _builder.append(" = None");
    _builder.newLineIfNotEmpty();
    _builder.append("self.");
    String _stateVector = this._naming.stateVector();
    _builder.append(_stateVector);
    _builder.append(" = [None] * ");
    int _size = flow.getStateVector().getSize();
    _builder.append(Integer.valueOf(_size));
    _builder.newLineIfNotEmpty();
    _builder.append("for ");
    String _stateIndex = this._naming.stateIndex();
    _builder.append(_stateIndex);
    _builder.append(" in range(");
    int _size_1 = flow.getStateVector().getSize();
    _builder.append(Integer.valueOf(_size_1));
    _builder.append("):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("self.");
    String _stateVector_1 = this._naming.stateVector();
    _builder.append(_stateVector_1, "	");
    _builder.append("[");
    String _stateIndex_1 = this._naming.stateIndex();
    _builder.append(_stateIndex_1, "	");
    _builder.append("] = self.");
    String _stateEnumName_1 = this._naming.stateEnumName();
    _builder.append(_stateEnumName_1, "	");
    _builder.append(".");
    String _nullStateName = this._naming.getNullStateName();
    _builder.append(_nullStateName, "	");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Only timed flows get these fields: a timer service set to None and a list of None entries, one
   * per time event of the flow.
   */
  protected CharSequence timedProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    final boolean timed = this._sExecExtensions.isTimed(flow);
    if (timed) {
      _builder.append("# for timed statechart:");
      _builder.newLine();
      _builder.append("self.");
      String _timerService = this._naming.timerService();
      _builder.append(_timerService);
      _builder.append(" = None");
      _builder.newLineIfNotEmpty();
      _builder.append("self.");
      String _timeEvents = this._naming.timeEvents();
      _builder.append(_timeEvents);
      _builder.append(" = [None] * ");
      int _size = this._sExecExtensions.getTimeEvents(flow).size();
      _builder.append(Integer.valueOf(_size));
      _builder.newLineIfNotEmpty();
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Emitted only when the flow has history. It sizes the history vector from the flow's history
   * vector and fills it with the null state, in the same way as stateProperties fills the state
   * vector.
   */
  protected CharSequence historyProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    final boolean hasHistory = this._sExecExtensions.hasHistory(flow);
    if (hasHistory) {
      _builder.append("# history vector:");
      _builder.newLine();
      _builder.append("self.");
      String _historyVector = this._naming.historyVector();
      _builder.append(_historyVector);
      _builder.append(" = [None] * ");
      int _size = flow.getHistoryVector().getSize();
      _builder.append(Integer.valueOf(_size));
      _builder.newLineIfNotEmpty();
      _builder.append("for ");
      String _historyIndex = this._naming.historyIndex();
      _builder.append(_historyIndex);
      _builder.append(" in range(");
      int _size_1 = flow.getHistoryVector().getSize();
      _builder.append(Integer.valueOf(_size_1));
      _builder.append("):");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("self.");
      String _historyVector_1 = this._naming.historyVector();
      _builder.append(_historyVector_1, "	");
      _builder.append("[");
      String _historyIndex_1 = this._naming.historyIndex();
      _builder.append(_historyIndex_1, "	");
      _builder.append("] = self.");
      String _stateEnumName = this._naming.stateEnumName();
      _builder.append(_stateEnumName, "	");
      _builder.append(".");
      String _nullStateName = this._naming.getNullStateName();
      _builder.append(_nullStateName, "	");
      _builder.newLineIfNotEmpty();
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Writes the properties of the flow's internal scope as constructor members when that scope
   * exists.
   */
  protected CharSequence internalScopeMembers(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _xifexpression = null;
    InternalScope _internalScope = this._sExecExtensions.getInternalScope(flow);
    boolean _tripleNotEquals = (_internalScope != null);
    if (_tripleNotEquals) {
      _xifexpression = this._scopeGenerator.properties(_internalScope);
    }
    _builder.append(_xifexpression);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Writes the properties of the default (unnamed) interface scope directly on the machine, unlike
   * named scopes, which get their own objects in interfaceProperties.
   */
  protected CharSequence interfaceScopeMembers(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _xifexpression = null;
    InterfaceScope _defaultScope = this._sExecExtensions.getDefaultScope(flow);
    boolean _tripleNotEquals = (_defaultScope != null);
    if (_tripleNotEquals) {
      _xifexpression = this._scopeGenerator.properties(_defaultScope);
    }
    _builder.append(_xifexpression);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Builds isStateActive as a chain of if statements, one per state, ending in return False for
   * any other value. A leaf state is active when its vector slot equals its number. A composite
   * state is active when its slot lies between its own number and the number of its last substate.
   * For example, composite P=2 whose last substate is 5, at offset 0, gives (self.<vector>[0] >=
   * ...P) and (self.<vector>[0] <= ...<last>).
   */
  protected CharSequence isStateActiveFunction(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def ");
    String _isStateActive = this._naming.isStateActive();
    _builder.append(_isStateActive);
    _builder.append("(self, state):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\" Returns True if the given state is currently active otherwise false.");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    // The argument is copied to s, and every if test in the chain compares s.
    _builder.append("s = state");
    _builder.newLine();
    {
      EList<ExecutionState> _states = flow.getStates();
      for(final ExecutionState state : _states) {
        _builder.append("\t");
        _builder.append("if s == self.");
        String _stateInstance = this._naming.stateInstance();
        _builder.append(_stateInstance, "	");
        _builder.append(".");
        String _asEscapedIdentifier = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName(state));
        _builder.append(_asEscapedIdentifier, "	");
        _builder.append(":");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\t");
        _builder.append("return ");
        {
          boolean _isLeaf = state.isLeaf();
          if (_isLeaf) {
            _builder.append("self.");
            String _stateVector = this._naming.stateVector();
            _builder.append(_stateVector, "		");
            _builder.append("[");
            int _offset = state.getStateVector().getOffset();
            _builder.append(Integer.valueOf(_offset), "		");
            _builder.append("] == self.");
            String _stateInstance_1 = this._naming.stateInstance();
            _builder.append(_stateInstance_1, "		");
            _builder.append(".");
            String _asEscapedIdentifier_1 = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName(state));
            _builder.append(_asEscapedIdentifier_1, "		");
          } else {
            _builder.append("(self.");
            String _stateVector_1 = this._naming.stateVector();
            _builder.append(_stateVector_1, "		");
            _builder.append("[");
            int _offset_1 = state.getStateVector().getOffset();
            _builder.append(Integer.valueOf(_offset_1), "		");
            _builder.append("] >= self.");
            String _stateInstance_2 = this._naming.stateInstance();
            _builder.append(_stateInstance_2, "		");
            _builder.append(".");
            String _asEscapedIdentifier_2 = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName(state));
            _builder.append(_asEscapedIdentifier_2, "		");
            // The Java escape emits one backslash, which is a Python line continuation, so the
            // upper-bound test on the next line stays part of the same return expression.
            _builder.append(")\\");
            _builder.newLineIfNotEmpty();
            _builder.append("\t");
            _builder.append("\t");
            _builder.append("\t");
            _builder.append("and (self.");
            String _stateVector_2 = this._naming.stateVector();
            _builder.append(_stateVector_2, "			");
            _builder.append("[");
            int _offset_2 = state.getStateVector().getOffset();
            _builder.append(Integer.valueOf(_offset_2), "			");
            _builder.append("] <= self.");
            String _stateInstance_3 = this._naming.stateInstance();
            _builder.append(_stateInstance_3, "			");
            _builder.append(".");
            String _asEscapedIdentifier_3 = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName((NamedElement) IterableExtensions.last(this._sExecExtensions.subStates(state))));
            _builder.append(_asEscapedIdentifier_3, "			");
            _builder.append(")");
          }
        }
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("\t");
    _builder.append("return False");
    _builder.newLine();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Builds isActive as one return expression that joins a test per state vector slot with or. Each
   * test checks that the slot is not the null state. For a vector of size 2 it reads
   * (self.<vector>[0] is not ...<null>) or (self.<vector>[1] is not ...<null>). appendImmediate
   * writes the separator directly after the previous test, so the expression stays on one line.
   */
  protected CharSequence isActiveFunction(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def ");
    String _isActive = this._naming.isActive();
    _builder.append(_isActive);
    _builder.append("(self):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\" @see IStatemachine#");
    String _isActive_1 = this._naming.isActive();
    _builder.append(_isActive_1, "	");
    _builder.append("()");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("return ");
    final int size = flow.getStateVector().getSize();
    final ExclusiveRange range = new ExclusiveRange(0, size, true);
    boolean _hasElements = false;
    for(final Integer s : range) {
      if (!_hasElements) {
        _hasElements = true;
      } else {
        _builder.appendImmediate(" or ", "	");
      }
      _builder.append("(self.");
      String _stateVector = this._naming.stateVector();
      _builder.append(_stateVector, "	");
      _builder.append("[");
      _builder.append(s, "	");
      _builder.append("] is not self.");
      String _stateInstance = this._naming.stateInstance();
      _builder.append(_stateInstance, "	");
      _builder.append(".");
      String _nullStateName = this._naming.getNullStateName();
      _builder.append(_nullStateName, "	");
      _builder.append(")");
    }
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Builds isFinal and returns it as a String. The docstring part goes through the outer builder,
   * and the body comes from one of two separate builders that are joined by plain concatenation.
   * Because of that, each body line carries its own leading tab instead of relying on an indent
   * argument. finalStateImpactVector yields, for each state vector slot, a list of the final
   * states that affect it.
   */
  protected String isFinalFunction(final ExecutionFlow flow) {
    String _xblockexpression = null;
    {
      final List<ExecutionState>[] finalVector = this._stateVectorExtensions.finalStateImpactVector(flow);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("def ");
      String _isFinal = this._naming.isFinal();
      _builder.append(_isFinal);
      _builder.append("(self):");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"");
      {
        // When the final states do not cover every slot, the docstring line says the function
        // always returns false, and the else branch below emits exactly that.
        boolean _isCompletelyCovered = this._stateVectorExtensions.isCompletelyCovered(finalVector);
        boolean _not = (!_isCompletelyCovered);
        if (_not) {
          _builder.append("Always returns \'false\' since this state machine can never become final.");
        }
      }
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("@see IStatemachine#");
      String _isFinal_1 = this._naming.isFinal();
      _builder.append(_isFinal_1, "	");
      _builder.append("()");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"");
      _builder.newLine();
      CharSequence _xifexpression = null;
      boolean _isCompletelyCovered_1 = this._stateVectorExtensions.isCompletelyCovered(finalVector);
      // When coverage is complete, the result is a conjunction over slots, and each slot is a
      // disjunction over the final states listed for it. A slot matches a final state's number
      // when that state sits at this slot, and the null state otherwise. For example, with two
      // slots that both list F at offset 0, the result is (self.<vector>[0] == ...F) and
      // (self.<vector>[1] == ...<null>).
      if (_isCompletelyCovered_1) {
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append("\t");
        _builder_1.append("return ");
        // Wrapping the array as a list only serves to read its length, which gives the number of
        // slots to iterate.
        final int size = ((List<?>) Conversions.doWrapArray(finalVector)).size();
        final ExclusiveRange range = new ExclusiveRange(0, size, true);
        boolean _hasElements = false;
        for(final Integer s : range) {
          if (!_hasElements) {
            _hasElements = true;
          } else {
            _builder_1.appendImmediate(" and ", "	");
          }
          _builder_1.append("(");
          {
            boolean _hasElements_1 = false;
            for(final ExecutionState fs : finalVector[(s).intValue()]) {
              if (!_hasElements_1) {
                _hasElements_1 = true;
              } else {
                _builder_1.appendImmediate(" or ", "	");
              }
              _builder_1.append("self.");
              String _stateVector = this._naming.stateVector();
              _builder_1.append(_stateVector, "	");
              _builder_1.append("[");
              _builder_1.append(s, "	");
              _builder_1.append("] == ");
              {
                int _offset = fs.getStateVector().getOffset();
                boolean _equals = (_offset == (s).intValue());
                if (_equals) {
                  _builder_1.append("self.");
                  String _stateInstance = this._naming.stateInstance();
                  _builder_1.append(_stateInstance, "	");
                  _builder_1.append(".");
                  String _asEscapedIdentifier = this._pythonNamingService.asEscapedIdentifier(this._naming.stateName(fs));
                  _builder_1.append(_asEscapedIdentifier, "	");
                } else {
                  _builder_1.append("self.");
                  String _stateInstance_1 = this._naming.stateInstance();
                  _builder_1.append(_stateInstance_1, "	");
                  _builder_1.append(".");
                  String _nullStateName = this._naming.getNullStateName();
                  _builder_1.append(_nullStateName, "	");
                }
              }
            }
          }
          _builder_1.append(")");
        }
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("\t\t\t\t\t\t\t");
        _builder_1.newLine();
        _xifexpression = _builder_1;
      } else {
        StringConcatenation _builder_2 = new StringConcatenation();
        _builder_2.append("\t");
        _builder_2.append("return False");
        _builder_2.newLine();
        _builder_2.append("\t\t");
        _builder_2.newLine();
        _xifexpression = _builder_2;
      }
      _xblockexpression = (_builder.toString() + _xifexpression);
    }
    return _xblockexpression;
  }
  
  /**
   * Writes the methods of every internal scope the flow reports, one after another inside the
   * class body.
   */
  protected CharSequence internalScopeFunctions(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Iterable<InternalScope> _internalScopes = this._sExecExtensions.getInternalScopes(flow);
      for(final InternalScope scope : _internalScopes) {
        CharSequence _methods = this._scopeGenerator.methods(scope);
        _builder.append(_methods);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Writes methods only for the default interface scope; named interface scopes get their methods
   * inside the nested classes built by interfaceTypes.
   */
  protected CharSequence interfaceScopeFunctions(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _xifexpression = null;
    InterfaceScope _defaultScope = this._sExecExtensions.getDefaultScope(flow);
    boolean _tripleNotEquals = (_defaultScope != null);
    if (_tripleNotEquals) {
      _xifexpression = this._scopeGenerator.methods(_defaultScope);
    }
    _builder.append(_xifexpression);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
}
