/*
 * Produces C expression code for references and feature calls. Most overrides take the inherited
 * code for a variable, operation definition or operation target and add one "[...]" subscript per
 * array selector, each selector rendered through code. Property targets are rendered separately. A
 * reference to a property held by the execution flow goes through the statechart handle with "->".
 * A "pointer" extension property becomes an address-of expression and a "value" feature on a
 * pointer-typed owner becomes a dereference. A member reached through such a dereference is
 * accessed with ".". The closing dispatcher maps an (expression, target) pair to the first
 * matching overload.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.google.common.base.Objects;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.c.CExpressionsGenerator;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class CDomainCExpressionCode extends CExpressionsGenerator {
  /**
   * Keeps the inherited code for the variable reference and adds the subscripts in source order,
   * e.g. inherited code "buf" with selectors i and j gives "buf[i][j]"; with no selectors the
   * inherited code is returned unchanged.
   */
  @Override
  protected String _code(final ElementReferenceExpression reference, final VariableDefinition target) {
    String _xblockexpression = null;
    {
      final CharSequence superCode = super._code(reference, target);
      StringConcatenation _builder = new StringConcatenation();
      {
        EList<Expression> _arraySelector = reference.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder.toString();
      _xblockexpression = ((_string + _string_1) + "");
    }
    return _xblockexpression;
  }
  
  /**
   * The same subscript suffix as for references, here for a feature call on a variable such as
   * iface.buf[i], where the inherited code already holds the owner path.
   */
  @Override
  protected String _code(final FeatureCall call, final VariableDefinition target) {
    String _xblockexpression = null;
    {
      final CharSequence superCode = super._code(call, target);
      StringConcatenation _builder = new StringConcatenation();
      {
        EList<Expression> _arraySelector = call.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder.toString();
      _xblockexpression = ((_string + _string_1) + "");
    }
    return _xblockexpression;
  }
  
  /**
   * Adds subscripts after the inherited operation-call code, so an operation whose result is
   * indexed, e.g. get()[k], keeps its index.
   */
  @Override
  protected String _code(final FeatureCall call, final OperationDefinition target) {
    String _xblockexpression = null;
    {
      final CharSequence superCode = super._code(call, target);
      StringConcatenation _builder = new StringConcatenation();
      {
        EList<Expression> _arraySelector = call.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder.toString();
      _xblockexpression = ((_string + _string_1) + "");
    }
    return _xblockexpression;
  }
  
  /**
   * Adds subscripts to a direct call of an operation definition, after the inherited code.
   */
  @Override
  protected String _code(final ElementReferenceExpression reference, final OperationDefinition target) {
    String _xblockexpression = null;
    {
      final CharSequence superCode = super._code(reference, target);
      StringConcatenation _builder = new StringConcatenation();
      {
        EList<Expression> _arraySelector = reference.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder.toString();
      _xblockexpression = ((_string + _string_1) + "");
    }
    return _xblockexpression;
  }
  
  /**
   * Adds subscripts after the inherited code for a feature call on a plain Operation target.
   */
  @Override
  protected String _code(final FeatureCall call, final Operation target) {
    String _xblockexpression = null;
    {
      final CharSequence superCode = super._code(call, target);
      StringConcatenation _builder = new StringConcatenation();
      {
        EList<Expression> _arraySelector = call.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder.toString();
      _xblockexpression = ((_string + _string_1) + "");
    }
    return _xblockexpression;
  }
  
  /**
   * Adds subscripts after the inherited code for a direct reference to a plain Operation target.
   */
  @Override
  protected String _code(final ElementReferenceExpression reference, final Operation target) {
    String _xblockexpression = null;
    {
      final CharSequence superCode = super._code(reference, target);
      StringConcatenation _builder = new StringConcatenation();
      {
        EList<Expression> _arraySelector = reference.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder.toString();
      _xblockexpression = ((_string + _string_1) + "");
    }
    return _xblockexpression;
  }
  
  /**
   * Does not use the inherited code. It builds the access from the naming's access name and
   * prefixes it with the statechart handle and "->" only when the property is held directly by the
   * execution flow. Subscripts come last, e.g. access name "count" with selector 2 gives
   * "count[2]" after any handle prefix.
   */
  @Override
  protected String _code(final ElementReferenceExpression reference, final Property target) {
    String _xblockexpression = null;
    {
      StringConcatenation _builder = new StringConcatenation();
      final EObject container = target.eContainer();
      if ((container instanceof ExecutionFlow)) {
        String _scHandle = this._naming.scHandle();
        _builder.append(_scHandle);
        _builder.append("->");
      }
      CharSequence _access = this._naming.access(target);
      _builder.append(_access);
      {
        EList<Expression> _arraySelector = reference.getArraySelector();
        for(final Expression arrSel : _arraySelector) {
          _builder.append("[");
          CharSequence _code = this.code(arrSel);
          _builder.append(_code);
          _builder.append("]");
        }
      }
      _xblockexpression = _builder.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Checks run in order: the "pointer" extension property, then a "value" call on a pointer-typed
   * owner, then propertyCode. Neither of the first two branches adds subscripts, and an extension
   * property with any other name goes on to the later checks.
   */
  @Override
  protected String _code(final FeatureCall call, final Property target) {
    String _xblockexpression = null;
    {
      final boolean extensionProperty = this._iTypeSystem.isExtensionProperty(target);
      if (extensionProperty) {
        final String name = target.getName();
        boolean _matched = false;
        // Address-of over the owner's code, e.g. owner code "a" gives "&(a)".
        if (Objects.equal(name, "pointer")) {
          _matched=true;
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("&(");
          CharSequence _code = this.code(call.getOwner());
          _builder.append(_code);
          _builder.append(")");
          return _builder.toString();
        }
      }
      // Dereference of the owner's code, e.g. owner code "p" gives "(*(p))".
      final boolean valueOnPointer = this.isValueOnPointer(call);
      if (valueOnPointer) {
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append("(*(");
        CharSequence _code_1 = this.code(call.getOwner());
        _builder_1.append(_code_1);
        _builder_1.append("))");
        return _builder_1.toString();
      } else {
        _xblockexpression = this.propertyCode(call, target).toString();
      }
    }
    return _xblockexpression;
  }
  
  /**
   * When the owner is itself a dereferencing "value" call, the member is reached with "." on the
   * parenthesised owner. E.g. an owner rendered as "(*(p))" and a target with access name x give
   * "((*(p))).x", followed by any subscripts. Every other call uses the inherited code plus
   * subscripts.
   */
  public String propertyCode(final FeatureCall call, final Property target) {
    String _xblockexpression = null;
    {
      Expression _owner = call.getOwner();
      if ((_owner instanceof FeatureCall)) {
        boolean _isValueOnPointer = this.isValueOnPointer(((FeatureCall)_owner));
        if (_isValueOnPointer) {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("(");
          CharSequence _code = this.code(call.getOwner());
          _builder.append(_code);
          _builder.append(").");
          CharSequence _access = this._naming.access(target);
          _builder.append(_access);
          {
            EList<Expression> _arraySelector = call.getArraySelector();
            for(final Expression arrSel : _arraySelector) {
              _builder.append("[");
              CharSequence _code_1 = this.code(arrSel);
              _builder.append(_code_1);
              _builder.append("]");
            }
          }
          return _builder.toString();
        }
      }
      // Fallback for owners that are not a pointer dereference: the inherited feature-call code
      // followed by the array subscripts.
      final CharSequence superCode = super._code(call, target);
      StringConcatenation _builder_1 = new StringConcatenation();
      {
        EList<Expression> _arraySelector_1 = call.getArraySelector();
        for(final Expression arrSel_1 : _arraySelector_1) {
          _builder_1.append("[");
          CharSequence _code_2 = this.code(arrSel_1);
          _builder_1.append(_code_2);
          _builder_1.append("]");
        }
      }
      String _string = String.valueOf(superCode);
      String _string_1 = _builder_1.toString();
      _xblockexpression = (_string + _string_1);
    }
    return _xblockexpression;
  }
  
  /**
   * True only when both conditions hold: the owner's inferred type is the type system's "pointer"
   * type and the called feature's definition is named "value".
   */
  protected boolean isValueOnPointer(final FeatureCall call) {
    boolean _isSame = this._iTypeSystem.isSame(this._iTypeSystemInferrer.infer(call.getOwner()).getType(), this._iTypeSystem.getType("pointer"));
    if (_isSame) {
      boolean _equals = Objects.equal(this._sExecExtensions.definition(call).getName(), "value");
      if (_equals) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Tests the branches from top to bottom, so a pair matching several listed types goes to the
   * first one. The three generic branches at the end catch any remaining non-null expression. A
   * null expression or a null target raises IllegalArgumentException.
   */
  public CharSequence code(final Expression expression, final EObject target) {
    if (expression instanceof MetaCall
         && target instanceof Declaration) {
      return _code((MetaCall)expression, (Declaration)target);
    } else if (expression instanceof ElementReferenceExpression
         && target instanceof Method) {
      return _code((ElementReferenceExpression)expression, (Method)target);
    } else if (expression instanceof ElementReferenceExpression
         && target instanceof OperationDefinition) {
      return _code((ElementReferenceExpression)expression, (OperationDefinition)target);
    } else if (expression instanceof ElementReferenceExpression
         && target instanceof VariableDefinition) {
      return _code((ElementReferenceExpression)expression, (VariableDefinition)target);
    } else if (expression instanceof FeatureCall
         && target instanceof EventDefinition) {
      return _code((FeatureCall)expression, (EventDefinition)target);
    } else if (expression instanceof FeatureCall
         && target instanceof OperationDefinition) {
      return _code((FeatureCall)expression, (OperationDefinition)target);
    } else if (expression instanceof FeatureCall
         && target instanceof VariableDefinition) {
      return _code((FeatureCall)expression, (VariableDefinition)target);
    } else if (expression instanceof ElementReferenceExpression
         && target instanceof Operation) {
      return _code((ElementReferenceExpression)expression, (Operation)target);
    } else if (expression instanceof ElementReferenceExpression
         && target instanceof Property) {
      return _code((ElementReferenceExpression)expression, (Property)target);
    } else if (expression instanceof FeatureCall
         && target instanceof Enumerator) {
      return _code((FeatureCall)expression, (Enumerator)target);
    } else if (expression instanceof FeatureCall
         && target instanceof Event) {
      return _code((FeatureCall)expression, (Event)target);
    } else if (expression instanceof FeatureCall
         && target instanceof Operation) {
      return _code((FeatureCall)expression, (Operation)target);
    } else if (expression instanceof FeatureCall
         && target instanceof Property) {
      return _code((FeatureCall)expression, (Property)target);
    } else if (expression instanceof ElementReferenceExpression
         && target instanceof Parameter) {
      return _code((ElementReferenceExpression)expression, (Parameter)target);
    } else if (expression != null
         && target instanceof VariableDefinition) {
      return _code(expression, (VariableDefinition)target);
    } else if (expression != null
         && target instanceof Event) {
      return _code(expression, (Event)target);
    } else if (expression != null
         && target != null) {
      return _code(expression, target);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(expression, target).toString());
    }
  }
}
