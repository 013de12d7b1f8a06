/*
 * Turns UML events into statechart text in two forms: declarations such as "in event S : T" or
 * "out event C : void", and trigger references such as a name, "after …", a bracketed guard or
 * "always". The public methods transformEventDeclaration, transform and addCustomTypeToContext
 * pick a protected overload by the argument's runtime type. Turning a signal, call or absolute
 * time event into a reference also records that event in the injected TransformationContext, and
 * signal payload types are recorded there too. Unsupported or untranslated input is reported
 * through the injected logger rather than thrown, except where a dispatcher gets no matching
 * overload.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.ICustomTypeTransformation;
import com.syvilia.sct.uml2.transformation.IEventTransformation;
import com.syvilia.sct.uml2.transformation.TransformationContext;
import com.syvilia.sct.uml2.transformation.logging.ILogger;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.AnyReceiveEvent;
import org.eclipse.uml2.uml.CallEvent;
import org.eclipse.uml2.uml.ChangeEvent;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Signal;
import org.eclipse.uml2.uml.SignalEvent;
import org.eclipse.uml2.uml.TimeEvent;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Keeps no per-call state of its own: everything collected during a transformation is written to
 * the injected context, so one shared instance can serve every caller.
 */
@SuppressWarnings("all")
@Singleton
public class DefaultEventTransformation implements IEventTransformation {
  @Inject
  @Extension
  protected ILogger _iLogger;
  
  @Inject
  @Extension
  protected StringExtension _stringExtension;
  
  @Inject
  @Extension
  protected ICustomTypeTransformation _iCustomTypeTransformation;
  
  /**
   * Shared collector that receives the events referenced by triggers and the custom types their
   * payloads use; other transformations read it later.
   */
  @Inject
  private TransformationContext context;
  
  /**
   * Returns null, not an empty string, for a null or empty set; otherwise each event's declaration
   * goes on its own line in the set's iteration order.
   */
  public String transformEventsDeclaration(final Set<Event> events) {
    String _xifexpression = null;
    boolean _isNullOrEmpty = IterableExtensions.<Event>isNullOrEmpty(events);
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      StringConcatenation _builder = new StringConcatenation();
      {
        for(final Event event : events) {
          // Breaks the line only when the current line already has content, so the first
          // declaration gets no leading newline.
          _builder.newLineIfNotEmpty();
          CharSequence _transformEventDeclaration = this.transformEventDeclaration(event);
          _builder.append(_transformEventDeclaration);
        }
      }
      _xifexpression = _builder.toString();
    }
    return _xifexpression;
  }
  
  public String transformEventReference(final Event event) {
    return this.transform(event);
  }
  
  /**
   * Builds the declaration from the signal rather than the event, so its name matches the
   * reference built in the SignalEvent transform overload. A signal whose first attribute has type
   * Integer yields "in event S : " followed by the transformed type name; a signal without
   * attributes yields "in event S : void".
   */
  protected CharSequence _transformEventDeclaration(final SignalEvent event) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("in event ");
    String _name = event.getSignal().getName();
    _builder.append(_name);
    _builder.append(" : ");
    {
      boolean _isNullOrEmpty = IterableExtensions.<Property>isNullOrEmpty(event.getSignal().getOwnedAttributes());
      boolean _not = (!_isNullOrEmpty);
      if (_not) {
        // Only the first owned attribute sets the payload type; any further attributes are not
        // part of the declaration.
        final Property prop = event.getSignal().getOwnedAttributes().get(0);
        Type _transformType = null;
        if (prop!=null) {
          _transformType=this._iCustomTypeTransformation.transformType(prop);
        }
        String _name_1 = _transformType.getName();
        String _transformName = null;
        if (_name_1!=null) {
          _transformName=this._stringExtension.transformName(_name_1);
        }
        _builder.append(_transformName);
      } else {
        _builder.append("void");
      }
    }
    return _builder;
  }
  
  /**
   * Call events become outgoing events with no payload and are named after the event itself, as
   * their references are.
   */
  protected CharSequence _transformEventDeclaration(final CallEvent event) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("out event ");
    String _name = event.getName();
    _builder.append(_name);
    _builder.append(" : void");
    return _builder;
  }
  
  /**
   * Relative time events get no declaration (null) because their references become "after …"
   * clauses. Absolute ones are declared as input events named after their when expression, the
   * same name that transformAbsolute emits.
   */
  protected CharSequence _transformEventDeclaration(final TimeEvent event) {
    CharSequence _xblockexpression = null;
    {
      boolean _isRelative = event.isRelative();
      if (_isRelative) {
        return null;
      }
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("in event ");
      String _name = event.getWhen().getName();
      _builder.append(_name);
      _builder.append(" : void");
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Fallback for any other event kind: logs an error against the event and returns null, so the
   * caller gets no declaration instead of an exception.
   */
  protected CharSequence _transformEventDeclaration(final Event event) {
    Object _xblockexpression = null;
    {
      this._iLogger.logError(event, "The input type is not supported");
      _xblockexpression = null;
    }
    return ((CharSequence)_xblockexpression);
  }
  
  /**
   * A relative event becomes an "after" clause and is not added to the scope. An absolute event is
   * added to the scope first and then referenced by its when-expression name.
   */
  protected String _transform(final TimeEvent event) {
    boolean _isRelative = event.isRelative();
    if (_isRelative) {
      return this.transformRelative(event);
    }
    this.context.addEventToScope(event);
    return this.transformAbsolute(event);
  }
  
  /**
   * An opaque change expression has its bodies joined with " && " inside brackets: bodies "a > 1"
   * and "b" give "[a > 1 && b]", and no bodies give "[]". Any other value specification is
   * bracketed through its stringValue. Change events are never added to the scope.
   */
  protected String _transform(final ChangeEvent event) {
    String _xifexpression = null;
    ValueSpecification _changeExpression = event.getChangeExpression();
    if ((_changeExpression instanceof OpaqueExpression)) {
      String _xblockexpression = null;
      {
        ValueSpecification _changeExpression_1 = event.getChangeExpression();
        EList<String> _bodies = ((OpaqueExpression) _changeExpression_1).getBodies();
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("[");
        {
          boolean _hasElements = false;
          for(final String expr : _bodies) {
            if (!_hasElements) {
              _hasElements = true;
            } else {
              // Adds the separator before every body except the first, so no trailing " && "
              // appears.
              _builder.appendImmediate(" && ", "");
            }
            _builder.append(expr);
          }
        }
        _builder.append("]");
        _xblockexpression = _builder.toString();
      }
      _xifexpression = _xblockexpression;
    } else {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("[");
      String _stringValue = event.getChangeExpression().stringValue();
      _builder.append(_stringValue);
      _builder.append("]");
      _xifexpression = _builder.toString();
    }
    return _xifexpression;
  }
  
  /**
   * Records the payload type before the event itself, then returns the signal's name, not the
   * event's.
   */
  protected String _transform(final SignalEvent event) {
    String _xblockexpression = null;
    {
      this.addCustomTypeToContext(event);
      this.context.addEventToScope(event);
      StringConcatenation _builder = new StringConcatenation();
      String _name = event.getSignal().getName();
      _builder.append(_name);
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Call events register no type because their overload is empty; only the event is added to the
   * scope, and it is referenced by its own name.
   */
  protected String _transform(final CallEvent event) {
    String _xblockexpression = null;
    {
      this.addCustomTypeToContext(event);
      this.context.addEventToScope(event);
      StringConcatenation _builder = new StringConcatenation();
      String _name = event.getName();
      _builder.append(_name);
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Any-receive events have no statechart counterpart, so they turn into the "always" trigger. A
   * warning is logged if the event's name is being dropped.
   */
  protected String _transform(final AnyReceiveEvent event) {
    String _xblockexpression = null;
    {
      this.logUntransformedName(event);
      this._iLogger.logInfo(event, "uml2:AnyReceiveEvent is transformed to \'always\' trigger.");
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("always");
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  private String transformAbsolute(final TimeEvent event) {
    String _xblockexpression = null;
    {
      this._iLogger.logInfo(event, "uml2:TimeEvent of kind \'absolute\' is transformed to a \'in event\' and added to the statechart Interface.");
      StringConcatenation _builder = new StringConcatenation();
      String _name = event.getWhen().getName();
      _builder.append(_name);
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Renders the when expression's string value after "after ". For a value "5" the result is
   * "after 5"; no unit is added here.
   */
  private String transformRelative(final TimeEvent event) {
    String _xblockexpression = null;
    {
      this.logUntransformedName(event);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("after ");
      String _stringValue = event.getWhen().stringValue();
      _builder.append(_stringValue);
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Warns only when the event carries a non-empty name, since that name is about to be lost.
   */
  private void logUntransformedName(final Event event) {
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(event.getName());
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      this._iLogger.logWarning(event, "Attribute \'name\' is not transformed.");
    }
  }
  
  protected void _addCustomTypeToContext(final CallEvent it) {
  }
  
  protected void _addCustomTypeToContext(final SignalEvent it) {
    this.addCustomTypeToContext(it.getSignal());
  }
  
  /**
   * Follows only the first owned attribute's type. A null signal or one without attributes
   * registers nothing. A null attribute passes a null type, which the dispatcher routes to the
   * empty Object overload.
   */
  protected void _addCustomTypeToContext(final Signal it) {
    if (((it != null) && (!it.getOwnedAttributes().isEmpty()))) {
      final Property prop = it.getOwnedAttributes().get(0);
      Type _type = null;
      if (prop!=null) {
        _type=prop.getType();
      }
      this.addCustomTypeToContext(_type);
    }
  }
  
  /**
   * Registers only a non-null type with a non-null name whose lowercased name is found in the
   * built-in list below. For example, "Integer" lowercases to "integer" and is skipped, while
   * "Color" is added to the context.
   */
  protected void _addCustomTypeToContext(final Type it) {
    boolean _and = false;
    boolean _and_1 = false;
    if (!(it != null)) {
      _and_1 = false;
    } else {
      boolean _notEquals = (it.getName() != null);
      _and_1 = _notEquals;
    }
    if (!_and_1) {
      _and = false;
    } else {
      // built-in type names are not registered as custom types
      boolean _contains = "boolean,integer,real,string,void".contains(it.getName().toLowerCase());
      boolean _not = (!_contains);
      _and = _not;
    }
    if (_and) {
      this.context.addType(it);
    }
  }
  
  protected void _addCustomTypeToContext(final Object it) {
  }
  
  /**
   * A null event throws IllegalArgumentException. Any unsupported non-null event reaches the
   * logging fallback instead.
   */
  public CharSequence transformEventDeclaration(final Event event) {
    if (event instanceof CallEvent) {
      return _transformEventDeclaration((CallEvent)event);
    } else if (event instanceof SignalEvent) {
      return _transformEventDeclaration((SignalEvent)event);
    } else if (event instanceof TimeEvent) {
      return _transformEventDeclaration((TimeEvent)event);
    } else if (event != null) {
      return _transformEventDeclaration(event);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(event).toString());
    }
  }
  
  /**
   * Any-receive is tested first. An event of any other kind, or null, throws
   * IllegalArgumentException, whereas the declaration dispatcher only logs unsupported kinds.
   */
  public String transform(final Event event) {
    if (event instanceof AnyReceiveEvent) {
      return _transform((AnyReceiveEvent)event);
    } else if (event instanceof CallEvent) {
      return _transform((CallEvent)event);
    } else if (event instanceof SignalEvent) {
      return _transform((SignalEvent)event);
    } else if (event instanceof ChangeEvent) {
      return _transform((ChangeEvent)event);
    } else if (event instanceof TimeEvent) {
      return _transform((TimeEvent)event);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(event).toString());
    }
  }
  
  /**
   * Signal is tested before Type because a UML Signal is itself a Type. If the order were swapped,
   * a signal would be registered as a custom type instead of its payload attribute's type.
   * Everything unmatched, null included, goes to the no-op Object overload.
   */
  public void addCustomTypeToContext(final Object it) {
    if (it instanceof CallEvent) {
      _addCustomTypeToContext((CallEvent)it);
      return;
    } else if (it instanceof Signal) {
      _addCustomTypeToContext((Signal)it);
      return;
    } else if (it instanceof SignalEvent) {
      _addCustomTypeToContext((SignalEvent)it);
      return;
    } else if (it instanceof Type) {
      _addCustomTypeToContext((Type)it);
      return;
    } else {
      _addCustomTypeToContext(it);
      return;
    }
  }
}
