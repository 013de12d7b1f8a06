/*
 * Rewrites references to a signal's value inside an expression string into a valueof(...) call
 * that names one concrete signal. The signal is found by collecting the signal events of the
 * transitions related to a context model element. signalEvents picks a strategy from the element's
 * runtime type. A Constraint goes through its constrained transitions. A Transition uses its own
 * triggers. Any other element looks at the transitions that enclose it. signal() then passes each
 * found event to the injected event transformation and returns the first one's signal, which
 * transform() uses as the name.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.collect.Iterables;
import com.syvilia.sct.uml2.transformation.IEventTransformation;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Signal;
import org.eclipse.uml2.uml.SignalEvent;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.Trigger;
import org.eclipse.uml2.uml.Vertex;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

@SuppressWarnings("all")
public class ExpressionTransformation {
  /**
   * Injected event transformation; its only use here is in signal(), where each found signal event
   * is passed to transformEventReference.
   */
  @Extension
  @Inject
  private IEventTransformation _iEventTransformation;
  
  /**
   * Produces the rewritten expression; when no signal event is reachable from the context, the
   * placeholder comment text goes inside the valueof(...) call instead of a name.
   */
  protected String transform(final String expression, final EObject context) {
    Signal _signal = this.signal(context);
    String _elvis = null;
    if (_signal != null) {
      _elvis = _signal.getName();
    } else {
      _elvis = "/* No signal event trigger specified! */";
    }
    final String signalName = _elvis;
    // The pattern is case-insensitive and allows spaces around the dot, and the whole match is
    // replaced, member name included. For example, with a signal named Door, "Signal . open > 2"
    // becomes "valueof(Door) > 2".
    return expression.replaceAll("(?i)(signal)(\\s)*\\.(\\s)*([a-zA-Z_][a-zA-Z_0-9]*)", new StringConcatenation() {
      {
        append("valueof(");
        append(signalName);
        append(")");
      }
    }.toString());
  }
  
  /**
   * Side effect first, result second: every signal event found is passed to
   * transformEventReference, not only the one whose signal is returned. The iterables are lazy, so
   * the event list is walked once by forEach and again by head. The result is null when no signal
   * event is found.
   */
  protected Signal signal(final EObject context) {
    Signal _xblockexpression = null;
    {
      Iterable<SignalEvent> _signalEvents = this.signalEvents(context);
      final Consumer<SignalEvent> _function = (SignalEvent it) -> {
        this._iEventTransformation.transformEventReference(it);
      };
      _signalEvents.forEach(_function);
      Iterable<Signal> _map = IterableExtensions.<SignalEvent, Signal>map(_signalEvents, (SignalEvent it) -> {
        return it.getSignal();
      });
      _xblockexpression = IterableExtensions.<Signal>head(_map);
    }
    return _xblockexpression;
  }
  
  /**
   * Only constrained elements that are transitions count. The class filter then drops triggers
   * whose event is null or not a SignalEvent.
   */
  protected Iterable<SignalEvent> _signalEvents(final Constraint constraint) {
    Iterable<Transition> _filter = Iterables.<Transition>filter(constraint.getConstrainedElements(), Transition.class);
    final Function1<Transition, Iterable<Trigger>> _function = (Transition it) -> {
      return this.allValidTriggers(it);
    };
    Iterable<Iterable<Trigger>> _map = IterableExtensions.<Transition, Iterable<Trigger>>map(_filter, _function);
    Iterable<Trigger> _concat = Iterables.<Trigger>concat(_map);
    final Function1<Trigger, Event> _function_1 = (Trigger it) -> {
      return it.getEvent();
    };
    Iterable<Event> _map_1 = IterableExtensions.<Trigger, Event>map(_concat, _function_1);
    return Iterables.<SignalEvent>filter(_map_1, SignalEvent.class);
  }
  
  /**
   * Reads only the transition's own triggers, without the choice expansion done in
   * allValidTriggers.
   */
  protected Iterable<SignalEvent> _signalEvents(final Transition transition) {
    final Function1<Trigger, Event> _function = (Trigger it) -> {
      return it.getEvent();
    };
    List<Event> _map = ListExtensions.<Trigger, Event>map(transition.getTriggers(), _function);
    return Iterables.<SignalEvent>filter(_map, SignalEvent.class);
  }
  
  /**
   * Fallback for other elements: every transition among the element's containers contributes its
   * own signal events, joined into one lazy iterable.
   */
  protected Iterable<SignalEvent> _signalEvents(final EObject object) {
    Iterable<Transition> _filter = Iterables.<Transition>filter(EcoreUtil2.getAllContainers(object), Transition.class);
    final Function1<Transition, Iterable<SignalEvent>> _function = (Transition transition) -> {
      return this.signalEvents(transition);
    };
    Iterable<Iterable<SignalEvent>> _map = IterableExtensions.<Transition, Iterable<SignalEvent>>map(_filter, _function);
    return Iterables.<SignalEvent>concat(_map);
  }
  
  /**
   * A transition leaving a choice pseudostate pools the triggers of all transitions entering and
   * leaving that choice, incoming first. Because the transition is itself one of the outgoings,
   * its own triggers are included.
   */
  protected Iterable<Trigger> allValidTriggers(final Transition transition) {
    Iterable<Trigger> _xblockexpression = null;
    {
      final Vertex vertex = transition.getSource();
      Iterable<Trigger> _switchResult = null;
      boolean _matched = false;
      if (vertex instanceof Pseudostate) {
        PseudostateKind _kind = ((Pseudostate)vertex).getKind();
        if (_kind != null) {
          switch (_kind) {
            case CHOICE_LITERAL:
              _matched=true;
              EList<Transition> _incomings = ((Pseudostate)vertex).getIncomings();
              final Function1<Transition, EList<Trigger>> _function = (Transition it) -> {
                return it.getTriggers();
              };
              List<EList<Trigger>> _map = ListExtensions.<Transition, EList<Trigger>>map(_incomings, _function);
              Iterable<Trigger> _concat = Iterables.<Trigger>concat(_map);
              EList<Transition> _outgoings = ((Pseudostate)vertex).getOutgoings();
              final Function1<Transition, EList<Trigger>> _function_1 = (Transition it) -> {
                return it.getTriggers();
              };
              List<EList<Trigger>> _map_1 = ListExtensions.<Transition, EList<Trigger>>map(_outgoings, _function_1);
              Iterable<Trigger> _concat_1 = Iterables.<Trigger>concat(_map_1);
              _switchResult = Iterables.<Trigger>concat(_concat, _concat_1);
              break;
          }
        }
      }
      // This covers a source that is not a pseudostate, a pseudostate with a null kind, or any
      // kind other than choice.
      if (!_matched) {
        _switchResult = transition.getTriggers();
      }
      _xblockexpression = _switchResult;
    }
    return _xblockexpression;
  }
  
  /**
   * The order of the checks matters: Constraint and Transition must be tested before the general
   * EObject branch, which would otherwise catch them. A null argument ends in
   * IllegalArgumentException.
   */
  protected Iterable<SignalEvent> signalEvents(final EObject constraint) {
    if (constraint instanceof Constraint) {
      return _signalEvents((Constraint)constraint);
    } else if (constraint instanceof Transition) {
      return _signalEvents((Transition)constraint);
    } else if (constraint != null) {
      return _signalEvents(constraint);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(constraint).toString());
    }
  }
}
