/*
 * Generates the C++11 code that queues and dispatches events for a state machine class: the queue
 * members, a method that takes the next event, a method that dispatches an event, loops that free
 * queued events, and the call that links the two methods. defineEventQueueImplementation adds
 * model declarations to the flow's state machine class and attaches functions that build the
 * declaration and definition text with StringConcatenation. The other public methods return code
 * fragments for callers to place. The injected GeneratorEntry, read through usePlainPointers,
 * decides whether the emitted code uses raw pointers with explicit deletes or owning smart
 * pointers with a casting helper. dispatchEvent's switch is assembled from several event sources
 * in a fixed order, ending with a default branch.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.generator.cpp11.codepattern.MethodCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Holds no state of its own apart from the injected helpers, the generator entry and one constant.
 * Each call reads the flow or event it is given, so its output depends on the model and on the
 * entry's settings at the time of the call.
 */
@SuppressWarnings("all")
public class EventQueueImplementation {
  /**
   * Name of the template helper written at the top of dispatchEvent's definition. cast_function
   * returns this constant when smart pointers are used, so it must stay equal to the name spelled
   * in that template text.
   */
  public static final String CAST_EVENT_POINTER_TYPE = "cast_event_pointer_type";
  
  @Inject
  @Extension
  protected EventQueue _eventQueue;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected CppNaming _cppNaming;
  
  @Inject
  @Extension
  protected CppTypes _cppTypes;
  
  @Inject
  @Extension
  protected CppSpecifiers _cppSpecifiers;
  
  /**
   * Supplies the enumerators that label the cases of the generated dispatch switch and form the
   * base of the time-event index.
   */
  @Inject
  @Extension
  protected EventEnum _eventEnum;
  
  /**
   * Provides the base event instance class, which is the queue element type and the parameter type
   * of dispatchEvent, and the with-value class used for events that carry a value.
   */
  @Inject
  @Extension
  protected EventInstanceClasses _eventInstanceClasses;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected EventQueueExtension _eventQueueExtension;
  
  @Inject
  @Extension
  protected NamedInterfaceClasses _namedInterfaceClasses;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  /**
   * Attaches the declaration text and definition text functions to the operations and properties
   * created by this class.
   */
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected MethodCode _methodCode;
  
  @Inject
  @Extension
  protected Literals _literals;
  
  @Inject
  @Extension
  protected CppPointers _cppPointers;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  /**
   * Used only to get the name of the submachine interface method that enables the next event.
   */
  @Inject
  @Extension
  protected SubMachine.SubmachineTypeLibrary _submachineTypeLibrary;
  
  /**
   * Generator entry whose usePlainPointers setting switches the emitted code between static_cast
   * with delete statements and smart-pointer ownership with the casting template.
   */
  @Inject
  protected GeneratorEntry entry;
  
  @Inject
  @Extension
  protected GenmodelEntriesExtension _genmodelEntriesExtension;
  
  /**
   * Adds event-queue members to the flow's state machine class, each guarded by its own EventQueue
   * query, so a flow may get an incoming queue, an internal queue, both or neither. getNextEvent
   * and dispatchEvent are added only when requiresEventQueue holds. Their definitions look the
   * queues up again while the text is built, so they cope with either queue being absent. Each
   * member is made protected and added to the class features before its text functions are
   * attached.
   */
  public void defineEventQueueImplementation(final ExecutionFlow flow) {
    boolean _requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(flow);
    if (_requiresIncomingEventQueue) {
      // The model type is _any(). The C++ type of the member comes only from the text that
      // eventQueueDeclaration produces, a deque of event instance pointers.
      Property _property = this._typeBuilder._variable("incomingEventQueue", this._typeBuilder._any());
      final Property _function = _property;
      // operator_doubleArrow runs this procedure on the new property and returns it, which is the
      // Xbase way to configure an object in place.
      final Procedures.Procedure1<Property> _function_1 = (Property it) -> {
        this._typeBuilder._protected(it);
        EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
        _features.add(it);
        final Functions.Function0<CharSequence> _function_2 = () -> {
          // The declaration is handed over as a function rather than as finished text, so the
          // event instance class is resolved whenever the generator assignment evaluates that
          // function.
          return this.eventQueueDeclaration(it, this._eventInstanceClasses.eventInstanceClass(flow));
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_2);
      };
      ObjectExtensions.operator_doubleArrow(_function, _function_1);
    }
    boolean _requiresInternalEventQueue = this._eventQueue.requiresInternalEventQueue(flow);
    if (_requiresInternalEventQueue) {
      // Built the same way as the incoming queue and differs only in its member name. Both queues
      // use the element type from eventInstanceClass.
      Property _property_1 = this._typeBuilder._variable("internalEventQueue", this._typeBuilder._any());
      final Property _function_2 = _property_1;
      final Procedures.Procedure1<Property> _function_3 = (Property it) -> {
        this._typeBuilder._protected(it);
        EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
        _features.add(it);
        final Functions.Function0<CharSequence> _function_4 = () -> {
          return this.eventQueueDeclaration(it, this._eventInstanceClasses.eventInstanceClass(flow));
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_4);
      };
      ObjectExtensions.operator_doubleArrow(_function_2, _function_3);
    }
    // The operations are tied to the general requiresEventQueue query, not to either queue query,
    // so their bodies below must handle a missing queue.
    boolean _requiresEventQueue = this._eventQueue.requiresEventQueue(flow);
    if (_requiresEventQueue) {
      // The model return type is void, but the declaration text below gives the C++ signature: it
      // returns a pointer to the event instance class and carries the noexcept specifier.
      Operation _op = this._typeBuilder._op("getNextEvent", this._typeBuilder._void());
      final Operation _function_4 = _op;
      final Procedures.Procedure1<Operation> _function_5 = (Operation it) -> {
        this._typeBuilder._protected(it);
        EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
        _features.add(it);
        final Functions.Function0<CharSequence> _function_6 = () -> {
          StringConcatenation _builder = new StringConcatenation();
          CharSequence _uniquePtr = this._cppPointers.uniquePtr();
          _builder.append(_uniquePtr);
          // The declaration uses the class name directly, while the definition below uses
          // asLiteral of the same class.
          String _name = this._eventInstanceClasses.eventInstanceClass(flow).getName();
          _builder.append(_name);
          CharSequence _pointerType = this._cppPointers.pointerType();
          _builder.append(_pointerType);
          _builder.append(" ");
          String _name_1 = it.getName();
          _builder.append(_name_1);
          _builder.append("()");
          CharSequence _noexcept = this._cppSpecifiers._noexcept();
          _builder.append(_noexcept);
          _builder.append(";");
          _builder.newLineIfNotEmpty();
          return _builder.toString();
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_6);
        // The definition qualifies the method with the state machine class name, because it is
        // emitted outside the class body.
        final Functions.Function0<CharSequence> _function_7 = () -> {
          String _xblockexpression = null;
          {
            // Name of the local variable in the generated function. The same string is used in its
            // declaration, both assignments and the return, so changing it here keeps them
            // consistent.
            final String nE = "nextEvent";
            String _name = this._statemachineClass.stateMachineClass(flow).getName();
            final String smClassName = _name;
            // The queues are fetched through EventQueueExtension, not from the properties created
            // above. Each branch below is emitted only if exists reports that property present.
            final Property internalEventQueue = this._eventQueueExtension.internalEventQueue(flow);
            final Property incomingEventQueue = this._eventQueueExtension.incomingEventQueue(flow);
            StringConcatenation _builder_1 = new StringConcatenation();
            CharSequence _uniquePtr_1 = this._cppPointers.uniquePtr();
            _builder_1.append(_uniquePtr_1);
            String _asLiteral = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(flow));
            _builder_1.append(_asLiteral);
            CharSequence _pointerType_1 = this._cppPointers.pointerType();
            _builder_1.append(_pointerType_1);
            _builder_1.append(" ");
            _builder_1.append(smClassName);
            _builder_1.append("::");
            String _name_1 = it.getName();
            _builder_1.append(_name_1);
            _builder_1.append("()");
            CharSequence _noexcept_1 = this._cppSpecifiers._noexcept();
            _builder_1.append(_noexcept_1);
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("{");
            _builder_1.newLine();
            _builder_1.append("\t");
            CharSequence _uniquePtr_2 = this._cppPointers.uniquePtr();
            _builder_1.append(_uniquePtr_2, "\t");
            String _asLiteral_1 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(flow));
            _builder_1.append(_asLiteral_1, "\t");
            CharSequence _pointerType_2 = this._cppPointers.pointerType();
            _builder_1.append(_pointerType_2, "\t");
            _builder_1.append(" ");
            _builder_1.append(nE, "\t");
            // Starting from nullptr makes the generated function return null when both queues are
            // empty; dispatchEvent turns a null event into a false result.
            _builder_1.append(" = nullptr;");
            _builder_1.newLineIfNotEmpty();
            _builder_1.newLine();
            {
              // The internal queue is checked first. Its front element is moved into nextEvent
              // before pop_front removes the slot, so the event survives the removal.
              boolean _exists = this._sExecExtensions.exists(internalEventQueue);
              if (_exists) {
                _builder_1.append("\t");
                _builder_1.append("if(!");
                String _name_2 = internalEventQueue.getName();
                _builder_1.append(_name_2, "\t");
                _builder_1.append(".empty()) {");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t");
                _builder_1.append("\t");
                _builder_1.append(nE, "\t\t");
                _builder_1.append(" = ");
                String _move = this._cppPointers.move(this.front(internalEventQueue.getName()));
                _builder_1.append(_move, "\t\t");
                _builder_1.append(";");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t");
                _builder_1.append("\t");
                String _name_3 = internalEventQueue.getName();
                _builder_1.append(_name_3, "\t\t");
                _builder_1.append(".pop_front();");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t");
                _builder_1.append("}");
                _builder_1.newLine();
              }
            }
            {
              boolean _exists_1 = this._sExecExtensions.exists(incomingEventQueue);
              if (_exists_1) {
                _builder_1.append("\t");
                {
                  boolean _exists_2 = this._sExecExtensions.exists(internalEventQueue);
                  if (_exists_2) {
                    // The else prefix makes the incoming queue a fallback. With one event in the
                    // internal queue and two in the incoming queue, the first call returns the
                    // internal event, and only the next call takes the first incoming one.
                    _builder_1.append("else ");
                  }
                }
                _builder_1.append("if(!");
                String _name_4 = incomingEventQueue.getName();
                _builder_1.append(_name_4, "\t");
                _builder_1.append(".empty()) {");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t");
                _builder_1.append("\t");
                _builder_1.append(nE, "\t\t");
                _builder_1.append(" = ");
                String _move_1 = this._cppPointers.move(this.front(incomingEventQueue.getName()));
                _builder_1.append(_move_1, "\t\t");
                _builder_1.append(";");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t");
                _builder_1.append("\t");
                String _name_5 = incomingEventQueue.getName();
                _builder_1.append(_name_5, "\t\t");
                _builder_1.append(".pop_front();");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t");
                _builder_1.append("}");
                _builder_1.newLine();
              }
            }
            _builder_1.append("\t");
            _builder_1.newLine();
            _builder_1.append("\t");
            _builder_1.append("return ");
            _builder_1.append(nE, "\t");
            _builder_1.append(";");
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("\t");
            _builder_1.newLine();
            // The trailing tabs after the closing brace only affect the emitted text's whitespace.
            _builder_1.append("}\t\t\t\t\t");
            _builder_1.newLine();
            _xblockexpression = _builder_1.toString();
          }
          return _xblockexpression;
        };
        this._generatorAssignment.generateDefinitionWith(it, _function_7);
      };
      ObjectExtensions.operator_doubleArrow(_function_4, _function_5);
      // The generated dispatchEvent takes one event, raises the matching flag or value on the
      // machine, and returns false for a null event or an unmatched id, true otherwise.
      Operation _op_1 = this._typeBuilder._op("dispatchEvent", this._typeBuilder._void());
      final Operation _function_6 = _op_1;
      final Procedures.Procedure1<Operation> _function_7 = (Operation it) -> {
        this._typeBuilder._protected(it);
        EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
        _features.add(it);
        final Functions.Function0<CharSequence> _function_8 = () -> {
          StringConcatenation _builder = new StringConcatenation();
          // The return type is the fully qualified sc_bool type from CppTypes, not a literal bool.
          String _fqName = this._cppTypes.sc_bool().fqName();
          _builder.append(_fqName);
          _builder.append(" ");
          String _name = it.getName();
          _builder.append(_name);
          _builder.append("(");
          CharSequence _uniquePtr = this._cppPointers.uniquePtr();
          _builder.append(_uniquePtr);
          String _name_1 = this._eventInstanceClasses.eventInstanceClass(flow).getName();
          _builder.append(_name_1);
          CharSequence _pointerType = this._cppPointers.pointerType();
          _builder.append(_pointerType);
          _builder.append(" event)");
          // propertyThrowsException supplies the exception specification for this flow. It is
          // written in both the declaration and the definition so the two signatures match.
          CharSequence _propertyThrowsException = this._cppSpecifiers.propertyThrowsException(flow);
          _builder.append(_propertyThrowsException);
          _builder.append(";");
          _builder.newLineIfNotEmpty();
          return _builder.toString();
        };
        this._generatorAssignment.generateDeclarationWith(it, _function_8);
        final Functions.Function0<CharSequence> _function_9 = () -> {
          String _xblockexpression = null;
          {
            final String ev = "event";
            String _name = this._statemachineClass.stateMachineClass(flow).getName();
            final String smClassName = _name;
            // Events handled by the state machine class itself. Each becomes one case label at the
            // start of the switch.
            final List<EventDefinition> smcEvents = this._eventQueueExtension.eventsHandledByStatemachineClass(flow);
            StringConcatenation _builder_1 = new StringConcatenation();
            {
              // Spells out !usePlainPointers && (requiresIncomingEventQueue || some event has a
              // value). The short-circuit order is kept, so getAllEvents is scanned only when
              // smart pointers are on and no incoming queue is required.
              boolean _and = false;
              boolean _usePlainPointers = this._genmodelEntriesExtension.usePlainPointers(this.entry);
              boolean _not = (!_usePlainPointers);
              if (!_not) {
                _and = false;
              } else {
                boolean _or = false;
                boolean _requiresIncomingEventQueue_2 = this._eventQueue.requiresIncomingEventQueue(flow);
                if (_requiresIncomingEventQueue_2) {
                  _or = true;
                } else {
                  final Functions.Function1<Event, Boolean> _function_10 = (Event it_1) -> {
                    return Boolean.valueOf(this._sExecExtensions.hasValue(it_1));
                  };
                  boolean _exists = IterableExtensions.<Event>exists(this._sExecExtensions.getAllEvents(flow), _function_10);
                  _or = _exists;
                }
                _and = _or;
              }
              if (_and) {
                // The emitted template takes ownership from a smart pointer to the base event
                // type. It releases the raw pointer, casts it statically to the derived type EWV,
                // and wraps it in a new smart pointer. The template is emitted before the method
                // body so that later case blocks can call it by name.
                _builder_1.append("template<typename EWV, typename EV>");
                _builder_1.newLine();
                _builder_1.append("std::unique_ptr<EWV> cast_event_pointer_type (std::unique_ptr<EV>&& event){");
                _builder_1.newLine();
                _builder_1.append("    ");
                _builder_1.append("return std::unique_ptr<EWV>{static_cast<EWV*>(event.release())};");
                _builder_1.newLine();
                _builder_1.append("}");
                _builder_1.newLine();
              }
            }
            _builder_1.append("\t");
            _builder_1.newLine();
            // Everything from here to the end builds the method definition qualified with the
            // state machine class name.
            String _fqName = this._cppTypes.sc_bool().fqName();
            _builder_1.append(_fqName);
            _builder_1.append(" ");
            _builder_1.append(smClassName);
            _builder_1.append("::");
            String _name_1 = it.getName();
            _builder_1.append(_name_1);
            _builder_1.append("(");
            CharSequence _uniquePtr_1 = this._cppPointers.uniquePtr();
            _builder_1.append(_uniquePtr_1);
            String _asLiteral = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(flow));
            _builder_1.append(_asLiteral);
            CharSequence _pointerType_1 = this._cppPointers.pointerType();
            _builder_1.append(_pointerType_1);
            _builder_1.append(" ");
            _builder_1.append(ev);
            _builder_1.append(")");
            CharSequence _propertyThrowsException_1 = this._cppSpecifiers.propertyThrowsException(flow);
            _builder_1.append(_propertyThrowsException_1);
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("{");
            _builder_1.newLine();
            _builder_1.append("\t");
            // A null event, which getNextEvent returns when its queues are empty, is rejected with
            // false before the switch reads eventId through the pointer.
            _builder_1.append("if(");
            _builder_1.append(ev, "\t");
            _builder_1.append(" == nullptr) {");
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("\t\t");
            _builder_1.append("return false;");
            _builder_1.newLine();
            _builder_1.append("\t");
            _builder_1.append("}");
            _builder_1.newLine();
            _builder_1.append("\t\t\t\t\t\t\t\t");
            _builder_1.newLine();
            _builder_1.append("\t");
            // The switch selects on the event instance's eventId. Every emitted case block ends
            // with break, so control reaches the final return true unless the default branch
            // returns false first.
            _builder_1.append("switch(");
            _builder_1.append(ev, "\t");
            _builder_1.append("->eventId)");
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("\t");
            _builder_1.append("{");
            _builder_1.newLine();
            {
              // An event without a value only raises its flag. A valued event is first cast to its
              // value-carrying class so that its value member can be read.
              for(final EventDefinition e : smcEvents) {
                _builder_1.append("\t\t");
                _builder_1.append("case ");
                // The case label is the literal of the event's enumerator from EventEnum. It must
                // match the eventId that the event instance was created with.
                String _asLiteral_1 = this._literals.asLiteral(this._eventEnum.enumerator(e));
                _builder_1.append(_asLiteral_1, "\t\t");
                _builder_1.append(":");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t\t");
                _builder_1.append("{");
                _builder_1.newLine();
                {
                  boolean _hasValue = this._sExecExtensions.hasValue(e);
                  if (_hasValue) {
                    _builder_1.append("\t\t");
                    _builder_1.append("\t");
                    CharSequence _uniquePtr_2 = this._cppPointers.uniquePtr();
                    _builder_1.append(_uniquePtr_2, "\t\t\t");
                    // eventClassName gives the with-value class specialised to the event's target
                    // type. With plain pointers, an asterisk is added inside the angle brackets so
                    // that static_cast targets a pointer type. The smart-pointer template instead
                    // takes the class itself as EWV.
                    CharSequence _eventClassName = this.eventClassName(e);
                    _builder_1.append(_eventClassName, "\t\t\t");
                    CharSequence _pointerType_2 = this._cppPointers.pointerType();
                    _builder_1.append(_pointerType_2, "\t\t\t");
                    _builder_1.append(" e = ");
                    CharSequence _cast_function = this.cast_function();
                    _builder_1.append(_cast_function, "\t\t\t");
                    _builder_1.append("<");
                    CharSequence _eventClassName_1 = this.eventClassName(e);
                    _builder_1.append(_eventClassName_1, "\t\t\t");
                    _builder_1.append(" ");
                    {
                      boolean _usePlainPointers_1 = this._genmodelEntriesExtension.usePlainPointers(this.entry);
                      if (_usePlainPointers_1) {
                        _builder_1.append("*");
                      }
                    }
                    _builder_1.append(">(");
                    String _move_2 = this._cppPointers.move(ev);
                    _builder_1.append(_move_2, "\t\t\t");
                    _builder_1.append(");");
                    _builder_1.newLineIfNotEmpty();
                    _builder_1.newLine();
                    _builder_1.append("\t\t");
                    _builder_1.append("\t");
                    // The emitted null check guards the copy of e->value and the flag raise, which
                    // are written together by activateEventCode.
                    _builder_1.append("if(e != nullptr) {");
                    _builder_1.newLine();
                    _builder_1.append("\t\t");
                    _builder_1.append("\t");
                    _builder_1.append("\t");
                    CharSequence _activateEventCode = this.activateEventCode(e, "e->value");
                    _builder_1.append(_activateEventCode, "\t\t\t\t");
                    _builder_1.newLineIfNotEmpty();
                    _builder_1.append("\t\t");
                    _builder_1.append("\t");
                    _builder_1.append("}");
                    _builder_1.newLine();
                  } else {
                    _builder_1.append("\t\t");
                    _builder_1.append("\t");
                    // Passing null is safe here because activateEventCode reads value only for
                    // events that have one, and this branch is reached only when hasValue is
                    // false.
                    CharSequence _activateEventCode_1 = this.activateEventCode(e, null);
                    _builder_1.append(_activateEventCode_1, "\t\t\t");
                    _builder_1.newLineIfNotEmpty();
                  }
                }
                _builder_1.append("\t\t");
                _builder_1.append("\t");
                _builder_1.append("break;");
                _builder_1.newLine();
                _builder_1.append("\t\t");
                _builder_1.append("}");
                _builder_1.newLine();
              }
            }
            _builder_1.append("\t\t");
            _builder_1.newLine();
            {
              // Queued events of named interface scopes get the same case form as the state
              // machine class events. The filter keeps only the EventDefinition elements of
              // getQueuedEvents.
              final Iterable<InterfaceScope> scopes = this._sExecExtensions.getNamedInterfaceScopes(flow);
              for(final InterfaceScope s : scopes) {
                _builder_1.append("\t\t");
                final Iterable<EventDefinition> events = Iterables.<EventDefinition>filter(this._eventQueue.getQueuedEvents(s), EventDefinition.class);
                _builder_1.newLineIfNotEmpty();
                int _size = IterableExtensions.size(events);
                // A scope with no queued events contributes only the whitespace line written
                // before this check.
                boolean _greaterThan = (_size > 0);
                if (_greaterThan) {
                  {
                    for(final EventDefinition e_1 : events) {
                      _builder_1.append("\t\t");
                      _builder_1.append("case ");
                      // Labels come from the same EventEnum. An event appearing both here and in
                      // the state machine class list would yield a duplicate case label.
                      String _asLiteral_2 = this._literals.asLiteral(this._eventEnum.enumerator(e_1));
                      _builder_1.append(_asLiteral_2, "\t\t");
                      _builder_1.append(":");
                      _builder_1.newLineIfNotEmpty();
                      _builder_1.append("\t\t");
                      _builder_1.append("{");
                      _builder_1.newLine();
                      {
                        boolean _hasValue_1 = this._sExecExtensions.hasValue(e_1);
                        if (_hasValue_1) {
                          _builder_1.append("\t\t");
                          _builder_1.append("\t");
                          CharSequence _uniquePtr_3 = this._cppPointers.uniquePtr();
                          _builder_1.append(_uniquePtr_3, "\t\t\t");
                          CharSequence _eventClassName_2 = this.eventClassName(e_1);
                          _builder_1.append(_eventClassName_2, "\t\t\t");
                          CharSequence _pointerType_3 = this._cppPointers.pointerType();
                          _builder_1.append(_pointerType_3, "\t\t\t");
                          _builder_1.append(" e = ");
                          CharSequence _cast_function_1 = this.cast_function();
                          _builder_1.append(_cast_function_1, "\t\t\t");
                          _builder_1.append("<");
                          CharSequence _eventClassName_3 = this.eventClassName(e_1);
                          _builder_1.append(_eventClassName_3, "\t\t\t");
                          _builder_1.append(" ");
                          {
                            boolean _usePlainPointers_2 = this._genmodelEntriesExtension.usePlainPointers(this.entry);
                            if (_usePlainPointers_2) {
                              _builder_1.append("*");
                            }
                          }
                          _builder_1.append(">(");
                          String _move_3 = this._cppPointers.move(ev);
                          _builder_1.append(_move_3, "\t\t\t");
                          _builder_1.append(");");
                          _builder_1.newLineIfNotEmpty();
                          _builder_1.append("\t\t");
                          _builder_1.append("\t");
                          _builder_1.append("if(e != nullptr) {");
                          _builder_1.newLine();
                          _builder_1.append("\t\t");
                          _builder_1.append("\t");
                          _builder_1.append("\t");
                          CharSequence _activateEventCode_2 = this.activateEventCode(e_1, "e->value");
                          _builder_1.append(_activateEventCode_2, "\t\t\t\t");
                          _builder_1.newLineIfNotEmpty();
                          _builder_1.append("\t\t");
                          _builder_1.append("\t");
                          _builder_1.append("}");
                          _builder_1.newLine();
                        } else {
                          _builder_1.append("\t\t");
                          _builder_1.append("\t");
                          CharSequence _activateEventCode_3 = this.activateEventCode(e_1, null);
                          _builder_1.append(_activateEventCode_3, "\t\t\t");
                          _builder_1.newLineIfNotEmpty();
                        }
                      }
                      _builder_1.append("\t\t");
                      _builder_1.append("\t");
                      _builder_1.append("break;");
                      _builder_1.newLine();
                      _builder_1.append("\t\t");
                      _builder_1.append("}");
                      _builder_1.newLine();
                    }
                  }
                }
              }
            }
            final Functions.Function1<Property, Boolean> _function_10 = (Property subMachineProperty) -> {
              return Boolean.valueOf(this._subMachine.appliesSubMachine(subMachineProperty.getType()));
            };
            // Submachine references are found by walking every element contained in the flow and
            // keeping properties whose type appliesSubMachine accepts. Each property gets a case
            // whose enumerator is derived from the property itself.
            final List<Property> subMachines = IteratorExtensions.<Property>toList(IteratorExtensions.<Property>filter(Iterators.<Property>filter(flow.eAllContents(), Property.class), _function_10));
            {
              for(final Property subM : subMachines) {
                _builder_1.append("\t\t");
                _builder_1.append("case ");
                // The case block calls the submachine's enable-next-event interface method through
                // the owning scope's instance access and the property name. No value or flag is
                // set on this machine.
                String _asLiteral_3 = this._literals.asLiteral(this._eventEnum.enumerator(subM));
                _builder_1.append(_asLiteral_3, "\t\t");
                _builder_1.append(":");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t\t");
                _builder_1.append("{ ");
                _builder_1.newLine();
                _builder_1.append("\t\t");
                _builder_1.append("\t");
                CharSequence _namedInstanceAccess = this._cppNaming.namedInstanceAccess(this._sExecExtensions.scope(subM));
                _builder_1.append(_namedInstanceAccess, "\t\t\t");
                String _name_3 = subM.getName();
                _builder_1.append(_name_3, "\t\t\t");
                _builder_1.append("->");
                String _name_2 = this._submachineTypeLibrary.getSubmachineInterfaceEnableNextEvent().getName();
                _builder_1.append(_name_2, "\t\t\t");
                _builder_1.append("();");
                _builder_1.newLineIfNotEmpty();
                _builder_1.append("\t\t");
                _builder_1.append("\t");
                _builder_1.append("break;");
                _builder_1.newLine();
                _builder_1.append("\t\t");
                _builder_1.append("}");
                _builder_1.newLine();
              }
            }
            {
              // Time-event cases are emitted only when an incoming queue is required. All
              // time-event labels are stacked so they fall through into one shared block.
              boolean _requiresIncomingEventQueue_1 = this._eventQueue.requiresIncomingEventQueue(flow);
              if (_requiresIncomingEventQueue_1) {
                _builder_1.append("\t\t");
                final List<TimeEvent> timeEvents = this._sExecExtensions.getTimeEvents(flow);
                _builder_1.newLineIfNotEmpty();
                int _size_1 = timeEvents.size();
                boolean _greaterThan_1 = (_size_1 > 0);
                // The shared block reads the first time event, so it is written only when at least
                // one time event exists.
                if (_greaterThan_1) {
                  {
                    for(final TimeEvent te : timeEvents) {
                      _builder_1.append("\t\t");
                      _builder_1.append("case ");
                      String _asLiteral_4 = this._literals.asLiteral(this._eventEnum.enumerator(te));
                      _builder_1.append(_asLiteral_4, "\t\t");
                      _builder_1.append(":");
                      _builder_1.newLineIfNotEmpty();
                    }
                  }
                  _builder_1.append("\t\t");
                  _builder_1.append("{");
                  _builder_1.newLine();
                  _builder_1.append("\t\t");
                  _builder_1.append("\t");
                  String _instance = this._cppNaming.instance(this._sExecExtensions.getTimeEventScope(flow));
                  _builder_1.append(_instance, "\t\t\t");
                  // The index into the time-event scope instance is eventId minus the enumerator
                  // of the first time event, both cast to sc_integer. If the first time event's
                  // enumerator is 10 and the event id is 12, element 2 is set to true. This picks
                  // the right slot only while time-event enumerators are numbered consecutively in
                  // getTimeEvents order.
                  _builder_1.append("[static_cast<");
                  String _fqName_1 = this._cppTypes.sc_integer().fqName();
                  _builder_1.append(_fqName_1, "\t\t\t");
                  _builder_1.append(">(");
                  _builder_1.append(ev, "\t\t\t");
                  _builder_1.append("->eventId) - static_cast<");
                  String _fqName_2 = this._cppTypes.sc_integer().fqName();
                  _builder_1.append(_fqName_2, "\t\t\t");
                  _builder_1.append(">(");
                  String _asLiteral_5 = this._literals.asLiteral(this._eventEnum.enumerator(IterableExtensions.<TimeEvent>head(this._sExecExtensions.getTimeEvents(flow))));
                  _builder_1.append(_asLiteral_5, "\t\t\t");
                  _builder_1.append(")] = true;");
                  _builder_1.newLineIfNotEmpty();
                  _builder_1.append("\t\t");
                  _builder_1.append("\t");
                  _builder_1.append("break;");
                  _builder_1.newLine();
                  _builder_1.append("\t\t");
                  _builder_1.append("}");
                  _builder_1.newLine();
                }
              }
            }
            _builder_1.append("\t\t");
            // Any id without a case lands here. With plain pointers the event is deleted before
            // returning false; with smart pointers no delete is written.
            _builder_1.append("default:");
            _builder_1.newLine();
            _builder_1.append("\t\t\t");
            _builder_1.append("//pointer got out of scope");
            _builder_1.newLine();
            _builder_1.append("\t\t\t");
            {
              boolean _usePlainPointers_3 = this._genmodelEntriesExtension.usePlainPointers(this.entry);
              if (_usePlainPointers_3) {
                _builder_1.append("delete ");
                _builder_1.append(ev, "\t\t\t");
                _builder_1.append(";");
              }
            }
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("\t\t\t");
            _builder_1.append("return false;");
            _builder_1.newLine();
            _builder_1.append("\t");
            _builder_1.append("}");
            _builder_1.newLine();
            _builder_1.append("\t");
            // Reached after any handled case, since each case ends with break. Plain pointers need
            // an explicit delete here, and then the function reports success with true.
            _builder_1.append("//pointer got out of scope");
            _builder_1.newLine();
            _builder_1.append("\t");
            {
              boolean _usePlainPointers_4 = this._genmodelEntriesExtension.usePlainPointers(this.entry);
              if (_usePlainPointers_4) {
                _builder_1.append("delete ");
                _builder_1.append(ev, "\t");
                _builder_1.append(";");
              }
            }
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("\t");
            _builder_1.append("return true;");
            _builder_1.newLine();
            _builder_1.append("}");
            _builder_1.newLine();
            _xblockexpression = _builder_1.toString();
          }
          return _xblockexpression;
        };
        this._generatorAssignment.generateDefinitionWith(it, _function_9);
      };
      ObjectExtensions.operator_doubleArrow(_function_6, _function_7);
    }
  }
  
  /**
   * Emits loops that empty each existing queue and free every remaining event, internal queue
   * first. Both loops depend on usePlainPointers, so with smart pointers the result is an empty
   * fragment.
   */
  public CharSequence deleteEventQueues(final ExecutionFlow it) {
    CharSequence _xblockexpression = null;
    {
      final String nE = "nextEvent";
      StringConcatenation _builder = new StringConcatenation();
      {
        // This is a written-out &&: the queue's existence is checked only when plain pointers are
        // on.
        boolean _and = false;
        boolean _usePlainPointers = this._genmodelEntriesExtension.usePlainPointers(this.entry);
        if (!_usePlainPointers) {
          _and = false;
        } else {
          boolean _exists = this._sExecExtensions.exists(this._eventQueueExtension.internalEventQueue(it));
          _and = _exists;
        }
        if (_and) {
          _builder.append("while (!");
          String _name = this._eventQueueExtension.internalEventQueue(it).getName();
          _builder.append(_name);
          _builder.append(".empty()) {");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          // The front element is copied into a local before pop_front removes it, so the pointer
          // is still available for the delete that follows.
          _builder.append("auto ");
          _builder.append(nE, "\t");
          _builder.append("{");
          String _name_1 = this._eventQueueExtension.internalEventQueue(it).getName();
          _builder.append(_name_1, "\t");
          _builder.append(".front()};");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          String _name_2 = this._eventQueueExtension.internalEventQueue(it).getName();
          _builder.append(_name_2, "\t");
          _builder.append(".pop_front();");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          // deletePointer and freePointer surround the variable name to form the delete statement
          // of the configured pointer style.
          CharSequence _deletePointer = this._cppPointers.deletePointer();
          _builder.append(_deletePointer, "\t");
          _builder.append(" ");
          _builder.append(nE, "\t");
          CharSequence _freePointer = this._cppPointers.freePointer();
          _builder.append(_freePointer, "\t");
          _builder.append(";");
          _builder.newLineIfNotEmpty();
          _builder.append("}");
          _builder.newLine();
        }
      }
      {
        // The incoming queue is handled the same way as the internal queue, and its loop is
        // emitted after it.
        boolean _and_1 = false;
        boolean _usePlainPointers_1 = this._genmodelEntriesExtension.usePlainPointers(this.entry);
        if (!_usePlainPointers_1) {
          _and_1 = false;
        } else {
          boolean _exists_1 = this._sExecExtensions.exists(this._eventQueueExtension.incomingEventQueue(it));
          _and_1 = _exists_1;
        }
        if (_and_1) {
          _builder.append("while (!");
          String _name_3 = this._eventQueueExtension.incomingEventQueue(it).getName();
          _builder.append(_name_3);
          _builder.append(".empty()) {");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          _builder.append("auto ");
          _builder.append(nE, "\t");
          _builder.append("{");
          String _name_4 = this._eventQueueExtension.incomingEventQueue(it).getName();
          _builder.append(_name_4, "\t");
          _builder.append(".front()};");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          String _name_5 = this._eventQueueExtension.incomingEventQueue(it).getName();
          _builder.append(_name_5, "\t");
          _builder.append(".pop_front();");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          CharSequence _deletePointer_1 = this._cppPointers.deletePointer();
          _builder.append(_deletePointer_1, "\t");
          _builder.append(" ");
          _builder.append(nE, "\t");
          CharSequence _freePointer_1 = this._cppPointers.freePointer();
          _builder.append(_freePointer_1, "\t");
          _builder.append(";");
          _builder.newLineIfNotEmpty();
          _builder.append("}");
          _builder.newLine();
        }
      }
      // Returns the builder itself, which may be empty.
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Picks the cast used in dispatchEvent's valued cases: the built-in static_cast for plain
   * pointers, otherwise the emitted template, named by the constant.
   */
  public CharSequence cast_function() {
    CharSequence _xifexpression = null;
    boolean _usePlainPointers = this._genmodelEntriesExtension.usePlainPointers(this.entry);
    if (_usePlainPointers) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("static_cast");
      _xifexpression = _builder;
    } else {
      _xifexpression = EventQueueImplementation.CAST_EVENT_POINTER_TYPE;
    }
    return _xifexpression;
  }
  
  /**
   * Returns the given queue expression with .front() appended. getNextEvent wraps the result in
   * the pointer move from CppPointers.
   */
  public CharSequence front(final CharSequence s) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(s);
    _builder.append(".front()");
    return _builder;
  }
  
  /**
   * Produces the statement that passes the next queued event to dispatch, using the names of the
   * dispatch and next-event method properties from EventQueueExtension. If either method is
   * missing, an empty fragment is returned, so callers can insert the result unconditionally.
   */
  public CharSequence activateNextEventCode(final ExecutionFlow it) {
    CharSequence _xblockexpression = null;
    {
      CharSequence _xifexpression = null;
      if ((this._sExecExtensions.exists(this._eventQueueExtension.dispatchEventMethod(it)) && 
        this._sExecExtensions.exists(this._eventQueueExtension.nextEventMethod(it)))) {
        StringConcatenation _builder = new StringConcatenation();
        String _name = this._eventQueueExtension.dispatchEventMethod(it).getName();
        _builder.append(_name);
        _builder.append("(");
        String _name_1 = this._eventQueueExtension.nextEventMethod(it).getName();
        _builder.append(_name_1);
        _builder.append("());");
        _builder.newLineIfNotEmpty();
        _xifexpression = _builder;
      } else {
        StringConcatenation _builder_1 = new StringConcatenation();
        _xifexpression = _builder_1;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Emits the statements that activate one event on its scope instance. For a valued event it
   * first assigns the given expression to the value field; in every case it then sets the raised
   * flag to true. value is read only when hasValue holds, so callers pass null for events without
   * a value, as dispatchEvent does.
   */
  protected CharSequence activateEventCode(final EventDefinition e, final String value) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        CharSequence _namedInstanceAccess = this._cppNaming.namedInstanceAccess(this._sExecExtensions.scope(e));
        _builder.append(_namedInstanceAccess);
        CharSequence _localValueAccess = this._cppNaming.localValueAccess(e);
        _builder.append(_localValueAccess);
        _builder.append(" = ");
        _builder.append(value);
        _builder.append(";");
        _builder.newLineIfNotEmpty();
      }
    }
    // The flag assignment is written after the value assignment, so the value is already stored by
    // the time the event counts as raised.
    CharSequence _namedInstanceAccess_1 = this._cppNaming.namedInstanceAccess(this._sExecExtensions.scope(e));
    _builder.append(_namedInstanceAccess_1);
    CharSequence _localAccess = this._cppNaming.localAccess(e);
    _builder.append(_localAccess);
    _builder.append(" = true;");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Builds a member declaration of a std::deque whose element text is the uniquePtr fragment, the
   * element type's name and the pointerType fragment, followed by the property name. The pointer
   * style therefore follows CppPointers, not this method.
   */
  protected CharSequence eventQueueDeclaration(final Property it, final Type elementType) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("std::deque<");
    CharSequence _uniquePtr = this._cppPointers.uniquePtr();
    _builder.append(_uniquePtr);
    String _name = elementType.getName();
    _builder.append(_name);
    CharSequence _pointerType = this._cppPointers.pointerType();
    _builder.append(_pointerType);
    _builder.append("> ");
    String _name_1 = it.getName();
    _builder.append(_name_1);
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Names the concrete event instance class for an event. With a value, it is the flow's
   * with-value class specialised by the target-language name of the event's type, giving text of
   * the form Class<T>. Without a value, it is the flow's plain event instance class.
   */
  protected CharSequence eventClassName(final EventDefinition it) {
    CharSequence _xifexpression = null;
    boolean _hasValue = this._sExecExtensions.hasValue(it);
    if (_hasValue) {
      StringConcatenation _builder = new StringConcatenation();
      String _asLiteral = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceWithValueClass(this._sExecExtensions.flow(it)));
      _builder.append(_asLiteral);
      _builder.append("<");
      String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
      _builder.append(_targetLanguageName);
      _builder.append(">");
      _xifexpression = _builder;
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      String _asLiteral_1 = this._literals.asLiteral(this._eventInstanceClasses.eventInstanceClass(this._sExecExtensions.flow(it)));
      _builder_1.append(_asLiteral_1);
      _xifexpression = _builder_1;
    }
    return _xifexpression;
  }
}
