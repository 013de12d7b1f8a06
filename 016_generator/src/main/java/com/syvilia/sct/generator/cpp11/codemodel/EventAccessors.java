/*
 * Builds the C++11 code-model members that let generated state machine classes raise, check, read
 * and observe their events. For every event definition in every scope of an execution flow,
 * defineEventAccessors picks the in-event, shadow-event, out-event and local-event accessors that
 * apply, and each define method creates an Operation or Property and appends it to the scope
 * class's feature list. Each member also gets documentation text and text-producing functions,
 * registered with _generatorAssignment, that write its C++ declaration and, for operations, its
 * definition using StringConcatenation. Raise bodies either push an event instance onto a queue
 * through queueEventCode or activate the event directly, and in-event raisers may then call the
 * sub-machine context or the run cycle. Which members appear depends on the generator predicates
 * for out-event getters and observables and on whether the flow is event driven and the event
 * queued.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.codemodel.StatemachineEvents;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp11.codepattern.DoxygenComment;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function0;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

/**
 * Helpers such as _sExecExtensions, _typeBuilder, _generatorAssignment, _namedInterfaceClasses,
 * _eventQueue and _documentation are inherited through StatemachineEvents; every method here
 * relies on them for model navigation, member creation and attaching code text.
 */
@SuppressWarnings("all")
public class EventAccessors extends StatemachineEvents {
  /**
   * Serves two roles here: listing the shadow events of a flow for in-events outside interface
   * scopes, and telling which local events are local out events and so get a raise method.
   */
  @Inject
  @Extension
  protected ShadowEventExtensions _shadowEventExtensions;
  
  @Inject
  @Extension
  protected EventEnum _eventEnum;
  
  @Inject
  @Extension
  protected EventQueueImplementation _eventQueueImplementation;
  
  @Inject
  @Extension
  protected EventInstanceClasses _eventInstanceClasses;
  
  @Inject
  @Extension
  protected CppPointers _cppPointers;
  
  @Inject
  @Extension
  protected Literals _literals;
  
  @Inject
  @Extension
  protected CppSpecifiers _cppSpecifiers;
  
  @Inject
  @Extension
  protected CppNaming _cppNaming;
  
  /**
   * Supplies the two independent switches, out-event getters and out-event observables, that
   * decide which out-event members are generated.
   */
  @Inject
  @Extension
  protected GeneratorPredicate _generatorPredicate;
  
  @Inject
  @Extension
  protected ITypeValueProvider _iTypeValueProvider;
  
  @Inject
  @Extension
  protected ITypeSystem _iTypeSystem;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  @Inject
  @Extension
  protected IMethodCode _iMethodCode;
  
  @Inject
  @Extension
  protected DoxygenComment _doxygenComment;
  
  @Inject
  @Extension
  protected GenmodelEntriesExtension _genmodelEntriesExtension;
  
  /**
   * Generator entry whose genmodel settings queueEventCode reads to choose between raw new
   * expressions and the smart-pointer form.
   */
  @Inject
  protected GeneratorEntry entry;
  
  /**
   * Walks every scope of the flow and then every event definition of that scope, adding accessors
   * for each event. The in, out and local checks are independent if statements, not an else chain,
   * so an event that matches more than one kind gets every matching set of members. In-events are
   * the only kind passed through withInEventGenerator, which attaches their noexcept marking and
   * their declaration and definition text after the inherited define method has built the
   * operation.
   */
  public void defineEventAccessors(final ExecutionFlow it) {
    final Consumer<Scope> _function = (Scope s) -> {
      final Consumer<EventDefinition> _function_1 = (EventDefinition e) -> {
        boolean _isInEvent = this._sExecExtensions.isInEvent(e);
        if (_isInEvent) {
          Scope _scope = this._sExecExtensions.scope(e);
          // Only in-events of an InterfaceScope get regular raise accessors. In-events of any
          // other scope get accessors only when they appear among the flow's shadow events;
          // otherwise this branch adds nothing for them.
          if ((_scope instanceof InterfaceScope)) {
            this.withInEventGenerator(this.defineInEventAccessors(e), e);
          } else {
            // The shadow event list is fetched again for each event, and membership is tested with
            // contains on that iterable.
            boolean _contains = IterableExtensions.<EventDefinition>contains(this._shadowEventExtensions.getShadowEvents(it), e);
            if (_contains) {
              this.withInEventGenerator(this.defineShadowEventAccessors(e), e);
            }
          }
        }
        boolean _isOutEvent = this._sExecExtensions.isOutEvent(e);
        if (_isOutEvent) {
          // Out-event members are added whatever happened in the in-event branch above.
          this.defineOutEventAccessors(e);
        }
        boolean _isLocalEvent = this._sExecExtensions.isLocalEvent(e);
        if (_isLocalEvent) {
          this.defineLocalEventAccessors(e);
        }
      };
      this._sExecExtensions.getEventDefinitions(s).forEach(_function_1);
    };
    it.getScopes().forEach(_function);
  }
  
  /**
   * Always defines the event's variables. A private raise method is added only when the event is a
   * local out event, and that operation is returned; for every other local event the result is
   * null.
   */
  protected Operation defineLocalEventAccessors(final EventDefinition e) {
    Operation _xblockexpression = null;
    {
      this.defineEventVariables(e);
      Operation _xifexpression = null;
      boolean _isLocalOutEvent = this._shadowEventExtensions.isLocalOutEvent(e);
      if (_isLocalOutEvent) {
        _xifexpression = this.defineLocalRaiseMethod(e);
      }
      final Operation getter = _xifexpression;
      _xblockexpression = getter;
    }
    return _xblockexpression;
  }
  
  /**
   * With getters on, the raised flag and an isRaised method are always added, and valued events
   * also get a value getter plus a value variable. With observables on, an observable member and
   * its getter are added. Both switches are checked separately, so either set, both or none can be
   * generated.
   */
  protected void defineOutEventAccessors(final EventDefinition e) {
    boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
    if (_useOutEventGetters) {
      this.defineRaisedFlag(e);
      this.defineIsRaisedMethod(e);
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        this.defineGetEventValueMethod(e);
        final Property value = this.defineEventValueVariable(e);
        // The value variable is left with no initial value expression, whatever
        // defineEventValueVariable assigned to it.
        final Procedure1<Property> _function = (Property it) -> {
          it.setInitialValue(null);
        };
        ObjectExtensions.<Property>operator_doubleArrow(value, _function);
      }
    }
    boolean _useOutEventObservables = this._generatorPredicate.useOutEventObservables();
    if (_useOutEventObservables) {
      // The observable member must exist before its getter, since the getter's body returns
      // this->observable(e) by the same naming call.
      this.defineObservable(e);
      this.defineObservableGetter(e);
    }
  }
  
  /**
   * Creates a private member for the event's observable. Its model type is the generic any type,
   * so the real C++ type is written only in the declaration text from observableDeclaration. No
   * definition text is registered, because the member is fully declared and initialised in the
   * class. The member is added to the scope class and returned.
   */
  protected Property defineObservable(final EventDefinition e) {
    Property _xblockexpression = null;
    {
      final Property variable = this._typeBuilder._variable(this._cppNaming.observable(e), this._typeBuilder._any());
      final Procedure1<Property> _function = (Property it) -> {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("Observable for event \'");
        String _name = e.getName();
        _builder.append(_name);
        _builder.append("\' of ");
        CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
        _builder.append(_scopeDescription);
        _builder.append(".");
        this._documentation.documentation(it, _builder.toString());
        this._typeBuilder._private(it);
        // Declaration text is the member's doxygen comment followed by the observable declaration,
        // each ended with a new line when non-empty.
        final Function0<CharSequence> _function_1 = () -> {
          StringConcatenation _builder_1 = new StringConcatenation();
          CharSequence _codeComment = this._doxygenComment.codeComment(it);
          _builder_1.append(_codeComment);
          _builder_1.newLineIfNotEmpty();
          CharSequence _observableDeclaration = this.observableDeclaration(it, e);
          _builder_1.append(_observableDeclaration);
          _builder_1.newLineIfNotEmpty();
          return _builder_1.toString();
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_1);
      };
      final Property member = ObjectExtensions.<Property>operator_doubleArrow(variable, _function);
      // scopeClass is resolved for the event's own scope, so the member lands in the same class as
      // the event's other accessors.
      Scope _scope = this._sExecExtensions.scope(e);
      ComplexType _scopeClass = this._namedInterfaceClasses.scopeClass(_scope);
      final EList<Declaration> features = _scopeClass.getFeatures();
      features.add(member);
      _xblockexpression = member;
    }
    return _xblockexpression;
  }
  
  /**
   * Writes an in-class declaration with a brace initializer. With namespace text N, event target
   * type T and member name m, the result is "N::Observable<T> m = N::Observable<T>{};" plus a new
   * line. The template argument comes from the event's own type specifier, so it matches the
   * getter written by defineObservableGetter.
   */
  protected CharSequence observableDeclaration(final Property it, final EventDefinition e) {
    StringConcatenation _builder = new StringConcatenation();
    String _scRxNS = this._cppNaming.scRxNS();
    _builder.append(_scRxNS);
    _builder.append("::Observable<");
    String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
    _builder.append(_targetLanguageName);
    _builder.append("> ");
    String _name = it.getName();
    _builder.append(_name);
    _builder.append(" = ");
    String _scRxNS_1 = this._cppNaming.scRxNS();
    _builder.append(_scRxNS_1);
    _builder.append("::Observable<");
    String _targetLanguageName_1 = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
    _builder.append(_targetLanguageName_1);
    _builder.append(">{};");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Completes an already-built in-event raise operation and returns what generateDefinitionWith
   * returns. The NO_EXCEPTION annotation is added only when the flow is not event driven. The
   * declaration is the standard method declaration code. The definition first queues or activates
   * the event, then either notifies the sub-machine context or, in an event-driven flow, calls the
   * run cycle.
   */
  protected Operation withInEventGenerator(final Operation it, final EventDefinition e) {
    Operation _xblockexpression = null;
    {
      boolean _isEventDriven = this._eventQueue.isEventDriven(this._sExecExtensions.flow(e));
      boolean _not = (!_isEventDriven);
      if (_not) {
        this._typeBuilder._annotate(it, CppSpecifiers.NO_EXCEPTION, new Expression[] {});
      }
      // Unlike the observable members, the declaration here comes from the generic method
      // declaration code of the operation, which reads its name, parameters and annotations.
      final Function0<CharSequence> _function = () -> {
        return this._iMethodCode.methodDeclarationCode(it);
      };
      this._generatorAssignment.generateDeclarationWith(it, _function);
      final Function0<CharSequence> _function_1 = () -> {
        StringConcatenation _builder = new StringConcatenation();
        CharSequence _codeComment = this._doxygenComment.codeComment(it);
        _builder.append(_codeComment);
        _builder.newLineIfNotEmpty();
        _builder.append("void ");
        String _asLiteral = this._literals.asLiteral(it);
        _builder.append(_asLiteral);
        _builder.append("(");
        String _valueParams = this.valueParams(e);
        _builder.append(_valueParams);
        _builder.append(")");
        // The definition's specifier comes from the event through eventFuncThrowsException, not
        // from the annotation set above.
        CharSequence _eventFuncThrowsException = this._cppSpecifiers.eventFuncThrowsException(e);
        _builder.append(_eventFuncThrowsException);
        _builder.append(" {");
        _builder.newLineIfNotEmpty();
        {
          // A queued event goes to the flow's incoming event queue, with asParameter(e) as the
          // value expression. An unqueued one is activated directly by activateEventCode. The
          // queue code carries no semicolon of its own, so it is appended here.
          boolean _isQueued = this._eventQueue.isQueued(e);
          if (_isQueued) {
            _builder.append("\t");
            String _asParameter = this.asParameter(e);
            CharSequence _queueEventCode = this.queueEventCode(this._eventQueueExtension.incomingEventQueue(this._sExecExtensions.flow(e)), it, e, _asParameter);
            // Appending with a tab indent keeps any multi-line text produced by the helper
            // indented inside the function body.
            _builder.append(_queueEventCode, "\t");
            _builder.append(";");
            _builder.newLineIfNotEmpty();
          } else {
            _builder.append("\t");
            CharSequence _activateEventCode = this.activateEventCode(e);
            _builder.append(_activateEventCode, "\t");
            _builder.newLineIfNotEmpty();
          }
        }
        {
          // The sub-machine case is checked first. A flow that both applies a sub-machine and is
          // event driven therefore calls only the context's eventRaised operation and never its
          // own run cycle from here.
          boolean _appliesSubMachine = this._subMachine.appliesSubMachine(this._sExecExtensions.flow(e));
          if (_appliesSubMachine) {
            _builder.append("\t");
            {
              ComplexType _namedInterfaceClass = this._namedInterfaceClasses.namedInterfaceClass(this._sExecExtensions.scope(e));
              EList<Declaration> _features = null;
              // A scope with no named interface class gives a null feature list, so contains stays
              // false and no parent prefix is written.
              if (_namedInterfaceClass!=null) {
                _features=_namedInterfaceClass.getFeatures();
              }
              boolean _contains = false;
              if (_features!=null) {
                _contains=_features.contains(it);
              }
              // operations of a named interface class reach the state machine through the parent member
              if (_contains) {
                String _parentMember = this._cppNaming.parentMember();
                _builder.append(_parentMember, "\t");
                _builder.append("->");
              }
            }
            // With parent prefix p, context member c and eventRaised operation r, the line reads
            // "p->c->r();", and without the prefix it reads "c->r();". The context member is
            // looked up twice, once for its name and once for its type.
            String _name = this._subMachine.getSubmachineContextMember(this._sExecExtensions.flow(e)).getName();
            _builder.append(_name, "\t");
            _builder.append("->");
            String _name_1 = this._subMachine.eventRaised(this._subMachine.getSubmachineContextMember(this._sExecExtensions.flow(e)).getType()).getName();
            _builder.append(_name_1, "\t");
            _builder.append("();");
            _builder.newLineIfNotEmpty();
          } else {
            // Only event-driven flows get a run cycle call after the event is queued or activated;
            // other flows get no further statement.
            boolean _isEventDriven_1 = this._eventQueue.isEventDriven(this._sExecExtensions.flow(e));
            if (_isEventDriven_1) {
              _builder.append("\t");
              {
                // Same parent-prefix rule as the sub-machine branch: the run cycle is reached
                // through the parent member only when the operation is a feature of the named
                // interface class.
                ComplexType _namedInterfaceClass_1 = this._namedInterfaceClasses.namedInterfaceClass(this._sExecExtensions.scope(e));
                EList<Declaration> _features_1 = null;
                if (_namedInterfaceClass_1!=null) {
                  _features_1=_namedInterfaceClass_1.getFeatures();
                }
                boolean _contains_1 = false;
                if (_features_1!=null) {
                  _contains_1=_features_1.contains(it);
                }
                if (_contains_1) {
                  String _parentMember_1 = this._cppNaming.parentMember();
                  _builder.append(_parentMember_1, "\t");
                  _builder.append("->");
                }
              }
              String _name_2 = this._runCycleMethod.runCycle(this._sExecExtensions.flow(e)).getName();
              _builder.append(_name_2, "\t");
              _builder.append("();");
              _builder.newLineIfNotEmpty();
            }
          }
        }
        _builder.append("}");
        _builder.newLine();
        return _builder.toString();
      };
      _xblockexpression = this._generatorAssignment.<Operation>generateDefinitionWith(it, _function_1);
    }
    return _xblockexpression;
  }
  
  /**
   * Builds a private raise method for a local out event and adds it to the scope class. Unlike the
   * in-event path, there is no doxygen comment in the definition text and no sub-machine or run
   * cycle call afterwards. A queued event goes to the internal event queue instead of the incoming
   * one.
   */
  protected Operation defineLocalRaiseMethod(final EventDefinition e) {
    final Operation op = this._typeBuilder._op(this.asRaiser(e), this._typeBuilder._void());
    final Procedure1<Operation> _function = (Operation it) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("Raises the out event \'");
      String _name = e.getName();
      _builder.append(_name);
      _builder.append("\' of ");
      CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
      _builder.append(_scopeDescription);
      _builder.append(" as a local event.");
      this._documentation.documentation(it, _builder.toString());
      this._typeBuilder._private(it);
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        String _asParameter = this.asParameter(e);
        // EcoreUtil.copy gives the parameter its own TypeSpecifier instance rather than sharing
        // the event's.
        TypeSpecifier _copy = EcoreUtil.<TypeSpecifier>copy(e.getTypeSpecifier());
        this._typeBuilder._param(it, _asParameter, _copy);
      }
      // The NO_EXCEPTION annotation on the model and the noexcept text in the definition both
      // depend on isQueued, so declaration and definition agree: a queued raiser has neither and
      // an unqueued one has both.
      boolean _isQueued = this._eventQueue.isQueued(e);
      boolean _not = (!_isQueued);
      if (_not) {
        this._typeBuilder._annotate(it, CppSpecifiers.NO_EXCEPTION, new Expression[] {});
      }
      final Function0<CharSequence> _function_1 = () -> {
        return this._iMethodCode.methodDeclarationCode(it);
      };
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
      final Function0<CharSequence> _function_2 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append("void ");
        String _asLiteral = this._literals.asLiteral(it);
        _builder_1.append(_asLiteral);
        _builder_1.append("(");
        String _valueParams = this.valueParams(e);
        _builder_1.append(_valueParams);
        _builder_1.append(")");
        {
          boolean _isQueued_1 = this._eventQueue.isQueued(e);
          boolean _not_1 = (!_isQueued_1);
          if (_not_1) {
            CharSequence _noexcept = this._cppSpecifiers._noexcept();
            _builder_1.append(_noexcept);
          }
        }
        _builder_1.append(" {");
        _builder_1.newLineIfNotEmpty();
        {
          boolean _isQueued_2 = this._eventQueue.isQueued(e);
          if (_isQueued_2) {
            _builder_1.append("\t");
            String _asParameter_1 = this.asParameter(e);
            // The internal event queue is used here, while in-event raisers push onto the incoming
            // event queue. The same queueEventCode builds both.
            CharSequence _queueEventCode = this.queueEventCode(this._eventQueueExtension.internalEventQueue(this._sExecExtensions.flow(e)), it, e, _asParameter_1);
            _builder_1.append(_queueEventCode, "\t");
            _builder_1.append(";");
            _builder_1.newLineIfNotEmpty();
          } else {
            _builder_1.append("\t");
            CharSequence _activateEventCode = this.activateEventCode(e);
            _builder_1.append(_activateEventCode, "\t");
            _builder_1.newLineIfNotEmpty();
          }
        }
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it, _function_2);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    Scope _scope = this._sExecExtensions.scope(e);
    ComplexType _scopeClass = this._namedInterfaceClasses.scopeClass(_scope);
    final EList<Declaration> features = _scopeClass.getFeatures();
    features.add(method);
    return method;
  }
  
  /**
   * Adds a public, always-noexcept boolean operation named by asRaised. It returns whatever
   * localAccess(e) writes for the event, and no generator predicate affects its body.
   */
  protected Operation defineIsRaisedMethod(final EventDefinition e) {
    final Operation op = this._typeBuilder._op(this._cppNaming.asRaised(e), this._typeBuilder._boolean());
    final Procedure1<Operation> _function = (Operation it) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("Check if event \'");
      String _name = e.getName();
      _builder.append(_name);
      _builder.append("\' of ");
      CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
      _builder.append(_scopeDescription);
      _builder.append(" is raised.");
      this._documentation.documentation(it, _builder.toString());
      this._typeBuilder._public(it);
      this._typeBuilder._annotate(it, CppSpecifiers.NO_EXCEPTION, new Expression[] {});
      final Function0<CharSequence> _function_1 = () -> {
        return this._iMethodCode.methodDeclarationCode(it);
      };
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
      final Function0<CharSequence> _function_2 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        // The return type text is taken from the operation's own type specifier, the boolean type
        // given when it was created, rather than written as a fixed string.
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(" ");
        String _asLiteral = this._literals.asLiteral(it);
        _builder_1.append(_asLiteral);
        _builder_1.append("()");
        CharSequence _noexcept = this._cppSpecifiers._noexcept();
        _builder_1.append(_noexcept);
        _builder_1.append(" {");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("\t");
        _builder_1.append("return ");
        CharSequence _localAccess = this.localAccess(e);
        _builder_1.append(_localAccess, "\t");
        _builder_1.append(";");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it, _function_2);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    Scope _scope = this._sExecExtensions.scope(e);
    ComplexType _scopeClass = this._namedInterfaceClasses.scopeClass(_scope);
    final EList<Declaration> features = _scopeClass.getFeatures();
    features.add(method);
    return method;
  }
  
  /**
   * Adds a public getter whose return type is a copy of the event's type specifier, so the
   * operation holds its own instance. Its body returns localValueAccess(e). The getter is noexcept
   * unless the event's type is the string type, and the same check runs for the annotation and for
   * the definition text, so both stay in step.
   */
  protected Operation defineGetEventValueMethod(final EventDefinition e) {
    final Operation op = this._typeBuilder._op(this._cppNaming.asGetter(e).toString(), EcoreUtil.<TypeSpecifier>copy(e.getTypeSpecifier()));
    final Procedure1<Operation> _function = (Operation it) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("Get value of event \'");
      String _name = e.getName();
      _builder.append(_name);
      _builder.append("\' of ");
      CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
      _builder.append(_scopeDescription);
      _builder.append(".");
      this._documentation.documentation(it, _builder.toString());
      this._typeBuilder._public(it);
      // The type checked is that of the operation's copied specifier, which matches the event's
      // type because it was copied from it.
      boolean _isString = this._iTypeSystem.isString(it.getTypeSpecifier().getType());
      boolean _not = (!_isString);
      if (_not) {
        this._typeBuilder._annotate(it, CppSpecifiers.NO_EXCEPTION, new Expression[] {});
      }
      final Function0<CharSequence> _function_1 = () -> {
        return this._iMethodCode.methodDeclarationCode(it);
      };
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
      final Function0<CharSequence> _function_2 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(" ");
        String _asLiteral = this._literals.asLiteral(it);
        _builder_1.append(_asLiteral);
        _builder_1.append("()");
        {
          boolean _isString_1 = this._iTypeSystem.isString(it.getTypeSpecifier().getType());
          boolean _not_1 = (!_isString_1);
          if (_not_1) {
            CharSequence _noexcept = this._cppSpecifiers._noexcept();
            _builder_1.append(_noexcept);
          }
        }
        _builder_1.append(" {");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("\t");
        _builder_1.append("return ");
        CharSequence _localValueAccess = this.localValueAccess(e);
        _builder_1.append(_localValueAccess, "\t");
        _builder_1.append(";");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it, _function_2);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    Scope _scope = this._sExecExtensions.scope(e);
    ComplexType _scopeClass = this._namedInterfaceClasses.scopeClass(_scope);
    final EList<Declaration> features = _scopeClass.getFeatures();
    features.add(method);
    return method;
  }
  
  /**
   * Adds a public getter that returns a reference to the observable member created by
   * defineObservable. The model gives it the generic any type, so both the declaration and the
   * definition are written out by hand here rather than taken from the generic method declaration
   * code. Both forms are always noexcept.
   */
  protected Operation defineObservableGetter(final EventDefinition e) {
    final Operation op = this._typeBuilder._op(this._cppNaming.asObservableGetter(e).toString(), this._typeBuilder._any());
    final Procedure1<Operation> _function = (Operation it) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("Get observable for event \'");
      String _name = e.getName();
      _builder.append(_name);
      _builder.append("\' of ");
      CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
      _builder.append(_scopeDescription);
      _builder.append(".");
      this._documentation.documentation(it, _builder.toString());
      this._typeBuilder._public(it);
      final Function0<CharSequence> _function_1 = () -> {
        // With namespace N, type T and getter name g, the declaration reads "N::Observable<T>& g()
        // noexcept-text;" after the doxygen comment. It uses the plain name, while the definition
        // below uses asLiteral(it).
        StringConcatenation _builder_1 = new StringConcatenation();
        CharSequence _codeComment = this._doxygenComment.codeComment(it);
        _builder_1.append(_codeComment);
        _builder_1.newLineIfNotEmpty();
        String _scRxNS = this._cppNaming.scRxNS();
        _builder_1.append(_scRxNS);
        _builder_1.append("::Observable<");
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(">& ");
        String _name_1 = it.getName();
        _builder_1.append(_name_1);
        _builder_1.append("()");
        CharSequence _noexcept = this._cppSpecifiers._noexcept();
        _builder_1.append(_noexcept);
        _builder_1.append(";");
        _builder_1.newLineIfNotEmpty();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
      final Function0<CharSequence> _function_2 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        String _scRxNS = this._cppNaming.scRxNS();
        _builder_1.append(_scRxNS);
        _builder_1.append("::Observable<");
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(">& ");
        String _asLiteral = this._literals.asLiteral(it);
        _builder_1.append(_asLiteral);
        _builder_1.append("()");
        CharSequence _noexcept = this._cppSpecifiers._noexcept();
        _builder_1.append(_noexcept);
        _builder_1.append(" {");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("\t");
        // The body returns the member through this-> under the name cppNaming.observable(e), the
        // same name defineObservable used.
        _builder_1.append("return this->");
        String _observable = this._cppNaming.observable(e);
        _builder_1.append(_observable, "\t");
        _builder_1.append(";");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it, _function_2);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    Scope _scope = this._sExecExtensions.scope(e);
    ComplexType _scopeClass = this._namedInterfaceClasses.scopeClass(_scope);
    final EList<Declaration> features = _scopeClass.getFeatures();
    features.add(method);
    return method;
  }
  
  /**
   * Picks the type for an event's observable. The event's own type specifier is returned when
   * present. Otherwise, when meta features exist, the type specifier of the first Property among
   * them is returned. With neither, the result is null. The early returns skip the switch-result
   * variables, which only carry the null case to the final cast.
   */
  protected TypeSpecifier observableTypeCalculation(final EventDefinition e) {
    Object _xblockexpression = null;
    {
      Object _switchResult = null;
      TypeSpecifier _typeSpecifier = e.getTypeSpecifier();
      boolean _tripleNotEquals = (_typeSpecifier != null);
      if (_tripleNotEquals) {
        return e.getTypeSpecifier();
      } else {
        Object _switchResult_1 = null;
        boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(e.getMetaFeatures());
        boolean _not = (!_isNullOrEmpty);
        if (_not) {
          // fall back to the type of the first meta property
          EList<Declaration> _metaFeatures = e.getMetaFeatures();
          Iterable<Property> _filter = Iterables.<Property>filter(_metaFeatures, Property.class);
          Property _head = IterableExtensions.<Property>head(_filter);
          return _head.getTypeSpecifier();
        } else {
          Object _switchResult_2 = null;
          _switchResult_1 = _switchResult_2;
        }
        _switchResult = _switchResult_1;
      }
      _xblockexpression = _switchResult;
    }
    return ((TypeSpecifier)_xblockexpression);
  }
  
  /**
   * Builds one push_back expression, without a trailing semicolon, that adds a new event instance
   * to the given queue; callers append the semicolon. context is the operation being generated.
   * When it is a feature of the named interface class of the event's scope, the queue is reached
   * through the parent member. Valued events use the templated with-value instance class and pass
   * valueCode after the enumerator; other events pass only the enumerator.
   */
  public CharSequence queueEventCode(final Property queue, final Declaration context, final Event e, final String valueCode) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _usePlainPointers = this._genmodelEntriesExtension.usePlainPointers(this.entry);
    // Plain pointers give raw allocation. With queue q, instance class C and enumerator E the text
    // is "q.push_back(new C(E))", and with value class W, type T and value v it is
    // "q.push_back(new W<T>(E, v))".
    if (_usePlainPointers) {
      {
        ComplexType _namedInterfaceClass = this._namedInterfaceClasses.namedInterfaceClass(this._sExecExtensions.scope(e));
        EList<Declaration> _features = null;
        if (_namedInterfaceClass!=null) {
          _features=_namedInterfaceClass.getFeatures();
        }
        boolean _contains = false;
        if (_features!=null) {
          _contains=_features.contains(context);
        }
        if (_contains) {
          String _parentMember = this._cppNaming.parentMember();
          _builder.append(_parentMember);
          _builder.append("->");
        }
      }
      String _name = queue.getName();
      _builder.append(_name);
      _builder.append(".push_back(new ");
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        String _asLiteral = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceWithValueClass(this._sExecExtensions.flow(e)));
        _builder.append(_asLiteral);
        _builder.append("<");
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
        _builder.append(_targetLanguageName);
        _builder.append(">(");
        String _asLiteral_1 = this._literals.asLiteral(this._eventEnum.enumerator(e));
        _builder.append(_asLiteral_1);
        _builder.append(", ");
        _builder.append(valueCode);
        _builder.append(")");
      } else {
        String _asLiteral_2 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(this._sExecExtensions.flow(e)));
        _builder.append(_asLiteral_2);
        _builder.append("(");
        String _asLiteral_3 = this._literals.asLiteral(this._eventEnum.enumerator(e));
        _builder.append(_asLiteral_3);
        _builder.append(")");
      }
      _builder.append(")");
    } else {
      {
        // Runs on a freshly created builder, before anything has been appended to it.
        _builder.newLineIfNotEmpty();
      }
      {
        ComplexType _namedInterfaceClass_1 = this._namedInterfaceClasses.namedInterfaceClass(this._sExecExtensions.scope(e));
        EList<Declaration> _features_1 = null;
        if (_namedInterfaceClass_1!=null) {
          _features_1=_namedInterfaceClass_1.getFeatures();
        }
        boolean _contains_1 = false;
        if (_features_1!=null) {
          _contains_1=_features_1.contains(context);
        }
        if (_contains_1) {
          String _parentMember_1 = this._cppNaming.parentMember();
          _builder.append(_parentMember_1);
          _builder.append("->");
        }
      }
      String _name_1 = queue.getName();
      _builder.append(_name_1);
      _builder.append(".push_back(");
      CharSequence _uniquePtr = this._cppPointers.uniquePtr();
      _builder.append(_uniquePtr);
      boolean _hasValue_1 = this._sExecExtensions.hasValue(e);
      if (_hasValue_1) {
        String _asLiteral_4 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceWithValueClass(this._sExecExtensions.flow(e)));
        _builder.append(_asLiteral_4);
        _builder.append("<");
        String _targetLanguageName_1 = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
        _builder.append(_targetLanguageName_1);
        _builder.append(">");
        CharSequence _pointerType = this._cppPointers.pointerType();
        _builder.append(_pointerType);
        _builder.append("( new ");
        String _asLiteral_5 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceWithValueClass(this._sExecExtensions.flow(e)));
        _builder.append(_asLiteral_5);
        _builder.append("<");
        String _targetLanguageName_2 = this._iCodegenTypeSystemAccess.getTargetLanguageName(e.getTypeSpecifier());
        _builder.append(_targetLanguageName_2);
        _builder.append(">(");
        String _asLiteral_6 = this._literals.asLiteral(this._eventEnum.enumerator(e));
        _builder.append(_asLiteral_6);
        _builder.append(", ");
        _builder.append(valueCode);
        _builder.append("))");
      } else {
        String _asLiteral_7 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(this._sExecExtensions.flow(e)));
        _builder.append(_asLiteral_7);
        CharSequence _pointerType_1 = this._cppPointers.pointerType();
        _builder.append(_pointerType_1);
        _builder.append("(new ");
        String _asLiteral_8 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(this._sExecExtensions.flow(e)));
        _builder.append(_asLiteral_8);
        _builder.append("(");
        String _asLiteral_9 = this._literals.asLiteral(this._eventEnum.enumerator(e));
        _builder.append(_asLiteral_9);
        _builder.append("))");
      }
      _builder.append(")");
    }
    return _builder;
  }
  
  /**
   * Joins the given name, the naming separator and "raised". For example, with separator "_" the
   * name "done" becomes "done_raised".
   */
  public String raised(final CharSequence it) {
    String _separator = this._cppNaming.separator();
    String _plus = (it + _separator);
    return (_plus + "raised");
  }
  
  /**
   * Same pattern as raised with the suffix "value". For example, with separator "_" the name
   * "done" becomes "done_value".
   */
  public String value(final CharSequence it) {
    String _separator = this._cppNaming.separator();
    String _plus = (it + _separator);
    return (_plus + "value");
  }
}
