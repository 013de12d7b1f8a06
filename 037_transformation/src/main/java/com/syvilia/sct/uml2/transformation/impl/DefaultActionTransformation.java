/*
 * Turns UML behaviors and actions into textual statechart action code and declarations. The entry
 * points transformAction and transformActivity go through the instanceof dispatcher transform,
 * which picks an overload by runtime type. Opaque behaviors, function behaviors and activities
 * yield text starting with "/" whose parts are joined by "; "; send-signal actions become "raise"
 * statements and call-operation actions become call expressions. Referencing a send-signal action
 * registers it in the shared TransformationContext's "interface" scope, and
 * transformActionsDeclaration later turns registered actions into "out event" lines. Unsupported
 * inputs are logged and yield null, while inputs matching no branch throw
 * IllegalArgumentException.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.IActionTransformation;
import com.syvilia.sct.uml2.transformation.ICustomTypeTransformation;
import com.syvilia.sct.uml2.transformation.TransformationContext;
import com.syvilia.sct.uml2.transformation.logging.ILogger;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Action;
import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.CallOperationAction;
import org.eclipse.uml2.uml.FunctionBehavior;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InputPin;
import org.eclipse.uml2.uml.OpaqueBehavior;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.RedefinableElement;
import org.eclipse.uml2.uml.SendSignalAction;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.ValuePin;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
@Singleton
public class DefaultActionTransformation implements IActionTransformation {
  @Inject
  @Extension
  protected ILogger _iLogger;
  
  @Inject
  @Extension
  protected ExpressionTransformation _expressionTransformation;
  
  /**
   * Used only to call addCustomTypeToContext when a signal is referenced.
   */
  @Inject
  @Extension
  protected DefaultEventTransformation _defaultEventTransformation;
  
  /**
   * Resolves the type of a signal's first attribute for out-event declarations.
   */
  @Inject
  @Extension
  protected ICustomTypeTransformation _iCustomTypeTransformation;
  
  /**
   * Routes through the dispatcher transform, so each Behavior subtype reaches its most specific
   * overload; a behavior with no dedicated overload is logged and yields null.
   */
  public String transformAction(final Behavior b) {
    return this.transform(b);
  }
  
  /**
   * Yields "/" followed by each body after expression transformation, with "; " between them:
   * bodies ["a", "b"] give "/A; B", where A and B are the transformed bodies; a behavior with no
   * bodies gives just "/".
   */
  protected String _transform(final OpaqueBehavior behavior) {
    String _xblockexpression = null;
    {
      String result = null;
      EList<String> _bodies = behavior.getBodies();
      final Iterable<String> expressions = _bodies;
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("/");
      {
        boolean _hasElements = false;
        for(final String expr : expressions) {
          if (!_hasElements) {
            _hasElements = true;
          } else {
            _builder.appendImmediate("; ", "");
          }
          String _transform = this._expressionTransformation.transform(expr, behavior);
          _builder.append(_transform);
        }
      }
      String _string = _builder.toString();
      result = _string;
      _xblockexpression = (result);
    }
    return _xblockexpression;
  }
  
  /**
   * Produces the same "/"-prefixed, "; "-joined text as the OpaqueBehavior overload, which
   * FunctionBehavior specializes in UML.
   */
  protected String _transform(final FunctionBehavior behavior) {
    String _xblockexpression = null;
    {
      String result = null;
      EList<String> _bodies = behavior.getBodies();
      final Iterable<String> expressions = _bodies;
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("/");
      {
        boolean _hasElements = false;
        for(final String expr : expressions) {
          if (!_hasElements) {
            _hasElements = true;
          } else {
            _builder.appendImmediate("; ", "");
          }
          String _transform = this._expressionTransformation.transform(expr, behavior);
          _builder.append(_transform);
        }
      }
      String _string = _builder.toString();
      result = _string;
      _xblockexpression = (result);
    }
    return _xblockexpression;
  }
  
  /**
   * Inlines the inherited nodes, then renders every node through transformActivity as "/N1; N2";
   * an activity with no nodes, even after inlining, yields null rather than "/".
   */
  protected String _transform(final Activity activity) {
    String _xblockexpression = null;
    {
      String result = null;
      EList<Generalization> _generalizations = activity.getGeneralizations();
      boolean _isEmpty = _generalizations.isEmpty();
      boolean _not = (!_isEmpty);
      if (_not) {
        EList<Generalization> _generalizations_1 = activity.getGeneralizations();
        for (final Generalization generalization : _generalizations_1) {
          {
            // Each general must be an Activity, otherwise this cast throws ClassCastException.
            final Activity generalizedActivity = ((Activity) generalization.getGeneral());
            EList<ActivityNode> _nodes = generalizedActivity.getNodes();
            // Copies are added because, in EMF, adding a contained object to another containment
            // list removes it from its old container, which would strip the general activity of
            // its nodes. The copies land in this activity's node list after its own nodes and are
            // rendered along with them.
            for (final ActivityNode generalizedNodes : EcoreUtil.copyAll(_nodes)) {
              activity.getNodes().add(generalizedNodes);
            }
          }
        }
      }
      String _xifexpression = null;
      EList<ActivityNode> _nodes_1 = activity.getNodes();
      boolean _isEmpty_1 = _nodes_1.isEmpty();
      boolean _not_1 = (!_isEmpty_1);
      if (_not_1) {
        _xifexpression = null;
        {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("/");
          EList<ActivityNode> _nodes_2 = activity.getNodes();
          {
            boolean _hasElements_1 = false;
            for(final ActivityNode action : _nodes_2) {
              if (!_hasElements_1) {
                _hasElements_1 = true;
              } else {
                _builder.appendImmediate("; ", "");
              }
              // Each node goes through the dispatcher, so call-operation and send-signal actions
              // are rendered, while other nodes are logged and give null.
              String _transformActivity = this.transformActivity(action);
              _builder.append(_transformActivity);
            }
          }
          _xifexpression = (_builder.toString());
        }
      }
      result = _xifexpression;
      _xblockexpression = (result);
    }
    return _xblockexpression;
  }
  
  /**
   * Fallback for behaviors without a dedicated overload, such as a state machine; it logs and
   * returns null, so callers must tolerate null.
   */
  protected String _transform(final Behavior behavior) {
    String _xblockexpression = null;
    {
      Object result = null;
      this._iLogger.logError(behavior, "The input type is not supported");
      result = null;
      _xblockexpression = ((String)result);
    }
    return _xblockexpression;
  }
  
  /**
   * Null or empty sets yield null; otherwise each action gives one declaration line.
   * newLineIfNotEmpty breaks only once the current line has text, so the first entry gets no
   * leading break: signals Alarm and Beep without attributes give "out event Alarm : void", a line
   * break, then "out event Beep : void".
   */
  public String transformActionsDeclaration(final Set<Action> actions) {
    String result = null;
    boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(actions);
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      StringConcatenation _builder = new StringConcatenation();
      {
        for(final Action action : actions) {
          _builder.newLineIfNotEmpty();
          CharSequence _transformActionDeclaration = this.transformActionDeclaration(action);
          _builder.append(_transformActionDeclaration);
        }
      }
      String _string = _builder.toString();
      result = _string;
    }
    return result;
  }
  
  /**
   * Fallback for actions other than send-signal actions: logs an error and returns null.
   */
  protected CharSequence _transformActionDeclaration(final Action action) {
    Object result = null;
    this._iLogger.logError(action, "The input type is not supported");
    result = null;
    return ((CharSequence)result);
  }
  
  /**
   * Renders "out event NAME : TYPE", where TYPE is the lower-cased name of the type resolved for
   * the signal's first owned attribute, or "void" when the signal has no attributes; further
   * attributes are ignored. A signal Alarm whose first attribute resolves to a type named Integer
   * gives "out event Alarm : integer".
   */
  protected CharSequence _transformActionDeclaration(final SendSignalAction action) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("out event ");
    String _name = action.getSignal().getName();
    _builder.append(_name, "");
    _builder.append(" : ");
    boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(action.getSignal().getOwnedAttributes());
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      Property _get = action.getSignal().getOwnedAttributes().get(0);
      Property _head = _get;
      Type _xifexpression = null;
      // Each step is null-guarded, so a missing attribute, type or name carries null forward
      // instead of throwing.
      if (_head!=null) {
        _xifexpression = this._iCustomTypeTransformation.transformType(_head);
      }
      String _name_1 = null;
      if (_xifexpression!=null) {
        _name_1=_xifexpression.getName();
      }
      String _lowerCase = null;
      if (_name_1!=null) {
        _lowerCase=_name_1.toLowerCase();
      }
      _builder.append(_lowerCase, "");
    } else {
      _builder.append("void");
    }
    return _builder;
  }
  
  public String transformActionReference(final Action action) {
    // Dispatch to the typed overloads; a plain self call would recurse endlessly.
    if (action instanceof SendSignalAction) {
      return this.transformActionReference((SendSignalAction)action).toString();
    } else if (action instanceof CallOperationAction) {
      return this.transformActionReference((CallOperationAction)action).toString();
    } else {
      // Any action other than these two, or null, ends here.
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(action).toString());
    }
  }
  
  /**
   * The same singleton context that the other transformations use; send-signal references are
   * registered here.
   */
  @Inject
  private TransformationContext context;
  
  /**
   * Besides returning the signal name, registers the action in the "interface" scope and hands the
   * signal to the event transformation, so raised signals can later be declared by
   * transformActionsDeclaration; repeated references are stored once, because scope sets drop
   * duplicates.
   */
  public CharSequence transformActionReference(final SendSignalAction action) {
    CharSequence result = null;
    this.context.addActionToScope(action);
    this._defaultEventTransformation.addCustomTypeToContext(action.getSignal());
    StringConcatenation _builder = new StringConcatenation();
    String _name = action.getSignal().getName();
    _builder.append(_name, "");
    result = _builder;
    return result;
  }
  
  /**
   * Returns only the operation name; unlike the signal overload, it registers nothing in the
   * context.
   */
  public CharSequence transformActionReference(final CallOperationAction action) {
    StringConcatenation _builder = new StringConcatenation();
    String _name = action.getOperation().getName();
    _builder.append(_name, "");
    return _builder;
  }
  
  public String transformActivity(final ActivityNode activity) {
    return this.transform(activity);
  }
  
  /**
   * Renders "raise NAME" and, for each argument pin that is a ValuePin, ":" plus its transformed
   * value, with ", " between pins. A signal Alarm with one ValuePin holding "5" gives "raise
   * Alarm:V", V being the transformed "5"; a pin that is not a ValuePin adds only its separator.
   */
  protected String _transform(final SendSignalAction action) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("raise ");
    // Goes through the reference overload, so rendering a raise also registers the action in the
    // context.
    CharSequence _transformActionReference = this.transformActionReference(action);
    _builder.append(_transformActionReference, "");
    {
      EList<InputPin> _arguments = action.getArguments();
      boolean _hasElements = false;
      for(final InputPin pin : _arguments) {
        if (!_hasElements) {
          _hasElements = true;
          _builder.append("");
        } else {
          _builder.appendImmediate(", ", "");
        }
        {
          if ((pin instanceof ValuePin)) {
            _builder.append(":");
            String _stringValue = ((ValuePin)pin).getValue().stringValue();
            String _transform = this._expressionTransformation.transform(_stringValue, action);
            _builder.append(_transform, "");
          }
        }
      }
    }
    return _builder.toString();
  }
  
  /**
   * Renders "OP(name=value, ...)" from ValuePin arguments: operation setSpeed with a ValuePin
   * named v holding "10" gives "setSpeed(v=T)", T being the transformed "10"; with no arguments it
   * gives "setSpeed()".
   */
  protected String _transform(final CallOperationAction action) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _transformActionReference = this.transformActionReference(action);
    _builder.append(_transformActionReference, "");
    _builder.append("(");
    {
      EList<InputPin> _arguments = action.getArguments();
      boolean _hasElements = false;
      for(final InputPin pin : _arguments) {
        if (!_hasElements) {
          _hasElements = true;
          _builder.append("");
        } else {
          _builder.appendImmediate(", ", "");
        }
        {
          if ((pin instanceof ValuePin)) {
            String _name = ((ValuePin)pin).getName();
            _builder.append(_name, "");
            _builder.append("=");
            String _stringValue = ((ValuePin)pin).getValue().stringValue();
            String _transform = this._expressionTransformation.transform(_stringValue, action);
            _builder.append(_transform, "");
          }
        }
      }
    }
    _builder.append(")");
    return _builder.toString();
  }
  
  /**
   * Reached for nodes that are neither call-operation nor send-signal actions, such as control
   * nodes; it logs and returns null.
   */
  protected String _transform(final ActivityNode activity) {
    String _xblockexpression = null;
    {
      Object result = null;
      this._iLogger.logError(activity, "Can\'t resolve to any Action");
      result = null;
      _xblockexpression = ((String)result);
    }
    return _xblockexpression;
  }
  
  /**
   * Tests subtypes before supertypes: FunctionBehavior before OpaqueBehavior, both before the
   * Behavior fallback, and the two action types before the ActivityNode fallback; reordering would
   * send specific inputs to the logging fallbacks. Null or any other element throws
   * IllegalArgumentException.
   */
  public String transform(final RedefinableElement behavior) {
    if (behavior instanceof FunctionBehavior) {
      return _transform((FunctionBehavior)behavior);
    } else if (behavior instanceof Activity) {
      return _transform((Activity)behavior);
    } else if (behavior instanceof OpaqueBehavior) {
      return _transform((OpaqueBehavior)behavior);
    } else if (behavior instanceof Behavior) {
      return _transform((Behavior)behavior);
    } else if (behavior instanceof CallOperationAction) {
      return _transform((CallOperationAction)behavior);
    } else if (behavior instanceof SendSignalAction) {
      return _transform((SendSignalAction)behavior);
    } else if (behavior instanceof ActivityNode) {
      return _transform((ActivityNode)behavior);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(behavior).toString());
    }
  }
  
  /**
   * A SendSignalAction gets a declaration; any other non-null action is logged and yields null;
   * null throws IllegalArgumentException.
   */
  public CharSequence transformActionDeclaration(final Action action) {
    if (action instanceof SendSignalAction) {
      return _transformActionDeclaration((SendSignalAction)action);
    } else if (action != null) {
      return _transformActionDeclaration(action);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(action).toString());
    }
  }
}
