/*
 * Generates the text of a C++ header that declares the event types of an execution flow, as an
 * ISourceFragment whose get hands straight to content. content returns an empty string unless the
 * generator predicate says event classes are needed. Otherwise it writes, inside an include guard
 * and the flow's event namespace, three parts in a fixed order: an enum of the queued events
 * headed by an invalid entry, the SctEvent and TypedSctEvent base classes, and one class per
 * queued event definition. A shared timed event class is added when the flow is timed. Type and
 * member names come from the injected EventNaming and naming service.
 */
package com.syvilia.sct.generator.cpp.providers.eventdriven;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.eventdriven.EventNaming;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class StatechartEvents implements ISourceFragment {
  /**
   * Decides which events count as queued. Only those get an enum member in generateEventsEnum and
   * a class in generateEvents.
   */
  @Inject
  @Extension
  protected EventQueue _eventQueue;
  
  @Inject
  @Extension
  protected CppNaming _cppNaming;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected GeneratorPredicate _generatorPredicate;
  
  @Extension
  @Inject
  private EventNaming _eventNaming;
  
  @Inject
  protected GeneratorEntry entry;
  
  protected ExecutionFlow flow;
  
  /**
   * artifactConfigs is not consulted, so the output depends only on the flow.
   */
  @Override
  public CharSequence get(final ExecutionFlow executionFlow, final IGenArtifactConfigurations artifactConfigs) {
    return this.content(executionFlow);
  }
  
  public CharSequence content(final ExecutionFlow executionFlow) {
    CharSequence _xblockexpression = null;
    {
      // When event classes are not needed, the fragment adds nothing to the header, not even an
      // empty guarded namespace.
      boolean _needsEventClasses = this._generatorPredicate.needsEventClasses(executionFlow);
      boolean _not = (!_needsEventClasses);
      if (_not) {
        StringConcatenation _builder = new StringConcatenation();
        return _builder.toString();
      }
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("#ifndef ");
      // The guard name is computed again for #ifndef, #define and the closing #endif comment. All
      // three match because generateHeaderDefineGuard depends only on the flow name.
      CharSequence _generateHeaderDefineGuard = this.generateHeaderDefineGuard(executionFlow);
      _builder_1.append(_generateHeaderDefineGuard);
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("#define ");
      CharSequence _generateHeaderDefineGuard_1 = this.generateHeaderDefineGuard(executionFlow);
      _builder_1.append(_generateHeaderDefineGuard_1);
      _builder_1.newLineIfNotEmpty();
      // The invalid-event macro is defined as 0 only when nothing has defined it yet, so an
      // earlier definition wins. The enum's invalid member takes whichever value is in force.
      _builder_1.append("#ifndef ");
      String _invalidEvent = this._eventNaming.invalidEvent();
      _builder_1.append(_invalidEvent);
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("#define ");
      String _invalidEvent_1 = this._eventNaming.invalidEvent();
      _builder_1.append(_invalidEvent_1);
      _builder_1.append(" 0");
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("#endif");
      _builder_1.newLine();
      _builder_1.newLine();
      _builder_1.append("namespace ");
      CharSequence _eventNamespaceName = this._eventNaming.eventNamespaceName(executionFlow);
      _builder_1.append(_eventNamespaceName);
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("{");
      _builder_1.newLine();
      // The order matters to the C++ compiler. The enum is the constructor parameter type of the
      // base classes, and the base classes are inherited by every per-event class, so each must be
      // declared before it is used.
      CharSequence _generateEventsEnum = this.generateEventsEnum(executionFlow);
      _builder_1.append(_generateEventsEnum);
      _builder_1.newLineIfNotEmpty();
      _builder_1.newLine();
      CharSequence _generateEventBaseClasses = this.generateEventBaseClasses(executionFlow);
      _builder_1.append(_generateEventBaseClasses);
      _builder_1.newLineIfNotEmpty();
      _builder_1.newLine();
      CharSequence _generateEvents = this.generateEvents(executionFlow);
      _builder_1.append(_generateEvents);
      _builder_1.newLineIfNotEmpty();
      _builder_1.newLine();
      _builder_1.append("}");
      _builder_1.newLine();
      _builder_1.append("#endif /* ");
      CharSequence _generateHeaderDefineGuard_2 = this.generateHeaderDefineGuard(executionFlow);
      _builder_1.append(_generateHeaderDefineGuard_2);
      _builder_1.append(" */");
      _builder_1.newLineIfNotEmpty();
      _xblockexpression = _builder_1;
    }
    return _xblockexpression;
  }
  
  /**
   * Emits an anonymous enum typedef'd to the flow's event enum name. The invalid member comes
   * first and takes the macro's value, so by C++ rules the following members count upward from it.
   */
  public CharSequence generateEventsEnum(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("typedef enum  {");
    _builder.newLine();
    _builder.append("\t");
    String _invalidEventEnumName = this._eventNaming.invalidEventEnumName(flow);
    _builder.append(_invalidEventEnumName, "\t");
    _builder.append(" = ");
    String _invalidEvent = this._eventNaming.invalidEvent();
    _builder.append(_invalidEvent, "\t");
    _builder.append(",");
    _builder.newLineIfNotEmpty();
    {
      // Keeps only events the event queue marks as queued, the same test generateEvents applies
      // before writing a class.
      final Functions.Function1<Event, Boolean> _function = (Event it) -> {
        return Boolean.valueOf(this._eventQueue.isQueued(it));
      };
      final List<Event> events = IterableExtensions.<Event>toList(IterableExtensions.<Event>filter(this._sExecExtensions.getAllEvents(flow), _function));
      boolean _hasElements = false;
      // The flag puts a comma before every member except the first, so the last member has none.
      // appendImmediate places the comma directly after the previous member's text, ahead of its
      // line break. With queued events a and b the body reads "invalid = X," then "a," then "b".
      // With none, only the invalid member with its comma remains.
      for(final Event event : events) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(",", "\t");
        }
        _builder.append("\t");
        String _eventEnumMemberName = this._eventNaming.eventEnumMemberName(event);
        _builder.append(_eventEnumMemberName, "\t");
        _builder.newLineIfNotEmpty();
      }
    }
    // The typedef name is the type that every generated constructor takes as name_.
    _builder.append("} ");
    CharSequence _eventEnumName = this._eventNaming.eventEnumName(flow);
    _builder.append(_eventEnumName);
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Builds SCT_EVENTS_<NAME>_H from the flow name, turned into an identifier and upper-cased. If
   * asIdentifier yields lightSwitch, for example, the guard is SCT_EVENTS_LIGHTSWITCH_H.
   */
  public CharSequence generateHeaderDefineGuard(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("SCT_EVENTS_");
    String _asIdentifier = this._iNamingService.asIdentifier(flow.getName());
    String _upperCase = _asIdentifier.toUpperCase();
    _builder.append(_upperCase);
    _builder.append("_H");
    return _builder;
  }
  
  /**
   * SctEvent keeps the enum value as a const member and has a virtual destructor, so derived event
   * objects can be deleted through an SctEvent pointer. TypedSctEvent<T> forwards the name to
   * SctEvent and adds a const payload of type T. Both are emitted unconditionally, even when no
   * event carries a value.
   */
  public CharSequence generateEventBaseClasses(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("class ");
    _builder.append("SctEvent");
    _builder.newLineIfNotEmpty();
    _builder.append("{");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("public:");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("SctEvent", "\t\t");
    _builder.append("(");
    CharSequence _eventEnumName = this._eventNaming.eventEnumName(flow);
    _builder.append(_eventEnumName, "\t\t");
    _builder.append(" name_) : name(name_){}");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t");
    _builder.append("virtual ~");
    _builder.append("SctEvent", "\t\t");
    _builder.append("(){}");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t");
    _builder.append("const ");
    CharSequence _eventEnumName_1 = this._eventNaming.eventEnumName(flow);
    _builder.append(_eventEnumName_1, "\t\t");
    _builder.append(" name;");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t");
    _builder.newLine();
    _builder.append("};");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.newLine();
    // The payload type is a template parameter, so every valued event shares this one base,
    // instantiated with its own type.
    _builder.append("template <typename T>");
    _builder.newLine();
    _builder.append("class ");
    _builder.append("TypedSctEvent");
    _builder.append(" : public ");
    _builder.append("SctEvent");
    _builder.newLineIfNotEmpty();
    _builder.append("{");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("public:");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("TypedSctEvent", "\t\t");
    _builder.append("(");
    CharSequence _eventEnumName_2 = this._eventNaming.eventEnumName(flow);
    _builder.append(_eventEnumName_2, "\t\t");
    _builder.append(" name_, T value_) :");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t\t");
    _builder.append("SctEvent", "\t\t\t");
    _builder.append("(name_),");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t\t");
    _builder.append("value(value_)");
    _builder.newLine();
    _builder.append("\t\t\t");
    _builder.append("{}");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("virtual ~");
    _builder.append("TypedSctEvent", "\t\t");
    _builder.append("(){}");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t");
    _builder.append("const T value;");
    _builder.newLine();
    _builder.append("};");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Walks the scopes in order and, within each, the declarations that are EventDefinitions,
   * keeping only queued ones. Class order therefore follows scope and declaration order; it does
   * not affect the enum.
   */
  public CharSequence generateEvents(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    EList<Scope> _scopes = flow.getScopes();
    for(final Scope s : _scopes) {
      {
        final Functions.Function1<EventDefinition, Boolean> _function = (EventDefinition it) -> {
          return Boolean.valueOf(this._eventQueue.isQueued(it));
        };
        Iterable<EventDefinition> _filter = Iterables.<EventDefinition>filter(s.getDeclarations(), EventDefinition.class);
        Iterable<EventDefinition> _filter_1 = IterableExtensions.<EventDefinition>filter(_filter, _function);
        for(final EventDefinition e : _filter_1) {
          CharSequence _generateEventClass = this.generateEventClass(e, flow);
          _builder.append(_generateEventClass);
          _builder.newLineIfNotEmpty();
        }
      }
    }
    // A timed flow gets exactly one timed event class however many time events it has, written
    // after all per-event classes.
    boolean _isTimed = this._sExecExtensions.isTimed(flow);
    if (_isTimed) {
      CharSequence _generateTimedEventClass = this.generateTimedEventClass(flow);
      _builder.append(_generateTimedEventClass);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  public CharSequence generateEventClass(final Event it, final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    // Events carrying a value derive from TypedSctEvent, which fixes the payload type at compile
    // time. The others derive directly from SctEvent.
    boolean _hasValue = this._sExecExtensions.hasValue(it);
    if (_hasValue) {
      CharSequence _generateTypedEventClass = this.generateTypedEventClass(it, flow);
      _builder.append(_generateTypedEventClass);
      _builder.newLineIfNotEmpty();
    } else {
      CharSequence _generateNormalEventClass = this.generateNormalEventClass(it, flow);
      _builder.append(_generateNormalEventClass);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
  
  /**
   * The timed event class has no payload. Its constructor only passes the enum name up to
   * SctEvent.
   */
  public CharSequence generateTimedEventClass(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("class ");
    CharSequence _timedEventClassName = this._eventNaming.timedEventClassName();
    _builder.append(_timedEventClassName);
    _builder.append(" : public ");
    _builder.append("SctEvent");
    _builder.newLineIfNotEmpty();
    _builder.append("{");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("public:");
    _builder.newLine();
    _builder.append("\t\t");
    CharSequence _timedEventClassName_1 = this._eventNaming.timedEventClassName();
    _builder.append(_timedEventClassName_1, "\t\t");
    _builder.append("(");
    CharSequence _eventEnumName = this._eventNaming.eventEnumName(flow);
    _builder.append(_eventEnumName, "\t\t");
    _builder.append(" name_) : ");
    _builder.append("SctEvent", "\t\t");
    _builder.append("(name_){};");
    _builder.newLineIfNotEmpty();
    _builder.append("};");
    _builder.newLine();
    return _builder;
  }
  
  public CharSequence generateTypedEventClass(final Event event, final ExecutionFlow flow) {
    CharSequence _xblockexpression = null;
    {
      // The model type is mapped to its C++ name once and reused for both the template argument
      // and the constructor parameter, so the two always agree. If it maps to int32_t, for
      // example, the class derives from TypedSctEvent<int32_t> and takes an int32_t value_.
      final String type = this._iCodegenTypeSystemAccess.getTargetLanguageName(event.getTypeSpecifier());
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("class ");
      CharSequence _eventClassName = this._eventNaming.eventClassName(event);
      _builder.append(_eventClassName);
      _builder.append(" : public ");
      _builder.append("TypedSctEvent");
      _builder.append("<");
      _builder.append(type);
      _builder.append(">");
      _builder.newLineIfNotEmpty();
      _builder.append("{");
      _builder.newLine();
      _builder.append("\t");
      _builder.append("public:");
      _builder.newLine();
      _builder.append("\t\t");
      CharSequence _eventClassName_1 = this._eventNaming.eventClassName(event);
      _builder.append(_eventClassName_1, "\t\t");
      _builder.append("(");
      CharSequence _eventEnumName = this._eventNaming.eventEnumName(flow);
      _builder.append(_eventEnumName, "\t\t");
      _builder.append(" name_, ");
      _builder.append(type, "\t\t");
      _builder.append(" value_) :");
      _builder.newLineIfNotEmpty();
      _builder.append("\t\t\t");
      _builder.append("TypedSctEvent", "\t\t\t");
      _builder.append("(name_, value_) {};");
      _builder.newLineIfNotEmpty();
      _builder.append("};");
      _builder.newLine();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Same shape as the timed class, but named per event through eventClassName. The enum value is
   * chosen by whoever constructs the object.
   */
  public CharSequence generateNormalEventClass(final Event it, final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("class ");
    CharSequence _eventClassName = this._eventNaming.eventClassName(it);
    _builder.append(_eventClassName);
    _builder.append(" : public ");
    _builder.append("SctEvent");
    _builder.newLineIfNotEmpty();
    _builder.append("{");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("public:");
    _builder.newLine();
    _builder.append("\t\t");
    CharSequence _eventClassName_1 = this._eventNaming.eventClassName(it);
    _builder.append(_eventClassName_1, "\t\t");
    _builder.append("(");
    CharSequence _eventEnumName = this._eventNaming.eventEnumName(flow);
    _builder.append(_eventEnumName, "\t\t");
    _builder.append(" name_) : ");
    _builder.append("SctEvent", "\t\t");
    _builder.append("(name_){};");
    _builder.newLineIfNotEmpty();
    _builder.append("};");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Returns only the bare base class name, TypedSctEvent or SctEvent, using the same hasValue test
   * as generateEventClass. No template argument is appended in the typed case.
   */
  public CharSequence getBaseClass(final EventDefinition it) {
    StringConcatenation _builder = new StringConcatenation();
    boolean _hasValue = this._sExecExtensions.hasValue(it);
    if (_hasValue) {
      _builder.append("TypedSctEvent");
      _builder.newLineIfNotEmpty();
    } else {
      _builder.append("SctEvent");
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
}
