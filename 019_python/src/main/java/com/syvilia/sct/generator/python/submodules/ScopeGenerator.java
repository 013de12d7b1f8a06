/*
 * Builds Python source text for a state machine's scopes by joining StringConcatenation fragments.
 * interfaceScopeClass wraps an interface scope in a Python class. The class's constructor sets up
 * attributes for variables, events and the operation callback, and stores the state machine; the
 * scope's methods follow. properties and methods accept any StatechartScope. Their variable and
 * event parts go through two dispatchers, which pick the interface or internal form and throw for
 * any other scope type. Which lines appear depends on model queries (constness, event values,
 * shadow-event mapping) and on feature flags read from the generator entry. Nested fragments are
 * appended with a tab indent, so each line of a fragment sits one level under its enclosing Python
 * block.
 */
package com.syvilia.sct.generator.python.submodules;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.generator.python.PythonExpressionsGenerator;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class ScopeGenerator {
  @Inject
  @Extension
  private PythonExpressionsGenerator _pythonExpressionsGenerator;
  
  @Inject
  @Extension
  private Naming _naming;
  
  @Inject
  @Extension
  private SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  private ICoreLibraryHelper _iCoreLibraryHelper;
  
  @Inject
  @Extension
  private ShadowEventExtensions _shadowEventExtensions;
  
  @Inject
  @Extension
  private StatechartUtil _statechartUtil;
  
  /**
   * Generator configuration; it is passed to the core library helper to decide whether out-event
   * getters and observables are emitted.
   */
  @Inject
  private GeneratorEntry entry;
  
  /**
   * Emits the class header, a docstring, the constructor and then all methods, each indented one
   * tab. The flow argument is not read here. Because the constructor fragment is appended with a
   * "\t" indent, its own inner tab becomes a second level, which puts the attribute lines inside
   * __init__.
   */
  public CharSequence interfaceScopeClass(final InterfaceScope scope, final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("class ");
    CharSequence _interfaceTypeName = this._naming.interfaceTypeName(scope);
    _builder.append(_interfaceTypeName);
    _builder.append(":");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"Implementation of scope ");
    CharSequence _interfaceTypeName_1 = this._naming.interfaceTypeName(scope);
    _builder.append(_interfaceTypeName_1, "\t");
    _builder.append(".");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("\t");
    // Must come before the methods so that __init__ is the first member in the emitted class body.
    CharSequence _constructor = this.constructor(scope);
    _builder.append(_constructor, "\t");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _methods = this.methods(scope);
    _builder.append(_methods, "\t");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Attributes are assigned first and self.statemachine last. Named-interface observer
   * subscriptions are later emitted as calls on self.statemachine, so this reference has to be
   * set.
   */
  protected CharSequence constructor(final InterfaceScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("def __init__(self, statemachine):");
    _builder.newLine();
    _builder.append("\t");
    CharSequence _properties = this.properties(scope);
    _builder.append(_properties, "\t");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("self.statemachine = statemachine");
    _builder.newLine();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Variable methods come before event methods. Each part is chosen by the runtime scope type, so
   * a scope that is neither interface nor internal makes this throw IllegalArgumentException.
   */
  public CharSequence methods(final StatechartScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _variableMethods = this.variableMethods(scope);
    _builder.append(_variableMethods);
    _builder.newLineIfNotEmpty();
    CharSequence _eventMethods = this.eventMethods(scope);
    _builder.append(_eventMethods);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Produces the attribute-initialisation lines for a scope in a fixed order: variables, then
   * events, then the operation callback. A scope with none of these yields only blank lines.
   */
  public CharSequence properties(final StatechartScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _variableProperties = this.variableProperties(scope);
    _builder.append(_variableProperties);
    _builder.newLineIfNotEmpty();
    CharSequence _eventProperties = this.eventProperties(scope);
    _builder.append(_eventProperties);
    _builder.newLineIfNotEmpty();
    CharSequence _operationCallbackProperty = this.operationCallbackProperty(scope);
    _builder.append(_operationCallbackProperty);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Every variable of the scope yields exactly one line: a None placeholder for mutable variables,
   * or an eagerly computed constant.
   */
  protected CharSequence variableProperties(final StatechartScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<VariableDefinition> _variableDefinitions = this._sExecExtensions.getVariableDefinitions(scope);
    for(final VariableDefinition variable : _variableDefinitions) {
      // Constants get their value at construction, while ordinary variables start as None and are
      // filled in later.
      boolean _isConst = variable.isConst();
      boolean _not = (!_isConst);
      if (_not) {
        CharSequence _variableProperty = this.variableProperty(variable);
        _builder.append(_variableProperty);
        _builder.newLineIfNotEmpty();
      } else {
        CharSequence _constantProperty = this.constantProperty(variable);
        _builder.append(_constantProperty);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  protected CharSequence variableProperty(final VariableDefinition variable) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("self.");
    // When the variable's type counts as multi-state-machine, the attribute gets a "__" prefix.
    // This matches the self.__<identifier> backing field that the shadow-event property and setter
    // read and write.
    boolean _isMultiSM = this._statechartUtil.isMultiSM(variable.getType());
    if (_isMultiSM) {
      _builder.append("__");
    }
    String _identifier = this._naming.identifier(variable);
    _builder.append(_identifier);
    _builder.append(" = None");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * The constant is exposed as an upper-cased attribute holding the translated initial expression.
   * For example, identifier maxCount with initial value 10 yields self.MAXCOUNT = 10.
   */
  protected CharSequence constantProperty(final VariableDefinition variable) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("self.");
    String _identifier = this._naming.identifier(variable);
    // toUpperCase uses the default locale, so the name depends on the platform's locale rules for
    // letters outside ASCII.
    String _upperCase = _identifier.toUpperCase();
    _builder.append(_upperCase);
    _builder.append(" = ");
    CharSequence _code = this._pythonExpressionsGenerator.code(variable.getInitialValue());
    _builder.append(_code);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Emits, per interface variable, an assign method when the model asks for one. If the variable
   * needs shadow-event mapping, it also emits a Python property and setter named by the escaped
   * variable name, backed by self.__<identifier>.
   */
  protected CharSequence _variableMethods(final InterfaceScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<VariableDefinition> _variableDefinitions = this._sExecExtensions.getVariableDefinitions(scope);
    for(final VariableDefinition variable : _variableDefinitions) {
      // Assign methods return the stored value, so the emitted call can also be used as an
      // expression.
      boolean _needsAssignMethod = this._sExecExtensions.needsAssignMethod(variable);
      if (_needsAssignMethod) {
        _builder.append("def ");
        String _assign = this._naming.assign(variable);
        _builder.append(_assign);
        _builder.append("(self, value):");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"Assign method for ");
        String _identifier = this._naming.identifier(variable);
        _builder.append(_identifier, "\t");
        _builder.append(".");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("self.");
        // The assign method writes the attribute that expressions read and write, self.<identifier>.
        String _attribute = this._naming.identifier(variable);
        _builder.append(_attribute, "\t");
        _builder.append(" = value");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("return self.");
        _builder.append(_attribute, "\t");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
      }
      // The property pair lets a reassignment rewire event observers. A plain attribute write
      // would leave subscriptions on the old referenced machine.
      boolean _needsShadowEventMapping = this._shadowEventExtensions.needsShadowEventMapping(variable);
      if (_needsShadowEventMapping) {
        _builder.append("@property");
        _builder.newLine();
        _builder.append("def ");
        String _asEscapedName = this._naming.asEscapedName(variable.getName());
        _builder.append(_asEscapedName);
        _builder.append("(self):");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"Property for ");
        String _identifier_1 = this._naming.identifier(variable);
        _builder.append(_identifier_1, "\t");
        _builder.append(".");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("return self.__");
        String _identifier_2 = this._naming.identifier(variable);
        _builder.append(_identifier_2, "\t");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
        _builder.append("@");
        String _asEscapedName_1 = this._naming.asEscapedName(variable.getName());
        _builder.append(_asEscapedName_1);
        _builder.append(".setter");
        _builder.newLineIfNotEmpty();
        _builder.append("def ");
        String _asEscapedName_2 = this._naming.asEscapedName(variable.getName());
        _builder.append(_asEscapedName_2);
        _builder.append("(self, value):");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"Setter for ");
        String _identifier_3 = this._naming.identifier(variable);
        _builder.append(_identifier_3, "\t");
        _builder.append(".");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"");
        _builder.newLine();
        _builder.append("\t");
        // Order matters: observers are detached from the old value before the backing field is
        // replaced, then attached to the new one. Reversing it would leave the previous machine
        // still notifying this one.
        CharSequence _observerHandler = this.observerHandler(variable, "unsubscribe");
        _builder.append(_observerHandler, "\t");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("self.__");
        String _identifier_4 = this._naming.identifier(variable);
        _builder.append(_identifier_4, "\t");
        _builder.append(" = value");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        CharSequence _observerHandler_1 = this.observerHandler(variable, "subscribe");
        _builder.append(_observerHandler_1, "\t");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
      }
    }
    return _builder;
  }
  
  /**
   * Same structure as the interface form, with two differences. The shadow-event property, its
   * setter and the decorator all carry a "__" prefix. A final blank line is added after all
   * variables.
   */
  protected CharSequence _variableMethods(final InternalScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<VariableDefinition> _variableDefinitions = this._sExecExtensions.getVariableDefinitions(scope);
    for(final VariableDefinition variable : _variableDefinitions) {
      boolean _needsAssignMethod = this._sExecExtensions.needsAssignMethod(variable);
      if (_needsAssignMethod) {
        _builder.append("def ");
        String _assign = this._naming.assign(variable);
        _builder.append(_assign);
        _builder.append("(self, value):");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"Assign method for ");
        String _identifier = this._naming.identifier(variable);
        _builder.append(_identifier, "\t");
        _builder.append(".");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("self.");
        String _attribute = this._naming.identifier(variable);
        _builder.append(_attribute, "\t");
        _builder.append(" = value");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("return self.");
        _builder.append(_attribute, "\t");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.newLine();
      }
      boolean _needsShadowEventMapping = this._shadowEventExtensions.needsShadowEventMapping(variable);
      if (_needsShadowEventMapping) {
        _builder.append("@property");
        _builder.newLine();
        // Here the prefix applies to the Python property name itself, not just to the backing
        // field as in the interface form.
        _builder.append("def __");
        String _asEscapedName = this._naming.asEscapedName(variable.getName());
        _builder.append(_asEscapedName);
        _builder.append("(self):");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"Property for ");
        String _identifier_1 = this._naming.identifier(variable);
        _builder.append(_identifier_1, "\t");
        _builder.append(".");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("return self.__");
        String _identifier_2 = this._naming.identifier(variable);
        _builder.append(_identifier_2, "\t");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
        _builder.append("@__");
        String _asEscapedName_1 = this._naming.asEscapedName(variable.getName());
        _builder.append(_asEscapedName_1);
        _builder.append(".setter");
        _builder.newLineIfNotEmpty();
        _builder.append("def __");
        String _asEscapedName_2 = this._naming.asEscapedName(variable.getName());
        _builder.append(_asEscapedName_2);
        _builder.append("(self, value):");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"Setter for ");
        String _identifier_3 = this._naming.identifier(variable);
        _builder.append(_identifier_3, "\t");
        _builder.append(".");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\"\"\"");
        _builder.newLine();
        _builder.append("\t");
        CharSequence _observerHandler = this.observerHandler(variable, "unsubscribe");
        _builder.append(_observerHandler, "\t");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("self.__");
        String _identifier_4 = this._naming.identifier(variable);
        _builder.append(_identifier_4, "\t");
        _builder.append(" = value");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        CharSequence _observerHandler_1 = this.observerHandler(variable, "subscribe");
        _builder.append(_observerHandler_1, "\t");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
      }
    }
    // Trailing blank line that separates the internal variable methods from the event methods that
    // follow them in methods.
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Emits observer wiring for a shadow-mapped variable; subscription is the method name to call,
   * "subscribe" or "unsubscribe". The whole block is guarded by an is-not-None check on the
   * referenced machine, so a setter whose previous value is None skips the unsubscribe calls. The
   * result is empty when the variable needs no mapping.
   */
  protected CharSequence observerHandler(final VariableDefinition variable, final String subscription) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _needsShadowEventMapping = this._shadowEventExtensions.needsShadowEventMapping(variable);
    if (_needsShadowEventMapping) {
      _builder.append("if self.");
      String _identifier = this._naming.identifier(variable);
      _builder.append(_identifier);
      _builder.append(" is not None:");
      _builder.newLineIfNotEmpty();
      Iterable<Event> _shadowEvents = this._shadowEventExtensions.getShadowEvents(variable);
      // One call per shadow event: the referenced machine's observable for the matching out event
      // gets this side's observer. That observer is reached through self or through
      // self.statemachine.
      for(final Event shadowEvent : _shadowEvents) {
        _builder.append("\t");
        _builder.append("self.");
        String _identifier_1 = this._naming.identifier(variable);
        _builder.append(_identifier_1, "\t");
        _builder.append(".");
        String _shadowEventContext = this._pythonExpressionsGenerator.getShadowEventContext(this._shadowEventExtensions.getOutEvent(shadowEvent));
        _builder.append(_shadowEventContext, "\t");
        CharSequence _asObservable = this._naming.asObservable(this._shadowEventExtensions.getOutEvent(shadowEvent));
        _builder.append(_asObservable, "\t");
        _builder.append(".");
        _builder.append(subscription, "\t");
        _builder.append("(self.");
        // Supplies the "statemachine." prefix for named-interface declarations, because that code
        // lives in the interface class, which holds the state machine in self.statemachine.
        String _statemachine = this.statemachine(variable);
        _builder.append(_statemachine, "\t");
        CharSequence _asObserver = this._naming.asObserver(shadowEvent);
        _builder.append(_asObserver, "\t");
        _builder.append(")");
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Each event gets a None flag attribute, plus a None value attribute when it carries a value. An
   * out event also gets an Observable instance, but only when the generator entry enables
   * out-event observables.
   */
  protected CharSequence eventProperties(final StatechartScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<EventDefinition> _eventDefinitions = this._sExecExtensions.getEventDefinitions(scope);
    for(final EventDefinition event : _eventDefinitions) {
      _builder.append("self.");
      String _identifier = this._naming.identifier(event);
      _builder.append(_identifier);
      _builder.append(" = None");
      _builder.newLineIfNotEmpty();
      boolean _hasValue = this._sExecExtensions.hasValue(event);
      if (_hasValue) {
        _builder.append("self.");
        String _valueIdentifier = this._naming.getValueIdentifier(event);
        _builder.append(_valueIdentifier);
        _builder.append(" = None");
        _builder.newLineIfNotEmpty();
      }
      Direction _direction = event.getDirection();
      // Objects.equals keeps the comparison null-tolerant if an event has no direction set.
      boolean _equals = Objects.equals(_direction, Direction.OUT);
      if (_equals) {
        boolean _outEventObservablesUsed = this._iCoreLibraryHelper.getOutEventObservablesUsed(this.entry);
        if (_outEventObservablesUsed) {
          _builder.append("self.");
          CharSequence _asObservable = this._naming.asObservable(event);
          _builder.append(_asObservable);
          _builder.append(" = Observable()");
          _builder.newLineIfNotEmpty();
        }
      }
    }
    return _builder;
  }
  
  /**
   * Interface in events get a raise method and out events get an is-raised getter. An event whose
   * direction is neither IN nor OUT adds nothing here.
   */
  protected CharSequence _eventMethods(final InterfaceScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<EventDefinition> _eventDefinitions = this._sExecExtensions.getEventDefinitions(scope);
    for(final EventDefinition event : _eventDefinitions) {
      {
        Direction _direction = event.getDirection();
        boolean _equals = Objects.equals(_direction, Direction.IN);
        if (_equals) {
          CharSequence _inEventMethod = this.inEventMethod(event);
          _builder.append(_inEventMethod);
          _builder.newLineIfNotEmpty();
        }
        Direction _direction_1 = event.getDirection();
        boolean _equals_1 = Objects.equals(_direction_1, Direction.OUT);
        if (_equals_1) {
          CharSequence _outEventMethod = this.outEventMethod(event);
          _builder.append(_outEventMethod);
          _builder.newLineIfNotEmpty();
        }
      }
    }
    return _builder;
  }
  
  /**
   * Unlike the interface form, every non-IN event of an internal scope falls to localEventMethod,
   * so it still gets a raise method.
   */
  protected CharSequence _eventMethods(final InternalScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    Iterable<EventDefinition> _eventDefinitions = this._sExecExtensions.getEventDefinitions(scope);
    for(final EventDefinition event : _eventDefinitions) {
      Direction _direction = event.getDirection();
      boolean _equals = Objects.equals(_direction, Direction.IN);
      if (_equals) {
        CharSequence _inEventMethod = this.inEventMethod(event);
        _builder.append(_inEventMethod);
        _builder.newLineIfNotEmpty();
      } else {
        CharSequence _localEventMethod = this.localEventMethod(event);
        _builder.append(_localEventMethod);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Emits a raise method that sets the event flag to True. A value-carrying event takes a value
   * parameter and also stores it in the event's value attribute; otherwise the method takes only
   * self.
   */
  protected CharSequence inEventMethod(final EventDefinition it) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _hasValue = this._sExecExtensions.hasValue(it);
    if (_hasValue) {
      _builder.append("def ");
      CharSequence _raiseFunctionName = this._naming.raiseFunctionName(it);
      _builder.append(_raiseFunctionName);
      _builder.append("(self, value):");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"Raise method for event ");
      String _identifier = this._naming.identifier(it);
      _builder.append(_identifier, "\t");
      _builder.append(".");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"");
      _builder.newLine();
      _builder.append("\t");
      _builder.append("self.");
      String _identifier_1 = this._naming.identifier(it);
      _builder.append(_identifier_1, "\t");
      _builder.append(" = True");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("self.");
      String _valueIdentifier = this._naming.getValueIdentifier(it);
      _builder.append(_valueIdentifier, "\t");
      _builder.append(" = value");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.newLine();
    } else {
      _builder.append("def ");
      CharSequence _raiseFunctionName_1 = this._naming.raiseFunctionName(it);
      _builder.append(_raiseFunctionName_1);
      _builder.append("(self):");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"Raise method for event ");
      String _identifier_2 = this._naming.identifier(it);
      _builder.append(_identifier_2, "\t");
      _builder.append(".");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"");
      _builder.newLine();
      _builder.append("\t");
      _builder.append("self.");
      String _identifier_3 = this._naming.identifier(it);
      _builder.append(_identifier_3, "\t");
      _builder.append(" = True");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Local events share the raise-method shape of in events; this wrapper only adds a trailing
   * newline.
   */
  protected CharSequence localEventMethod(final EventDefinition it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _inEventMethod = this.inEventMethod(it);
    _builder.append(_inEventMethod);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Emits an is-raised getter that returns the event flag attribute, but only when the generator
   * entry enables out-event getters. Otherwise it produces an empty fragment.
   */
  protected CharSequence outEventMethod(final EventDefinition it) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _outEventGettersUsed = this._iCoreLibraryHelper.getOutEventGettersUsed(this.entry);
    if (_outEventGettersUsed) {
      _builder.append("def ");
      CharSequence _isRaisedFunctionName = this._naming.isRaisedFunctionName(it);
      _builder.append(_isRaisedFunctionName);
      _builder.append("(self):");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"Cheks if ");
      String _identifier = this._naming.identifier(it);
      _builder.append(_identifier, "\t");
      _builder.append(" is raised.");
      _builder.newLineIfNotEmpty();
      _builder.append("\t");
      _builder.append("\"\"\"");
      _builder.newLine();
      _builder.append("\t");
      _builder.append("return self.");
      String _identifier_1 = this._naming.identifier(it);
      _builder.append(_identifier_1, "\t");
      _builder.newLineIfNotEmpty();
      _builder.newLine();
    }
    return _builder;
  }
  
  /**
   * Declares the operation-callback attribute as None only for scopes that have operations; other
   * scopes produce an empty fragment.
   */
  protected CharSequence operationCallbackProperty(final StatechartScope scope) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _hasOperations = this._sExecExtensions.hasOperations(scope);
    if (_hasOperations) {
      _builder.append("self.");
      String _operationCallbackInstance = this._naming.operationCallbackInstance(scope);
      _builder.append(_operationCallbackInstance);
      _builder.append(" = None");
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  /**
   * Returns "statemachine." for declarations in a named interface and "" otherwise. It is used as
   * the prefix that locates the observer in the emitted call.
   */
  protected String statemachine(final Declaration it) {
    String _xblockexpression = null;
    {
      String _xifexpression = null;
      boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
      if (_isInNamedInterface) {
        _xifexpression = "statemachine.";
      } else {
        _xifexpression = "";
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Dispatches on the runtime scope type to the matching _variableMethods form. Interface is
   * tested before internal, and any other StatechartScope throws IllegalArgumentException listing
   * the argument.
   */
  @XbaseGenerated
  protected CharSequence variableMethods(final StatechartScope scope) {
    if ((scope instanceof InterfaceScope)) {
      return _variableMethods((InterfaceScope)scope);
    } else if ((scope instanceof InternalScope)) {
      return _variableMethods((InternalScope)scope);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(scope).toString());
    }
  }
  
  /**
   * Dispatches to the interface or internal _eventMethods form in the same way and throws
   * IllegalArgumentException for any other scope type.
   */
  @XbaseGenerated
  protected CharSequence eventMethods(final StatechartScope scope) {
    if ((scope instanceof InterfaceScope)) {
      return _eventMethods((InterfaceScope)scope);
    } else if ((scope instanceof InternalScope)) {
      return _eventMethods((InternalScope)scope);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(scope).toString());
    }
  }
}
