/*
 * Produces the C++ identifiers used by event-driven generated code: the event enum, event classes,
 * the events namespace, queue member names and dispatch function names. Most names are fixed
 * strings or fixed parts appended to names from CppNaming, CppFileNaming and INamingService.
 * Several methods take an execution flow they never read. The queue function IDs keep the
 * behaviour of the C event-naming base class.
 */
package com.syvilia.sct.generator.cpp.eventdriven;

import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.ShadowMemberScope;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
public class EventNaming extends com.syvilia.sct.generator.c.extensions.EventNaming {
  @Inject
  @Extension
  private CppNaming _cppNaming;
  
  @Inject
  @Extension
  protected CppFileNaming _cppFileNaming;
  
  @Inject
  @Extension
  private SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  private INamingService _iNamingService;
  
  @Inject
  @Extension
  private ShadowMemberScope _shadowMemberScope;
  
  public CharSequence eventEnumName(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    // Example: a module name Light gives the enum name LightEventName.
    String _module = this._cppFileNaming.module(it);
    _builder.append(_module);
    _builder.append("EventName");
    return _builder;
  }
  
  public CharSequence getTimedEventNameFctID(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("getTimedEventName");
    return _builder;
  }
  
  /**
   * Combines the interface name of the event's scope with the identifier form of the event name,
   * as SctEvent_<interface>_<event>. Two events share a class name only if both parts match.
   */
  public CharSequence eventClassName(final Event event) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("SctEvent");
    _builder.append("_");
    String _interfaceName = this._cppNaming.interfaceName(this._sExecExtensions.scope(event));
    _builder.append(_interfaceName);
    _builder.append("_");
    String _asIdentifier = this._iNamingService.asIdentifier(event.getName());
    _builder.append(_asIdentifier);
    return _builder;
  }
  
  public CharSequence timedEventClassName() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("TimedSctEvent");
    return _builder;
  }
  
  public CharSequence eventNamespaceName(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    String _asIdentifier = this._iNamingService.asIdentifier(flow.getName());
    // Lowercasing happens after identifier conversion. A flow named TrafficLight therefore gives
    // trafficlight_events, if asIdentifier leaves that name unchanged.
    String _lowerCase = _asIdentifier.toLowerCase();
    _builder.append(_lowerCase);
    _builder.append("_events");
    return _builder;
  }
  
  public String internalQueue() {
    return "internalEventQueue";
  }
  
  public CharSequence nextEventFctID(final ExecutionFlow it) {
    return "getNextEvent";
  }
  
  public CharSequence dispatchEventFctID(final ExecutionFlow it) {
    return "dispatch_event";
  }
  
  /**
   * Maps a scope to its dispatcher name: an unnamed interface gives iface_dispatch_event, a named
   * interface gives plain dispatch_event, a shadow-member internal scope gives
   * shadow_dispatch_event, and any other internal scope gives internal_dispatch_event. Any other
   * scope kind, or null, matches no case and yields null.
   */
  public CharSequence dispatchEventFctIDbyScope(final ExecutionFlow flow, final Scope scope) {
    String _switchResult = null;
    boolean _matched = false;
    if (scope instanceof InterfaceScope) {
      String _name = ((InterfaceScope)scope).getName();
      boolean _equals = (_name == null);
      if (_equals) {
        _matched=true;
        CharSequence _dispatchEventFctID = this.dispatchEventFctID(flow);
        _switchResult = ("iface_" + _dispatchEventFctID);
      }
    }
    if (!_matched) {
      if (scope instanceof InterfaceScope) {
        String _name = ((InterfaceScope)scope).getName();
        boolean _notEquals = (_name != null);
        if (_notEquals) {
          _matched=true;
          // A named interface returns here directly, while the other cases go through
          // _switchResult; the result is the unprefixed dispatcher name.
          return this.dispatchEventFctID(flow);
        }
      }
    }
    if (!_matched) {
      if (scope instanceof InternalScope) {
        if (this._shadowMemberScope.isShadowMemberScope(scope)) {
          _matched=true;
          CharSequence _dispatchEventFctID_1 = this.dispatchEventFctID(flow);
          _switchResult = ("shadow_" + _dispatchEventFctID_1);
        }
      }
    }
    if (!_matched) {
      if (scope instanceof InternalScope) {
        if (!this._shadowMemberScope.isShadowMemberScope(scope)) {
          _matched=true;
          CharSequence _dispatchEventFctID_2 = this.dispatchEventFctID(flow);
          _switchResult = ("internal_" + _dispatchEventFctID_2);
        }
      }
    }
    return _switchResult;
  }
  
  public String inEventQueue() {
    return "inEventQueue";
  }
  
  /**
   * Both queue function IDs delegate unchanged to the C base class.
   */
  @Override
  public CharSequence addToQueueFctID(final ExecutionFlow it) {
    return super.addToQueueFctID(it);
  }
  
  @Override
  public CharSequence addToQueueValueFctID(final ExecutionFlow it) {
    return super.addToQueueValueFctID(it);
  }
}
