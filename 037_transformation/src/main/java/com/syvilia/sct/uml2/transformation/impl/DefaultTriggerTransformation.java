/*
 * Renders UML triggers and guard constraints as specification text. transformTriggers joins event
 * references with ", ". transformGuard sends guards that mention "signal" or contain both
 * parentheses to the expression transformation, wrapped in brackets, and all other guards to
 * transformConstraint. transformConstraint dispatches by runtime type: an OpaqueExpression yields
 * its bodies, any other ValueSpecification yields its string value, and a list of strings becomes
 * either "default" or a bracketed conjunction.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.IEventTransformation;
import com.syvilia.sct.uml2.transformation.ITriggerTransformation;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Trigger;
import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;

@Singleton
/** default implementation of {@link ITriggerTransformation} */
@SuppressWarnings("all")
public class DefaultTriggerTransformation implements ITriggerTransformation {
  @Inject
  @Extension
  protected IEventTransformation _iEventTransformation;
  
  @Inject
  @Extension
  protected ExpressionTransformation _expressionTransformation;
  
  @Override
  public String transformGuard(final Constraint constraint) {
    String _xblockexpression = null;
    {
      // The specification and its string value must be non-null. The lowercase copy is used only
      // for the test, and the original text is what gets transformed.
      String _string = constraint.getSpecification().stringValue();
      final String value = _string.toLowerCase();
      String _xifexpression = null;
      // The test ignores case, and the two parentheses need not be paired. For example,
      // "isReady()" or "Signal x" takes the bracketed expression path, while "x > 3" goes to
      // transformConstraint.
      if ((value.contains("signal") || 
        (value.contains("(") && value.contains(")")))) {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("[");
        String _transformed = this.transformed(constraint);
        _builder.append(_transformed);
        _builder.append("]");
        _xifexpression = _builder.toString();
      } else {
        String _transformConstraint = this.transformConstraint(constraint.getSpecification());
        _xifexpression = _transformConstraint;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Applies the {@link ExpressionTransformation} on a given {@link Constraint}'s guard
   */
  protected String transformed(final Constraint constraint) {
    // The raw guard string is passed together with its constraint, which serves as context.
    return this._expressionTransformation.transform(constraint.getSpecification().stringValue(), constraint);
  }
  
  /**
   * The bodies of an OpaqueExpression are handed to the List overload as they are.
   */
  protected String _transformConstraint(final OpaqueExpression expressions) {
    StringConcatenation _builder = new StringConcatenation();
    EList<String> _bodies = expressions.getBodies();
    String _transformConstraint = this.transformConstraint(_bodies);
    _builder.append(_transformConstraint);
    return _builder.toString();
  }
  
  protected String _transformConstraint(final ValueSpecification expressions) {
    StringConcatenation _builder = new StringConcatenation();
    String _stringValue = expressions.stringValue();
    // A non-opaque specification becomes a one-element list of its string value.
    List<String> _asList = Arrays.<String>asList(_stringValue);
    String _transformConstraint = this.transformConstraint(_asList);
    _builder.append(_transformConstraint);
    return _builder.toString();
  }
  
  protected String _transformConstraint(final List<String> values) {
    String _xblockexpression = null;
    {
      for (final String value : values) {
        // Splitting on single spaces identifies one-word values.
        List<String> _asList = ((List<String>)Conversions.doWrapArray(value.split(" ")));
        boolean _equals = Objects.equal(Integer.valueOf(_asList.size()), Integer.valueOf(1));
        if (_equals) {
          // Whole-word test, so only "else" or "default" match and
          // yield "default".
          final String it = "else,default";
          boolean _contains = Arrays.<String>asList(it.split(",")).contains(value);
          // Any one matching value makes the whole result "default", even when other bodies are
          // present. For example, ["x > 1", "else"] gives "default". The match is case-sensitive.
          if (_contains) {
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("default");
            return _builder.toString();
          }
        }
      }
      // Otherwise all values are ANDed inside brackets. For example, ["a", "b > 2"] gives "[a && b
      // > 2]", and an empty list gives "[]".
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("[");
      {
        boolean _hasElements = false;
        for(final String expr : values) {
          if (!_hasElements) {
            _hasElements = true;
          } else {
            _builder_1.appendImmediate(" && ", "");
          }
          _builder_1.append(expr);
        }
      }
      _builder_1.append("]");
      _xblockexpression = _builder_1.toString();
    }
    return _xblockexpression;
  }
  
  @Override
  public String transformTriggers(final List<Trigger> triggers) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _hasElements = false;
      // Each trigger contributes its event reference, separated by ", ", and an empty list yields
      // "". A trigger without an event never reaches the event transformation.
      for(final Trigger trigger : triggers) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(", ", "");
        }
        String _xblockexpression = null;
        {
          Event _event = trigger.getEvent();
          String _xifexpression = null;
          boolean _tripleNotEquals = (_event != null);
          if (_tripleNotEquals) {
            Event _event_1 = trigger.getEvent();
            String _transformEventReference = this._iEventTransformation.transformEventReference(_event_1);
            _xifexpression = _transformEventReference;
          }
          _xblockexpression = _xifexpression;
        }
        _builder.append(_xblockexpression);
      }
    }
    return _builder.toString();
  }
  
  /**
   * Dispatch is by runtime type. OpaqueExpression must be tested before ValueSpecification because
   * it is a subtype of it. Any other argument, including null, throws IllegalArgumentException.
   */
  public String transformConstraint(final Object expressions) {
    if (expressions instanceof OpaqueExpression) {
      return _transformConstraint((OpaqueExpression)expressions);
    } else if (expressions instanceof ValueSpecification) {
      return _transformConstraint((ValueSpecification)expressions);
    } else if (expressions instanceof List) {
      return _transformConstraint((List<String>)expressions);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(expressions).toString());
    }
  }
}
