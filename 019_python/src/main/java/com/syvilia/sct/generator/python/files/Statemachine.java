/*
 * Renders the Python source module for one statechart execution flow and writes it through the
 * generator's file system access. generateStatemachine asks content for the text, which emits a
 * module docstring, the import lines, the observer class and then one Python class. The body of
 * that class is built by the section methods in a fixed order: state enum, internal and interface
 * types, __init__, is-active, is-final, state-active check, timing functions, scope functions and
 * internal function bodies. Several sections share conventions: state numbers follow the flow's
 * state order with the null state numbered last, and the state and history vectors start out
 * holding that null state.
 */
package com.syvilia.sct.generator.python.files;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypesUtil;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.generator.python.FlowCode;
import com.syvilia.sct.generator.python.GenmodelEntries;
import com.syvilia.sct.generator.python.InitialValueProvider;
import com.syvilia.sct.generator.python.PythonObservables;
import com.syvilia.sct.generator.python.PythonStatechartIncludeProvider;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.generator.python.naming.PythonNamingService;
import com.syvilia.sct.generator.python.submodules.InternalFunctionsGenerator;
import com.syvilia.sct.generator.python.submodules.InternalTypes;
import com.syvilia.sct.generator.python.submodules.ScopeGenerator;
import com.syvilia.sct.generator.python.submodules.TimingFunctions;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.StateVector;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sexec.extensions.StateVectorExtensions;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.OutputConfiguration;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IntegerRange;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Keeps no per-run data of its own; everything comes from the injected helpers, the injected
 * generator entry and the flow passed to each method.
 */
public class Statemachine {
  @Inject
  @Extension
  private Naming _naming;
  
  @Inject
  @Extension
  private PythonNamingService _pythonNamingService;
  
  @Inject
  @Extension
  private GenmodelEntries _genmodelEntries;
  
  @Inject
  @Extension
  private SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  private StateVectorExtensions _stateVectorExtensions;
  
  @Inject
  @Extension
  private PythonObservables _pythonObservables;
  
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
  
  @Inject
  @Extension
  private InitialValueProvider _initialValueProvider;
  
  @Inject
  @Extension
  private FlowCode _flowCode;
  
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
  
  @Inject
  @Extension
  private PackageInit _packageInit;
  
  @Inject
  @Extension
  protected TypesUtil _typesUtil;
  
  /**
   * Source of the sub-machine import strings, which submachineImports writes out one per line.
   */
  @Inject
  protected PythonStatechartIncludeProvider imports;
  
  /**
   * imports and getRelativeLibFolder read the library folder, package path and observables feature
   * from this injected entry, not from the entry argument of generateStatemachine or content.
   * Those settings therefore follow this field even when a different entry is passed in.
   */
  @Inject
  protected GeneratorEntry entry;
  
  /**
   * Builds the whole module text first, then writes it to basePackagePath + "/" + the file name
   * that py derives from the class name. For example, base "a/b" gives "a/b/" followed by that
   * name. A package __init__ is generated only for a non-empty base path, because an empty path
   * names no package directory to initialise.
   */
  public void generateStatemachine(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
    CharSequence _content = this.content(flow, entry, fsa);
    String basePackagePath = this._genmodelEntries.getBasePackagePath(entry);
    String _statemachineClassName = this._naming.statemachineClassName(flow);
    String _py = this._naming.py(_statemachineClassName);
    String _plus = (basePackagePath + "/");
    final String fullPath = (_plus + _py);
    fsa.generateFile(fullPath, _content);
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(basePackagePath);
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      this._packageInit.generatePyPackageInit(fsa, basePackagePath, entry);
    }
  }
  
  /**
   * generate the content of the statemachine class here
   */
  protected CharSequence content(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
    // Each section after the class header is appended after a tab and with a tab as indent
    // argument. StringConcatenation repeats that indent on every line of a multi-line section, so
    // the whole section becomes part of the class body. Leaving out the indent argument would push
    // the second and later lines of a section back to module level.
    StringConcatenation _builder = new StringConcatenation();
    // The license text from the entry is placed before the closing triple quote, so it becomes
    // part of the module docstring rather than code.
    _builder.append("\"\"\"Implementation of statechart ");
    String _statemachineClassName = this._naming.statemachineClassName(flow);
    _builder.append(_statemachineClassName);
    _builder.append(".");
    _builder.newLineIfNotEmpty();
    String _licenseText = this._genmodelEntries.getLicenseText(entry);
    _builder.append(_licenseText);
    _builder.newLineIfNotEmpty();
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.newLine();
    // Imports and the observer class are appended without indentation, so they stay at module
    // level ahead of the class statement.
    CharSequence _imports = this.imports(flow, fsa);
    _builder.append(_imports);
    _builder.newLineIfNotEmpty();
    CharSequence _observerClass = this._pythonObservables.observerClass(flow);
    _builder.append(_observerClass);
    _builder.newLineIfNotEmpty();
    _builder.append("class ");
    String _statemachineName = this._naming.statemachineName(flow);
    _builder.append(_statemachineName);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"Implementation of the state machine ");
    String _statemachineName_1 = this._naming.statemachineName(flow);
    _builder.append(_statemachineName_1, "	");
    _builder.append(".");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.newLine();
    _builder.append("\t");
    // The enum class comes first in the class body. stateProperties, isActiveFunction,
    // isFinalFunction and isStateActiveFunction all generate code that refers to its members
    // through self.
    CharSequence _statesEnum = this.statesEnum(flow);
    _builder.append(_statesEnum, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("\t");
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
    // Timing functions, scope functions and function implementations come from separate
    // generators; each is indented into the class body in the same way as the local sections.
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
    CharSequence _functionImplementations = this._internalFunctionsGenerator.functionImplementations(flow);
    _builder.append(_functionImplementations, "	");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * generate the required imports according to the used libraries etc.
   */
  protected CharSequence imports(final ExecutionFlow it, final ISCTFileSystemAccess fsa) {
    StringConcatenation _builder = new StringConcatenation();
    // A non-null library target folder parameter makes the generated module insert a folder into
    // sys.path before any other import. That folder is computed from __file__ at Python import
    // time, so it is resolved relative to the module's own directory wherever the program is
    // started.
    final FeatureParameterValue libraryTargetFolderValue = this._iCoreLibraryHelper.getLibraryTargetFolderValue(this.entry);
    boolean _tripleNotEquals = (libraryTargetFolderValue != null);
    if (_tripleNotEquals) {
      {
        _builder.append("import sys, os");
        _builder.newLine();
        _builder.append("sys.path.insert(0, os.path.abspath(os.path.join(os.path.dirname(__file__), \'");
        String _relativeLibFolder = this.getRelativeLibFolder(fsa);
        _builder.append(_relativeLibFolder);
        _builder.append("\')))");
        _builder.newLineIfNotEmpty();
      }
    }
    // Observable is imported only when two conditions hold: the out-event observables feature is
    // on, and the flow has outgoing events. If either is false, the line is left out.
    boolean _outEventObservablesUsed = this._iCoreLibraryHelper.getOutEventObservablesUsed(this.entry);
    if (_outEventObservablesUsed) {
      boolean _hasOutgoingEvents = this._sExecExtensions.hasOutgoingEvents(it);
      if (_hasOutgoingEvents) {
        _builder.append("from ");
        String _library_package = this._genmodelEntries.getLibraryPackage(this.entry);
        String _rxpyModule = this._naming.rxpyModule();
        String _dot = this._stringHelper.dot(_library_package, _rxpyModule);
        _builder.append(_dot);
        _builder.append(" import Observable");
        _builder.newLineIfNotEmpty();
      }
    }
    // The Observer import depends only on whether the flow has shadow events, not on the
    // observables feature flag checked above.
    Iterable<Event> _shadowEvents = this._shadowEventExtensions.getShadowEvents(it);
    boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(_shadowEvents);
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      _builder.append("from ");
      String _library_package_1 = this._genmodelEntries.getLibraryPackage(this.entry);
      String _rxpyModule_1 = this._naming.rxpyModule();
      String _dot_1 = this._stringHelper.dot(_library_package_1, _rxpyModule_1);
      _builder.append(_dot_1);
      _builder.append(" import Observer");
      _builder.newLineIfNotEmpty();
    }
    // Sub-machine imports come last. The trailing newLine leaves a blank line before the observer
    // class.
    ExecutionFlow _flow = this._sExecExtensions.flow(it);
    CharSequence _submachineImports = this.submachineImports(_flow);
    _builder.append(_submachineImports);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Builds the path from the module's directory back to the library folder. It adds one "../" per
   * name segment of the base package path, so base "a/b" has two segments and gives "../../". If
   * the library output directory differs from the default output directory, "../" plus the library
   * directory is appended. For example, default "src-gen" and library "lib" turn "../../" into
   * "../../../lib". When the two directories are equal, only the climb remains.
   */
  protected String getRelativeLibFolder(final ISCTFileSystemAccess fsa) {
    String _switchResult = null;
    final Path base = Paths.get(this._genmodelEntries.getBasePackagePath(this.entry));
    String rel = "";
    // The climb is built only for a non-empty base path. IntegerRange(1, nameCount) includes both
    // ends, so it yields exactly nameCount copies of "../", joined with no separator.
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(this._genmodelEntries.getBasePackagePath(this.entry));
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      int _nameCount = base.getNameCount();
      IntegerRange _upTo = new IntegerRange(1, _nameCount);
      final Functions.Function1<Integer, String> _function = new Functions.Function1<Integer, String>() {
        @Override
        public String apply(final Integer i) {
          return "../";
        }
      };
      Iterable<String> _map = IterableExtensions.<Integer, String>map(_upTo, _function);
      rel = IterableExtensions.join(_map);
    }
    // Both output directories are read from configurations registered under these two keys. The
    // lookups have no fallback, and the comparison below is on the directory strings.
    final String defaultTarget = ((OutputConfiguration) fsa.getOutputConfigurations().get("DEFAULT_OUTPUT")).getOutputDirectory();
    final String libTarget = ((OutputConfiguration) fsa.getOutputConfigurations().get("LIBRARY_TARGET_FOLDER")).getOutputDirectory();
    boolean _notEquals = (!Objects.equals(libTarget, defaultTarget));
    if (_notEquals) {
      rel = (rel + ("../" + libTarget));
    }
    _switchResult = rel;
    return _switchResult;
  }
  
  /**
   * Creates state enum definition
   */
  protected CharSequence statesEnum(final ExecutionFlow it) {
    // Emits a tuple of state names that is unpacked from range(n + 1). Each state gets its
    // position in the flow's state list, and the null state gets n. For three states A, B and C,
    // the text is a tuple of A, B, C and the null state name assigned from range(4), which gives
    // them 0, 1, 2 and 3.
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("class ");
    String _stateEnumName = this._naming.stateEnumName();
    _builder.append(_stateEnumName);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\" State Enum");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("(");
    _builder.newLine();
    ExecutionFlow _flow = this._sExecExtensions.flow(it);
    EList<ExecutionState> _states = _flow.getStates();
    // This loop fixes every state's number. The range test that isStateActiveFunction generates
    // for composite states compares against these numbers.
    for (final ExecutionState state : _states) {
      _builder.append("\t");
      _builder.append("\t");
      String _stateName = this._naming.stateName(state);
      _builder.append(_stateName, "		");
      _builder.append(",");
      _builder.newLineIfNotEmpty();
    }
    _builder.append("\t");
    _builder.append("\t");
    String _nullStateName = this._naming.getNullStateName();
    _builder.append(_nullStateName, "		");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    // The length comes from the same state list plus one for the null state, so the number of
    // names always equals the length of the range and the unpacking cannot fail.
    _builder.append(") = range(");
    ExecutionFlow _flow_1 = this._sExecExtensions.flow(it);
    EList<ExecutionState> _states_1 = _flow_1.getStates();
    Object _unwrapArray = Conversions.unwrapArray(_states_1, Object.class);
    int _length = ((Object[])_unwrapArray).length;
    int _plus = (_length + 1);
    _builder.append(_plus, "	");
    _builder.append(")");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Produces one nested class per named interface scope. The default scope is not handled here;
   * interfaceScopeMembers and interfaceScopeFunctions place its members and methods directly in
   * the state machine class.
   */
  protected CharSequence interfaceTypes(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<InterfaceScope> _namedInterfaceScopes = this._sExecExtensions.getNamedInterfaceScopes(flow);
    for (final InterfaceScope scope : _namedInterfaceScopes) {
      CharSequence _interfaceScopeClass = this._scopeGenerator.interfaceScopeClass(scope, flow);
      _builder.append(_interfaceScopeClass);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  /**
   * Writes each import string verbatim on its own line; an empty iterable adds nothing.
   */
  protected CharSequence submachineImports(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<String> _imports = this.imports.getImports(flow, this.entry);
    for (final String i : _imports) {
      _builder.append(i);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  /**
   * In the generated __init__, all attributes are declared first: interface objects, default and
   * internal scope members, shadow events, the state vector, timer data and the history vector.
   * The code from the init sequence comes after them, so statements produced from that sequence
   * find these attributes already present. Property defaults are written last.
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
    // stateVector assignments are removed from the init sequence before it is turned into Python
    // by FlowCode, because stateProperties already fills every slot with the null state.
    Sequence _initSequence = flow.getInitSequence();
    final Sequence initSequenceWithoutStateConf = this.removeStateConfFromInit(_initSequence);
    CharSequence _code = this._flowCode.code(initSequenceWithoutStateConf);
    _builder.append(_code, "	");
    _builder.newLineIfNotEmpty();
    // Each property the skip rule lets through gets a default assignment. A property with no
    // initial value, or one contained directly in the flow, becomes self.identifier = the value
    // that initialValueProvider renders from its type's defaultValue, even if it also has an
    // initial value.
    final Iterable<Property> properties = this._sExecExtensions.getProperties(flow);
    for (final Property p : properties) {
      if (p.getInitialValue() != null && !(p.eContainer() instanceof ExecutionFlow)) continue; // set by the init sequence or, if constant, by its scope's members
      _builder.append("\t");
      _builder.append("self.");
      String _identifier = this._naming.identifier(p);
      _builder.append(_identifier, "	");
      _builder.append(" = ");
      Object _defaultValue = this._iTypeValueProvider.defaultValue(p.getType());
      CharSequence _initialValue = this._initialValueProvider.initialValue(_defaultValue, p.getType());
      _builder.append(_initialValue, "	");
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    return _builder;
  }
  
  /**
   * helper function to remove assignments of the stateVector variable
   * from the given sequence
   */
  protected Sequence removeStateConfFromInit(final Sequence seq) {
    // Removes matching steps in two passes: first collect, then remove. Removing from the step
    // list while forEach is still walking it would disturb the iteration. A step matches only if
    // it is an Execution whose statement is an assignment to an element reference whose target is
    // a NamedElement named "stateVector". Only the direct steps of this sequence are examined, not
    // steps inside nested sequences. The sequence is changed in place and returned, so the flow's
    // own init sequence keeps this removal afterwards.
    Sequence _elvis = null;
    final List<Execution> stepForStateConf = CollectionLiterals.<Execution>newArrayList();
    final Consumer<Step> _function = new Consumer<Step>() {
      @Override
      public void accept(final Step it) {
        // Each instanceof test guards the cast that follows it; a step failing any one of them is
        // left in the sequence.
        if ((it instanceof Execution)) {
          final Expression stepsExpression = ((Execution)it).getStatement();
          if (stepsExpression instanceof AssignmentExpression) {
            final Expression _statement = ((Execution)it).getStatement();
            final Expression stepsAsignmentExpr = ((AssignmentExpression) _statement).getVarRef();
            if (stepsAsignmentExpr instanceof ElementReferenceExpression) {
              final Expression stepVarref = ((AssignmentExpression)stepsExpression).getVarRef();
              EObject _reference = ((ElementReferenceExpression) stepVarref).getReference();
              if ((_reference instanceof NamedElement)) {
                EObject _reference_1 = ((ElementReferenceExpression) stepVarref).getReference();
                String _name = ((NamedElement) _reference_1).getName();
                boolean _equals = Objects.equals(_name, "stateVector");
                if (_equals) {
                  stepForStateConf.add(((Execution)it));
                }
              }
            }
          }
        }
      }
    };
    // First pass: walks the direct steps and collects every stateVector assignment.
    seq.getSteps().forEach(_function);
    final Consumer<Execution> _function_1 = new Consumer<Execution>() {
      @Override
      public void accept(final Execution step) {
        seq.getSteps().remove(step);
      }
    };
    // Second pass: runs only after the walk above has finished, removing each collected step from
    // the same list.
    stepForStateConf.forEach(_function_1);
    _elvis = seq;
    return _elvis;
  }
  
  /**
   * Each named interface scope gets an attribute holding an instance of its nested class. The
   * instance is created as MachineName.InterfaceTypeName(self), so it receives the state machine
   * object. A blank line follows even when there are no named scopes.
   */
  protected CharSequence interfaceProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<InterfaceScope> _namedInterfaceScopes = this._sExecExtensions.getNamedInterfaceScopes(flow);
    for (final InterfaceScope scope : _namedInterfaceScopes) {
      _builder.append("self.");
      String _interfaceVariableName = this._naming.interfaceVariableName(scope);
      _builder.append(_interfaceVariableName);
      _builder.append(" = ");
      String _statemachineName = this._naming.statemachineName(flow);
      _builder.append(_statemachineName);
      _builder.append(".");
      CharSequence _interfaceTypeName = this._naming.interfaceTypeName(scope);
      _builder.append(_interfaceTypeName);
      _builder.append("(self)");
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    return _builder;
  }
  
  /**
   * For each shadow event, three things are emitted: an attribute for the event itself set to
   * None, an observer attribute built by calling the event's observer class with the machine, and,
   * only for events that carry a value, a value attribute also set to None. A blank line follows
   * each event's group.
   */
  protected CharSequence shadowEventProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<Event> _shadowEvents = this._shadowEventExtensions.getShadowEvents(flow);
    for (final Event event : _shadowEvents) {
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
      boolean _hasValue = this._sExecExtensions.hasValue(event);
      if (_hasValue) {
        _builder.append("self.");
        String _valueIdentifier = this._naming.getValueIdentifier(event);
        _builder.append(_valueIdentifier);
        _builder.append(" = None");
        _builder.newLineIfNotEmpty();
      }
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Binds the enum class to an instance attribute, then creates the state vector as a list with
   * one slot per vector position and sets every slot to the null state. A vector of size 2 yields
   * [None] * 2 followed by a loop over range(2) that overwrites both slots.
   */
  protected CharSequence stateProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("# enumeration of all states:");
    _builder.newLine();
    _builder.append("self.");
    String _stateInstance = this._naming.stateInstance();
    _builder.append(_stateInstance);
    _builder.append(" = ");
    String _statemachineName = this._naming.statemachineName(flow);
    _builder.append(_statemachineName);
    _builder.append(".");
    String _stateEnumName = this._naming.stateEnumName();
    _builder.append(_stateEnumName);
    _builder.newLineIfNotEmpty();
    // The leading double underscore makes Python mangle this attribute name with the class name,
    // so code outside the class body cannot reach it under this spelling.
    _builder.append("self.__state_conf_vector_changed = None");
    _builder.newLine();
    _builder.append("self.");
    String _stateVector = this._naming.stateVector();
    _builder.append(_stateVector);
    _builder.append(" = [None] * ");
    StateVector _stateVector_1 = flow.getStateVector();
    int _size = _stateVector_1.getSize();
    _builder.append(_size);
    _builder.newLineIfNotEmpty();
    _builder.append("for ");
    String _stateIndex = this._naming.stateIndex();
    _builder.append(_stateIndex);
    _builder.append(" in range(");
    StateVector _stateVector_2 = flow.getStateVector();
    int _size_1 = _stateVector_2.getSize();
    _builder.append(_size_1);
    _builder.append("):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("self.");
    String _stateVector_3 = this._naming.stateVector();
    _builder.append(_stateVector_3, "	");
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
   * Emitted only for timed flows. The timer service starts as None, and the time event list gets
   * one None slot per time event; three time events give [None] * 3.
   */
  protected CharSequence timedProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _isTimed = this._sExecExtensions.isTimed(flow);
    if (_isTimed) {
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
      // The list size is the number of time events that getTimeEvents finds in the flow at
      // generation time.
      int _size = this._sExecExtensions.getTimeEvents(flow).size();
      _builder.append(_size);
      _builder.newLineIfNotEmpty();
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Emitted only for flows with history. The history vector is sized from the flow's history
   * vector, and, like the state vector, every slot starts as the null state.
   */
  protected CharSequence historyProperties(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _hasHistory = this._sExecExtensions.hasHistory(flow);
    if (_hasHistory) {
      _builder.append("# history vector:");
      _builder.newLine();
      _builder.append("self.");
      String _historyVector = this._naming.historyVector();
      _builder.append(_historyVector);
      _builder.append(" = [None] * ");
      StateVector _historyVector_1 = flow.getHistoryVector();
      int _size = _historyVector_1.getSize();
      _builder.append(_size);
      _builder.newLineIfNotEmpty();
      _builder.append("for ");
      String _historyIndex = this._naming.historyIndex();
      _builder.append(_historyIndex);
      _builder.append(" in range(");
      StateVector _historyVector_2 = flow.getHistoryVector();
      int _size_1 = _historyVector_2.getSize();
      _builder.append(_size_1);
      _builder.append("):");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("self.");
      String _historyVector_3 = this._naming.historyVector();
      _builder.append(_historyVector_3, "	");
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
   * Takes the properties of the one internal scope that getInternalScope returns, while
   * internalScopeFunctions below walks every scope from getInternalScopes.
   */
  protected CharSequence internalScopeMembers(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _switchResult = null;
    InternalScope _internalScope = this._sExecExtensions.getInternalScope(flow);
    if (_internalScope != null) {
      _switchResult = this._scopeGenerator.properties(_internalScope);
    }
    _builder.append(_switchResult);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Only the default interface scope's properties become attributes directly on the machine. Named
   * scopes keep theirs in the objects that interfaceProperties creates.
   */
  protected CharSequence interfaceScopeMembers(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _switchResult = null;
    InterfaceScope _defaultScope = this._sExecExtensions.getDefaultScope(flow);
    if (_defaultScope != null) {
      _switchResult = this._scopeGenerator.properties(_defaultScope);
    }
    _builder.append(_switchResult);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Function to determine if a certain state is currently active.
   * This is also used as functionality behind isStateActive ... that is a function
   * that returns if a certain state is currently active.
   * If a state is not leaf: check if state is in range between given state and last substate.
   * Otherwise check if leaf state is current state.
   */
  protected CharSequence isStateActiveFunction(final ExecutionFlow flow) {
    // Generates one if statement per state, in flow order, each returning at once; a state value
    // that matches none falls through to return False. A leaf state is active when the slot at its
    // state vector offset equals its own enum value. A composite state is active when that slot
    // holds any value from its own number up to the number of its last substate. For example, a
    // parent numbered 2 with substates 3 and 4 tests slot >= 2 and slot <= 4. This relies on its
    // substates following the parent consecutively in the order statesEnum uses for numbering.
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def ");
    String _isStateActive = this._naming.isStateActive();
    _builder.append(_isStateActive);
    _builder.append("(self, state):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"Checks if the state is currently active.");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("s = state");
    _builder.newLine();
    EList<ExecutionState> _states = flow.getStates();
    for (final ExecutionState state : _states) {
      {
        _builder.append("\t");
        _builder.append("if s == self.");
        String _stateInstance = this._naming.stateInstance();
        _builder.append(_stateInstance, "	");
        _builder.append(".");
        String _stateName = this._naming.stateName(state);
        String _asEscapedIdentifier = this._pythonNamingService.asEscapedIdentifier(_stateName);
        _builder.append(_asEscapedIdentifier, "	");
        _builder.append(":");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\t");
        _builder.append("return ");
        boolean _isLeaf = state.isLeaf();
        if (_isLeaf) {
          _builder.append("self.");
          String _stateVector = this._naming.stateVector();
          _builder.append(_stateVector, "		");
          _builder.append("[");
          StateVector _stateVector_1 = state.getStateVector();
          int _offset = _stateVector_1.getOffset();
          _builder.append(_offset, "		");
          _builder.append("] == self.");
          String _stateInstance_1 = this._naming.stateInstance();
          _builder.append(_stateInstance_1, "		");
          _builder.append(".");
          String _stateName_1 = this._naming.stateName(state);
          String _asEscapedIdentifier_1 = this._pythonNamingService.asEscapedIdentifier(_stateName_1);
          _builder.append(_asEscapedIdentifier_1, "		");
        } else {
          _builder.append("(self.");
          String _stateVector_2 = this._naming.stateVector();
          _builder.append(_stateVector_2, "		");
          _builder.append("[");
          StateVector _stateVector_3 = state.getStateVector();
          int _offset_1 = _stateVector_3.getOffset();
          _builder.append(_offset_1, "		");
          _builder.append("] >= self.");
          String _stateInstance_2 = this._naming.stateInstance();
          _builder.append(_stateInstance_2, "		");
          _builder.append(".");
          String _stateName_2 = this._naming.stateName(state);
          String _asEscapedIdentifier_2 = this._pythonNamingService.asEscapedIdentifier(_stateName_2);
          _builder.append(_asEscapedIdentifier_2, "		");
          // The backslash ends the generated line as a Python line continuation, so the second
          // comparison on the next, deeper-indented line belongs to the same return expression.
          _builder.append(")\\");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          _builder.append("\t");
          _builder.append("\t");
          _builder.append("and (self.");
          String _stateVector_4 = this._naming.stateVector();
          _builder.append(_stateVector_4, "			");
          _builder.append("[");
          StateVector _stateVector_5 = state.getStateVector();
          int _offset_2 = _stateVector_5.getOffset();
          _builder.append(_offset_2, "			");
          _builder.append("] <= self.");
          String _stateInstance_3 = this._naming.stateInstance();
          _builder.append(_stateInstance_3, "			");
          _builder.append(".");
          // The upper bound is the name of the last substate that lastOrNull picks from subStates,
          // which closes the numeric range opened by the lower bound.
          String _stateName_3 = this._naming.stateName((NamedElement) this._typesUtil.lastOrNull(this._sExecExtensions.subStates(state)));
          String _asEscapedIdentifier_3 = this._pythonNamingService.asEscapedIdentifier(_stateName_3);
          _builder.append(_asEscapedIdentifier_3, "			");
          _builder.append(")");
        }
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("\t");
    _builder.append("return False");
    _builder.newLine();
    _builder.append("\t");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Checks if the state machine is active
   */
  protected CharSequence isActiveFunction(final ExecutionFlow flow) {
    // Emits a single return expression that tests every state vector slot against the null state
    // with is not, joined by or. The machine counts as active as soon as any slot holds a real
    // state. appendImmediate puts " or " directly before each slot after the first, so no
    // separator leads or trails.
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def ");
    String _isActive = this._naming.isActive();
    _builder.append(_isActive);
    _builder.append("(self):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"Checks if the state machine is active.");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("return ");
    StateVector _stateVector = flow.getStateVector();
    int _size = _stateVector.getSize();
    // ExclusiveRange(0, size, true) counts upward from 0 to size - 1, covering each slot once.
    ExclusiveRange _doubleDotLessThan = new ExclusiveRange(0, _size, true);
    boolean _hasElements = false;
    for(final Integer i : _doubleDotLessThan) {
      if (!_hasElements) {
        _hasElements = true;
      } else {
        _builder.appendImmediate(" or ", "	");
      }
      _builder.append("self.");
      String _stateVector_1 = this._naming.stateVector();
      _builder.append(_stateVector_1, "	");
      _builder.append("[");
      _builder.append(i, "	");
      _builder.append("] is not self.");
      String _stateInstance = this._naming.stateInstance();
      _builder.append(_stateInstance, "	");
      _builder.append(".");
      String _nullStateName = this._naming.getNullStateName();
      _builder.append(_nullStateName, "	");
    }
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Function isFinal is used to check if the state machine is final.
   */
  protected String isFinalFunction(final ExecutionFlow flow) {
    // finalStateImpactVector gives, for each state vector slot, the list of final states that
    // affect it. If isCompletelyCovered holds, the body returns an and of one parenthesised
    // or-group per slot. Otherwise the docstring gains an extra line and the body is just return
    // False. Within a group, a final state whose offset equals the slot compares the slot with
    // that state; any other final state compares the slot with the null state. For example, two
    // slots with final state F at offset 0 listed for both give (slot0 == F) and (slot1 == null
    // state).
    String _switchResult = null;
    final List<ExecutionState>[] finalStateImpactVector = this._stateVectorExtensions.finalStateImpactVector(flow);
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def ");
    String _isFinal = this._naming.isFinal();
    _builder.append(_isFinal);
    _builder.append("(self):");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"Checks if the statemachine is final.");
    {
      // isCompletelyCovered is evaluated twice, once for the docstring note and once to choose the
      // body. Both calls take the same vector, so the note and the body always agree.
      boolean _isCompletelyCovered = this._stateVectorExtensions.isCompletelyCovered(finalStateImpactVector);
      boolean _not = (!_isCompletelyCovered);
      if (_not) {
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("Always returns \'false\' since this state machine can never become final.");
      }
    }
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    CharSequence _switchResult_1 = null;
    boolean _isCompletelyCovered_1 = this._stateVectorExtensions.isCompletelyCovered(finalStateImpactVector);
    if (_isCompletelyCovered_1) {
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("\t");
      _builder_1.append("return ");
      // unwrapArray yields the array length, which determines the number of and-joined groups: one
      // per slot.
      Object _unwrapArray = Conversions.unwrapArray(finalStateImpactVector, Object.class);
      int _length = ((Object[])_unwrapArray).length;
      ExclusiveRange _doubleDotLessThan = new ExclusiveRange(0, _length, true);
      boolean _hasElements = false;
      for(final Integer i : _doubleDotLessThan) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder_1.appendImmediate(" and ", "	");
        }
        _builder_1.append("(");
        final List<ExecutionState> stateList = finalStateImpactVector[(i).intValue()];
        boolean _hasElements_1 = false;
        for(final ExecutionState fs : stateList) {
          if (!_hasElements_1) {
            _hasElements_1 = true;
          } else {
            _builder_1.appendImmediate(" or ", "	");
          }
          _builder_1.append("self.");
          String _stateVector = this._naming.stateVector();
          _builder_1.append(_stateVector, "	");
          _builder_1.append("[");
          _builder_1.append(i, "	");
          _builder_1.append("] == ");
          StateVector _stateVector_1 = fs.getStateVector();
          int _offset = _stateVector_1.getOffset();
          // The offset test decides whether this final state owns the slot. If it does, the slot
          // must hold that state; if not, the slot must be empty.
          boolean _tripleEquals = (_offset == (i).intValue());
          if (_tripleEquals) {
            _builder_1.append("self.");
            String _stateInstance = this._naming.stateInstance();
            _builder_1.append(_stateInstance, "	");
            _builder_1.append(".");
            String _stateName = this._naming.stateName(fs);
            String _asEscapedIdentifier = this._pythonNamingService.asEscapedIdentifier(_stateName);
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
        _builder_1.append(")");
      }
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("\t\t\t\t\t\t\t");
      _builder_1.newLine();
      _switchResult_1 = _builder_1;
    } else {
      StringConcatenation _builder_2 = new StringConcatenation();
      _builder_2.append("\t");
      _builder_2.append("return False");
      _builder_2.newLine();
      _builder_2.append("\t\t");
      _builder_2.newLine();
      _switchResult_1 = _builder_2;
    }
    // Header and docstring text are joined with the chosen body as a plain String, which is why
    // this method returns String instead of CharSequence.
    _switchResult = (_builder.toString() + _switchResult_1);
    return _switchResult;
  }
  
  /**
   * helper function to generate the functionality for all internal scopes (operations, internal events, etc.)
   */
  protected CharSequence internalScopeFunctions(final ExecutionFlow flow) {
    // Every internal scope contributes its methods, in the order getInternalScopes returns them.
    StringConcatenation _builder = new StringConcatenation();
    Iterable<InternalScope> _internalScopes = this._sExecExtensions.getInternalScopes(flow);
    for (final InternalScope scope : _internalScopes) {
      CharSequence _methods = this._scopeGenerator.methods(scope);
      _builder.append(_methods);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  /**
   * Only the default interface scope's methods go straight into the machine class here; named
   * interface scopes are rendered by interfaceScopeClass in interfaceTypes.
   */
  protected CharSequence interfaceScopeFunctions(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _switchResult = null;
    InterfaceScope _defaultScope = this._sExecExtensions.getDefaultScope(flow);
    if (_defaultScope != null) {
      _switchResult = this._scopeGenerator.methods(_defaultScope);
    }
    _builder.append(_switchResult);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
}
