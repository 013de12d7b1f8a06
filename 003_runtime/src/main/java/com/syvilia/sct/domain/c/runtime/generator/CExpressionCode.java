/*
 * Emits C expression text for references to model declarations by choosing an overload from the
 * pair of expression kind and declaration kind. Variable and property references render the naming
 * access string and then one bracketed index per array selector. Operation references take the
 * superclass rendering and append the same index brackets. Feature calls on properties choose
 * among three forms: address-of for the "pointer" extension property, dereference for "value" on a
 * pointer-typed owner, and plain member access otherwise. The public code(Expression, Declaration)
 * method is the entry point that routes every pair to one of these overloads.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.google.common.base.Objects;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.generator.c.ExpressionCode;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

@SuppressWarnings("all")
public class CExpressionCode extends ExpressionCode {
  /**
   * Emits the naming access string for the target and then one "[expr]" per array selector, each
   * rendered recursively through code(Expression). For example, access "a" with selectors i and 2
   * gives "a[i][2]"; with no selectors the result is just "a".
   */
  protected String _code(final ElementReferenceExpression it, final VariableDefinition target) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _access = this._naming.access(target);
    _builder.append(_access, "");
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code = this.code(arrSel);
        _builder.append(_code, "");
        _builder.append("]");
      }
    }
    return _builder.toString();
  }
  
  /**
   * Produces the same text as the element-reference variant: the owner of the feature call is not
   * emitted, only the target access plus selectors.
   */
  protected String _code(final FeatureCall it, final VariableDefinition target) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _access = this._naming.access(target);
    _builder.append(_access, "");
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code = this.code(arrSel);
        _builder.append(_code, "");
        _builder.append("]");
      }
    }
    return _builder.toString();
  }
  
  /**
   * Appends index brackets to the superclass rendering of the operation call, so an operation
   * result can be indexed; a superclass result S with one selector k gives "S[k]".
   */
  protected String _code(final FeatureCall it, final OperationDefinition target) {
    CharSequence _code = super._code(it, target);
    StringConcatenation _builder = new StringConcatenation();
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code_1 = this.code(arrSel);
        _builder.append(_code_1, "");
        _builder.append("]");
      }
    }
    return (_code + _builder.toString());
  }
  
  /**
   * Same suffixing as the FeatureCall variant, applied to a direct reference to an operation
   * definition.
   */
  protected String _code(final ElementReferenceExpression it, final OperationDefinition target) {
    CharSequence _code = super._code(it, target);
    StringConcatenation _builder = new StringConcatenation();
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code_1 = this.code(arrSel);
        _builder.append(_code_1, "");
        _builder.append("]");
      }
    }
    return (_code + _builder.toString());
  }
  
  /**
   * Same suffixing for a feature call whose target is a plain Operation rather than an
   * OperationDefinition.
   */
  protected String _code(final FeatureCall it, final Operation target) {
    CharSequence _code = super._code(it, target);
    StringConcatenation _builder = new StringConcatenation();
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code_1 = this.code(arrSel);
        _builder.append(_code_1, "");
        _builder.append("]");
      }
    }
    return (_code + _builder.toString());
  }
  
  /**
   * Same suffixing for a direct reference to a plain Operation.
   */
  protected String _code(final ElementReferenceExpression it, final Operation target) {
    CharSequence _code = super._code(it, target);
    StringConcatenation _builder = new StringConcatenation();
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code_1 = this.code(arrSel);
        _builder.append(_code_1, "");
        _builder.append("]");
      }
    }
    return (_code + _builder.toString());
  }
  
  /**
   * Direct property reference, rendered like a variable: access string followed by the selectors
   * in order.
   */
  protected String _code(final ElementReferenceExpression it, final Property target) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _access = this._naming.access(target);
    _builder.append(_access, "");
    {
      EList<Expression> _arraySelector = it.getArraySelector();
      for(final Expression arrSel : _arraySelector) {
        _builder.append("[");
        CharSequence _code = this.code(arrSel);
        _builder.append(_code, "");
        _builder.append("]");
      }
    }
    return _builder.toString();
  }
  
  /**
   * Tests three forms in a fixed order, and the first match returns: "&(owner)" for the pointer
   * extension property, "*(owner)" for value-on-pointer, and otherwise member access via
   * propertyCode.
   */
  protected String _code(final FeatureCall it, final Property target) {
    String result = null;
    {
      // The name is checked only for extension properties, so an ordinary property named "pointer"
      // falls through to the later cases.
      boolean _isExtensionProperty = this._iTypeSystem.isExtensionProperty(target);
      if (_isExtensionProperty) {
        String _name = target.getName();
        boolean _matched = false;
        if (!_matched) {
          // the "pointer" extension property yields the address of its owner
          if (Objects.equal(_name, "pointer")) {
            _matched = true;
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("&(");
            Expression _owner = it.getOwner();
            CharSequence _code = this.code(_owner);
            _builder.append(_code, "");
            _builder.append(")");
            return _builder.toString();
          }
        }
      }
    }
    // Reading "value" through a pointer owner p yields "*(p)"; the parentheses keep a compound
    // owner expression grouped under the dereference.
    boolean _isValueOnPointer = this.isValueOnPointer(it);
    if (_isValueOnPointer) {
      {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("*(");
        Expression _owner = it.getOwner();
        CharSequence _code = this.code(_owner);
        _builder.append(_code, "");
        _builder.append(")");
        return _builder.toString();
      }
    }
    CharSequence _propertyCode = this.propertyCode(it, target);
    String _string = _propertyCode.toString();
    result = _string;
    return result;
  }
  
  /**
   * Renders member access on the owner. When the owner is itself a value-on-pointer call, the
   * owner is wrapped in parentheses so the member binds to the dereferenced value. For example,
   * owner p.value and property x give "(*(p)).x"; an ordinary owner o gives "o.x", with selectors
   * appended in both cases.
   */
  public CharSequence propertyCode(final FeatureCall it, final Property target) {
    CharSequence result = null;
    Expression _owner = it.getOwner();
    if ((_owner instanceof FeatureCall)) {
      {
        // Only FeatureCall owners can be value-on-pointer calls, so other owner kinds go straight
        // to the plain form.
        boolean _isValueOnPointer = this.isValueOnPointer(((FeatureCall) _owner));
        if (_isValueOnPointer) {
          {
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("(");
            Expression _owner_1 = it.getOwner();
            CharSequence _code = this.code(_owner_1);
            _builder.append(_code, "");
            _builder.append(").");
            CharSequence _access = this._naming.access(target);
            _builder.append(_access, "");
            {
              EList<Expression> _arraySelector = it.getArraySelector();
              for(final Expression arrSel : _arraySelector) {
                _builder.append("[");
                CharSequence _code_1 = this.code(arrSel);
                _builder.append(_code_1, "");
                _builder.append("]");
              }
            }
            return _builder.toString();
          }
        }
      }
    }
    StringConcatenation _builder = new StringConcatenation();
    Expression _owner_1 = it.getOwner();
    CharSequence _code_3 = this.code(_owner_1);
    _builder.append(_code_3, "");
    _builder.append(".");
    CharSequence _access_1 = this._naming.access(target);
    _builder.append(_access_1, "");
    {
      EList<Expression> _arraySelector_1 = it.getArraySelector();
      for(final Expression arrSel_1 : _arraySelector_1) {
        _builder.append("[");
        CharSequence _code_2 = this.code(arrSel_1);
        _builder.append(_code_2, "");
        _builder.append("]");
      }
    }
    // The builder itself is returned as the CharSequence; the _code caller converts it with
    // toString.
    result = _builder;
    return result;
  }
  
  /**
   * True only when the owner's inferred type is the same as the built-in "pointer" type and the
   * call resolves to a declaration named "value". The definition is looked up only after the type
   * test passes.
   */
  protected boolean isValueOnPointer(final FeatureCall call) {
    boolean _and = false;
    Expression _owner = call.getOwner();
    ITypeSystemInferrer.InferenceResult _infer = this._iTypeSystemInferrer.infer(_owner);
    Type _type = _infer.getType();
    Type _type_1 = this._iTypeSystem.getType("pointer");
    boolean _isSame = this._iTypeSystem.isSame(_type, _type_1);
    if (!_isSame) {
      _and = false;
    } else {
      Declaration _definition = this._navigation.definition(call);
      String _name = _definition.getName();
      boolean _equals = Objects.equal(_name, "value");
      _and = _equals;
    }
    return _and;
  }
  
  /**
   * The pairs are tested in the order written and the first match wins. The Enumerator,
   * generic-expression VariableDefinition and Event cases resolve to _code overloads inherited
   * from the superclass.
   */
  public CharSequence code(final Expression expression, final Declaration declaration) {
    if (expression instanceof ElementReferenceExpression
         && declaration instanceof OperationDefinition) {
      return _code((ElementReferenceExpression)expression, (OperationDefinition)declaration);
    } else if (expression instanceof ElementReferenceExpression
         && declaration instanceof VariableDefinition) {
      return _code((ElementReferenceExpression)expression, (VariableDefinition)declaration);
    } else if (expression instanceof FeatureCall
         && declaration instanceof OperationDefinition) {
      return _code((FeatureCall)expression, (OperationDefinition)declaration);
    } else if (expression instanceof FeatureCall
         && declaration instanceof VariableDefinition) {
      return _code((FeatureCall)expression, (VariableDefinition)declaration);
    } else if (expression instanceof ElementReferenceExpression
         && declaration instanceof Operation) {
      return _code((ElementReferenceExpression)expression, (Operation)declaration);
    } else if (expression instanceof ElementReferenceExpression
         && declaration instanceof Property) {
      return _code((ElementReferenceExpression)expression, (Property)declaration);
    } else if (expression instanceof FeatureCall
         && declaration instanceof Enumerator) {
      return _code((FeatureCall)expression, (Enumerator)declaration);
    } else if (expression instanceof FeatureCall
         && declaration instanceof Operation) {
      return _code((FeatureCall)expression, (Operation)declaration);
    } else if (expression instanceof FeatureCall
         && declaration instanceof Property) {
      return _code((FeatureCall)expression, (Property)declaration);
    } else if (expression != null
         && declaration instanceof VariableDefinition) {
      return _code(expression,
        (VariableDefinition)declaration);
    } else if (expression != null
         && declaration instanceof Event) {
      return _code(expression,
        (Event)declaration);
    } else {
      // A null expression, or a declaration kind not listed above, ends here with an
      // IllegalArgumentException that lists both arguments.
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(expression, declaration).toString());
    }
  }
}
