/*
 * Builds the fields and the time-event entry point of the generated state machine class from an
 * execution flow. defineProperties is the entry point. It takes the class from the
 * statemachine-class extension and appends one member per flow property, then the state and
 * history vectors. Only for timed flows does it add the timer service and time events fields, the
 * timer service setter and the raise-time-event operation. Each element is configured in place
 * through Xtend's double-arrow operator, which runs a lambda on the object and returns that same
 * object. Most members also get deferred code generators through the generator assignment, so
 * their text is produced later from the finished model.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.garvolio.create.base.generator.core.concepts.TimedInterface;
import com.garvolio.create.base.generator.core.concepts.TimerService;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function0;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Members are appended to the class's feature list in the order the methods run, so reordering
 * calls in defineProperties changes the order of declarations in the generated class.
 */
@SuppressWarnings("all")
public class StatemachineProperties {
  /**
   * Name of the constant that holds the state vector size; defineVectors upper-cases its first
   * letter, which gives MaxOrthogonalStates.
   */
  public static final String MAX_ORTHOGONAL_STATES = "maxOrthogonalStates";
  
  /**
   * Name of the history vector size constant; defineVectors uses it unchanged, as
   * maxHistoryStates.
   */
  public static final String MAX_HISTORY_STATES = "maxHistoryStates";
  
  /**
   * Guice fills the fields marked Inject, so instances must come from an injector; otherwise these
   * fields stay null and the first call that uses one throws a NullPointerException.
   */
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  /**
   * Both EMF factories are the shared singleton instances, assigned at construction rather than
   * injected.
   */
  @Extension
  protected TypesFactory _typesFactory = TypesFactory.eINSTANCE;
  
  @Extension
  protected ExpressionsFactory eFactory = ExpressionsFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected IVariableCode _iVariableCode;
  
  @Inject
  @Extension
  protected IMethodCode _iMethodCode;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected StatemachineFunctions _statemachineFunctions;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected TimerService _timerService;
  
  @Inject
  @Extension
  protected TimedInterface _timedInterface;
  
  @Inject
  @Extension
  protected EventQueue _eventQueue;
  
  @Inject
  @Extension
  protected RunCycleMethod _runCycleMethod;
  
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  @Inject
  @Extension
  protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  /**
   * defineVectors reads the name through this method rather than the constant, so a subclass that
   * overrides it renames the generated constant.
   */
  public String orthogonalStatesConst() {
    return StatemachineProperties.MAX_ORTHOGONAL_STATES;
  }
  
  /**
   * Like orthogonalStatesConst, this is the only route by which defineVectors gets the history
   * constant's name.
   */
  public String historyStatesConst() {
    return StatemachineProperties.MAX_HISTORY_STATES;
  }
  
  /**
   * Flow properties come first, so their declarations precede the vectors, and a property for
   * which definePropertie yields null is skipped rather than added. The timer service setter and
   * the raise-time-event operation are added after the timing fields they refer to.
   */
  public void defineProperties(final ExecutionFlow flow) {
    final ComplexType smClass = this._statemachineClass.stateMachineClass(flow);
    final Consumer<Property> _function = (Property p) -> {
      final Property prop = this.definePropertie(p);
      if ((prop != null)) {
        EList<Declaration> _features = smClass.getFeatures();
        _features.add(prop);
      }
    };
    this._sExecExtensions.getProperties(flow).forEach(_function);
    this.defineVectors(flow, smClass);
    // A flow that is not timed gets no timer fields or timer operations at all.
    boolean _isTimed = this._sExecExtensions.isTimed(flow);
    if (_isTimed) {
      this.defineTimingFields(flow, smClass);
      EList<Declaration> _features = smClass.getFeatures();
      Operation _defineTimerServiceSetter = this._timerService.defineTimerServiceSetter();
      _features.add(_defineTimerServiceSetter);
      EList<Declaration> _features_1 = smClass.getFeatures();
      Operation _defineRaiseTimeEvent = this.defineRaiseTimeEvent(flow);
      _features_1.add(_defineRaiseTimeEvent);
    }
  }
  
  /**
   * Chooses by the property's type: a complex type becomes a Part, any other type a plain
   * variable. Both pass through generalProperties, which sets the declaration generator. Only the
   * variable branch also gets a definition generator, so a Part has declaration code but no
   * separate definition code. For example, a property of integer type takes the else branch and
   * gets both generators.
   */
  public Property definePropertie(final Property p) {
    Property _xblockexpression = null;
    {
      Property result = null;
      Type _type = p.getType();
      if ((_type instanceof ComplexType)) {
        Part _part = this._typeBuilder._part(p.getName(), p.getType());
        final Procedure1<Part> _function = (Part it) -> {
          this.generalProperties(it, p);
        };
        // The double-arrow call configures the new Part and returns that same Part, so result
        // holds the finished element.
        result = ObjectExtensions.<Part>operator_doubleArrow(_part, _function);
      } else {
        Property _variable = this._typeBuilder._variable(p.getName(), p.getType());
        final Procedure1<Property> _function_1 = (Property it) -> {
          this.generalProperties(it, p);
          final Function0<CharSequence> _function_2 = () -> {
            final CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(it);
            return _variableDeclarationCode;
          };
          this._generatorAssignment.generateDefinitionWith(it, _function_2);
        };
        result = ObjectExtensions.<Property>operator_doubleArrow(_variable, _function_1);
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Copies the shared settings from the source property onto the target and returns the target.
   * Access is forced to private, and const and static are cleared whatever the source declared, so
   * every flow property becomes a mutable per-instance member.
   */
  public Property generalProperties(final Property target, final Property source) {
    final Procedure1<Property> _function = (Property it) -> {
      this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
      this._originTracing.traceOrigin(it, source);
      this._documentation.documentation(it, this._documentation.documentation(source));
      this._typeBuilder._private(it);
      it.setConst(false);
      it.setStatic(false);
      // The initial value is copied rather than moved: in EMF, setting a contained object on a new
      // owner removes it from its previous container, which would strip the initial value from the
      // source property.
      Expression _initialValue = source.getInitialValue();
      Expression _copy = this._typeBuilder.<Expression>copy(_initialValue);
      it.setInitialValue(_copy);
      final Function0<CharSequence> _function_1 = () -> {
        final CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(it);
        return _variableDeclarationCode;
      };
      // The declaration code is built lazily from the target, so it reflects any changes made to
      // the target after this call returns.
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
    };
    return ObjectExtensions.<Property>operator_doubleArrow(target, _function);
  }
  
  /**
   * Order matters here: the type description and the virtual timer interface are created before
   * the two members that use timer types are added. The return value is the result of adding the
   * time events member; the result of adding the timer service member is discarded.
   */
  public boolean defineTimingFields(final ExecutionFlow flow, final ComplexType clazz) {
    boolean _xblockexpression = false;
    {
      boolean result = false;
      this._statechart2TypeTransformation.createTypeDescription(this._sExecExtensions.statechart(flow));
      this._timerService.createVirtualTimerInterface();
      this.addTimerServiceMember(flow, clazz);
      result = this.addTimeEventsMember(flow, clazz);
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Returns the result of EList.add on the class's feature list, so false means the list did not
   * accept the element.
   */
  public boolean addTimerServiceMember(final ExecutionFlow flow, final ComplexType clazz) {
    boolean _xblockexpression = false;
    {
      boolean result = false;
      Property _timerServiceVariable = this._timerService.timerServiceVariable();
      final Procedure1<Property> _function = (Property it) -> {
        this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
      };
      Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_timerServiceVariable, _function);
      Property timerServiceVariable = _doubleArrow;
      EList<Declaration> _features = clazz.getFeatures();
      Property toAdd = null;
      // a variable already contained elsewhere must be copied before it can be added
      EObject _eContainer = timerServiceVariable.eContainer();
      boolean _notEquals = (_eContainer != null);
      if (_notEquals) {
        Property _copy = this._typeBuilder.<Property>copy(timerServiceVariable);
        toAdd = _copy;
      } else {
        toAdd = timerServiceVariable;
      }
      result = _features.add(toAdd);
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * The time events array is sized by the flow's time event count; with three time events,
   * timeEventsVariable receives 3. Origin tracing links the member to the whole list of time
   * events, not to a single one.
   */
  public boolean addTimeEventsMember(final ExecutionFlow flow, final ComplexType clazz) {
    boolean _xblockexpression = false;
    {
      boolean result = false;
      int _size = this._sExecExtensions.getTimeEvents(flow).size();
      Property _timeEventsVariable = this._timerService.timeEventsVariable(flow, _size);
      final Procedure1<Property> _function = (Property it) -> {
        this._originTracing.traceOrigin(it, this._sExecExtensions.getTimeEvents(flow));
        this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
      };
      Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_timeEventsVariable, _function);
      Property timeEventsVariable = _doubleArrow;
      EList<Declaration> _features = clazz.getFeatures();
      Property toAdd = null;
      // The same containment rule applies as for the timer service member: an element already
      // owned elsewhere is copied, so its current owner keeps it.
      EObject _eContainer = timeEventsVariable.eContainer();
      boolean _notEquals = (_eContainer != null);
      if (_notEquals) {
        Property _copy = this._typeBuilder.<Property>copy(timeEventsVariable);
        toAdd = _copy;
      } else {
        toAdd = timeEventsVariable;
      }
      result = _features.add(toAdd);
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Builds a public, non-static void operation named by the timed interface, with one integer
   * parameter named eventID. It gets both an implementation block and a definition generator.
   */
  public Operation defineRaiseTimeEvent(final ExecutionFlow flow) {
    Operation _xblockexpression = null;
    {
      final Operation op = this._typeBuilder._op(this._timedInterface.raiseTimeEvent(), this._typeBuilder._void());
      final Procedure1<Operation> _function = (Operation operation) -> {
        final Parameter createParameter = this._typesFactory.createParameter();
        final Procedure1<Parameter> _function_1 = (Parameter it) -> {
          it.setName("eventID");
          final TypeSpecifier _createTypeSpecifier = this._typesFactory.createTypeSpecifier();
          final Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it_1) -> {
            it_1.setType(this._typeBuilder._integer());
          };
          TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_2);
          it.setTypeSpecifier(_doubleArrow);
        };
        final Parameter param = ObjectExtensions.<Parameter>operator_doubleArrow(createParameter, _function_1);
        EList<Parameter> _parameters = operation.getParameters();
        _parameters.add(param);
        this._typeBuilder._public(operation);
        operation.setStatic(false);
        BlockExpression _block = this._expressionBuilder._block();
        // The body depends on two flags. With an incoming event queue, the assignment first passes
        // through queueTimeEvent; otherwise it is added directly. Event-driven flows then call the
        // run cycle. For example, a queued, event-driven flow yields queueTimeEvent applied to the
        // assignment, followed by the run-cycle call, while a flow with neither flag yields just
        // the assignment.
        final Procedure1<BlockExpression> _function_2 = (BlockExpression it) -> {
          boolean _requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(flow);
          if (_requiresIncomingEventQueue) {
            EList<Expression> _expressions = it.getExpressions();
            Expression _queueTimeEvent = this.queueTimeEvent(flow, this.setTimeEventTrue(flow, param));
            _expressions.add(_queueTimeEvent);
          } else {
            EList<Expression> _expressions_1 = it.getExpressions();
            AssignmentExpression _timeEventTrue = this.setTimeEventTrue(flow, param);
            _expressions_1.add(_timeEventTrue);
          }
          boolean _isEventDriven = this._eventQueue.isEventDriven(flow);
          if (_isEventDriven) {
            EList<Expression> _expressions_2 = it.getExpressions();
            // The run-cycle operation is looked up on the state machine class for this flow, the
            // same class that defineProperties fills.
            ElementReferenceExpression _call = this._expressionBuilder._call(this._runCycleMethod.runCycle(this._statemachineClass.stateMachineClass(flow)));
            _expressions_2.add(_call);
          }
        };
        BlockExpression _doubleArrow_1 = ObjectExtensions.<BlockExpression>operator_doubleArrow(_block, _function_2);
        operation.setImplementation(_doubleArrow_1);
        final Function0<CharSequence> _function_3 = () -> {
          final CharSequence _methodDefinitionCode = this._iMethodCode.methodDefinitionCode(operation);
          return _methodDefinitionCode;
        };
        // The definition code is produced lazily from the finished operation, so it includes the
        // parameter and the body set above.
        this._generatorAssignment.generateDefinitionWith(operation, _function_3);
      };
      final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
      _xblockexpression = method;
    }
    return _xblockexpression;
  }
  
  /**
   * Builds the expression that marks one time event as raised: the time events variable indexed by
   * a reference to the parameter, assigned true. The variable is requested again with the current
   * time event count, the same arguments addTimeEventsMember uses.
   */
  protected AssignmentExpression setTimeEventTrue(final ExecutionFlow flow, final Parameter param) {
    AssignmentExpression _xblockexpression = null;
    {
      int _size = this._sExecExtensions.getTimeEvents(flow).size();
      Property _timeEventsVariable = this._timerService.timeEventsVariable(flow, _size);
      Expression _ref = this._expressionBuilder._ref(param);
      AssignmentExpression _assign = this._expressionBuilder._assign(this._expressionBuilder._ref_array(_timeEventsVariable, _ref), this._expressionBuilder._true());
      _xblockexpression = _assign;
    }
    return _xblockexpression;
  }
  
  /**
   * Hook for wrapping the time event assignment; returns it unchanged by default.
   */
  protected Expression queueTimeEvent(final ExecutionFlow flow, final AssignmentExpression assignExpr) {
    return assignExpr;
  }
  
  /**
   * Always adds the orthogonal states constant and the state configuration vector. The history
   * vector and its size constant are added only when the flow has history.
   */
  public void defineVectors(final ExecutionFlow flow, final ComplexType clazz) {
    EList<Declaration> _features = clazz.getFeatures();
    Property _variable = this._typeBuilder._variable(StringExtensions.toFirstUpper(this.orthogonalStatesConst()), this._typeBuilder._integer());
    final Procedure1<Property> _function = (Property it) -> {
      this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
      this._documentation.documentation(it, "the maximum number of orthogonal states defines the dimension of the state configuration vector.");
      this._typeBuilder._private(it);
      it.setConst(true);
      it.setStatic(true);
      // The constant's value is the state vector size. A flow whose vector holds two slots gets
      // the value 2, which is also the array size of the state configuration vector below.
      it.setInitialValue(this._expressionBuilder._value(Integer.valueOf(flow.getStateVector().getSize())));
      final Function0<CharSequence> _function_1 = () -> {
        final CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(it);
        return _variableDeclarationCode;
      };
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
    };
    Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_variable, _function);
    _features.add(_doubleArrow);
    EList<Declaration> _features_1 = clazz.getFeatures();
    // The vector's name comes from the state-machine functions, so it matches the name that their
    // generated code refers to.
    String _string = this._statemachineFunctions.stateConfVector().toString();
    // The element type is the flow's state enum, and the array has one slot per state vector
    // entry.
    final ArrayTypeSpecifier createArrayTypeSpecifier = this._typesFactory.createArrayTypeSpecifier();
    final Procedure1<ArrayTypeSpecifier> _function_1 = (ArrayTypeSpecifier it) -> {
      it.setType(this._stateEnum.stateEnum(flow));
      it.setSize(flow.getStateVector().getSize());
    };
    ArrayTypeSpecifier _doubleArrow_1 = ObjectExtensions.<ArrayTypeSpecifier>operator_doubleArrow(createArrayTypeSpecifier, _function_1);
    Property _variable_1 = this._typeBuilder._variable(_string, _doubleArrow_1);
    final Procedure1<Property> _function_2 = (Property it) -> {
      this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
      this._typeBuilder._private(it);
      it.setConst(false);
      it.setStatic(false);
      it.setInitialValue(this._expressionBuilder._value(Integer.valueOf(flow.getStateVector().getSize())));
      final Function0<CharSequence> _function_3 = () -> {
        final CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(it);
        return _variableDeclarationCode;
      };
      this._generatorAssignment.generateDeclarationWith(it, _function_3);
    };
    Property _doubleArrow_2 = ObjectExtensions.<Property>operator_doubleArrow(_variable_1, _function_2);
    _features_1.add(_doubleArrow_2);
    boolean _hasHistory = this._sExecExtensions.hasHistory(flow);
    if (_hasHistory) {
      EList<Declaration> _features_2 = clazz.getFeatures();
      final ArrayTypeSpecifier createArrayTypeSpecifier_1 = this._typesFactory.createArrayTypeSpecifier();
      final Procedure1<ArrayTypeSpecifier> _function_3 = (ArrayTypeSpecifier it) -> {
        it.setType(this._stateEnum.stateEnum(flow));
        // The history array is sized by the flow's history vector, independently of the state
        // vector size.
        it.setSize(flow.getHistoryVector().getSize());
      };
      ArrayTypeSpecifier _doubleArrow_3 = ObjectExtensions.<ArrayTypeSpecifier>operator_doubleArrow(createArrayTypeSpecifier_1, _function_3);
      Property _variable_2 = this._typeBuilder._variable("historyVector", _doubleArrow_3);
      final Procedure1<Property> _function_4 = (Property it) -> {
        this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
        // Origin tracing ties this member to the flow's history vector, unlike the state
        // configuration vector above, which carries no trace.
        this._originTracing.traceOrigin(it, flow.getHistoryVector());
        this._typeBuilder._private(it);
        it.setConst(false);
        it.setStatic(false);
        it.setInitialValue(this._expressionBuilder._value(Integer.valueOf(flow.getHistoryVector().getSize())));
        final Function0<CharSequence> _function_5 = () -> {
          final CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(it);
          return _variableDeclarationCode;
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_5);
      };
      Property _doubleArrow_4 = ObjectExtensions.<Property>operator_doubleArrow(_variable_2, _function_4);
      _features_2.add(_doubleArrow_4);
      EList<Declaration> _features_3 = clazz.getFeatures();
      // The history size constant is declared after the history vector, whereas the orthogonal
      // states constant precedes its vector. It is private, const and static, and its value is the
      // history vector size.
      Property _variable_3 = this._typeBuilder._variable(this.historyStatesConst(), this._typeBuilder._integer());
      final Procedure1<Property> _function_5 = (Property it) -> {
        this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
        this._documentation.documentation(it, "dimension of the state configuration vector for history states");
        this._typeBuilder._private(it);
        it.setConst(true);
        it.setStatic(true);
        it.setInitialValue(this._expressionBuilder._value(Integer.valueOf(flow.getHistoryVector().getSize())));
        final Function0<CharSequence> _function_6 = () -> {
          final CharSequence _variableDeclarationCode = this._iVariableCode.variableDeclarationCode(it);
          return _variableDeclarationCode;
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_6);
      };
      Property _doubleArrow_5 = ObjectExtensions.<Property>operator_doubleArrow(_variable_3, _function_5);
      _features_3.add(_doubleArrow_5);
    }
  }
}
