/*
 * Infers types for C-domain expressions on top of `STextTypeInferrer`, using the injected type
 * system `ts`. Int and bool literals map to the "integer" and "bool" types, while float and double
 * literals are resolved through `getResultFor`. `assertAssignable` accepts a few cases before
 * deferring to the parent's check. Element references and feature calls that index into a
 * reference typed "pointer" get a result derived from the reference. A feature call to a property
 * named "pointer" gets the feature's type paired with the owner's inferred result.
 */
package com.syvilia.sct.domain.c.runtime.inferrer;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

@SuppressWarnings("all")
public class CTypeInferrer extends STextTypeInferrer {
  @Inject
  private ITypeSystem ts;
  
  /**
   * Every int literal is typed as the type system's "integer", whatever its value.
   */
  public ITypeSystemInferrer.InferenceResult doInfer(final IntLiteral literal) {
    Type _type = this.ts.getType("integer");
    return ITypeSystemInferrer.InferenceResult.from(_type);
  }
  
  public ITypeSystemInferrer.InferenceResult doInfer(final BoolLiteral literal) {
    Type _type = this.ts.getType("bool");
    return ITypeSystemInferrer.InferenceResult.from(_type);
  }
  
  public ITypeSystemInferrer.InferenceResult doInfer(final FloatLiteral literal) {
    return this.getResultFor("float");
  }
  
  public ITypeSystemInferrer.InferenceResult doInfer(final DoubleLiteral literal) {
    return this.getResultFor("double");
  }
  
  /**
   * Returns without checking when the value is integer and the variable's type is a supertype of
   * integer, when the same holds for "boolean", or when the variable is typed "any". Every other
   * case goes to the parent's check.
   */
  @Override
  public void assertAssignable(final ITypeSystemInferrer.InferenceResult varResult, final ITypeSystemInferrer.InferenceResult valueResult, final String msg) {
    if ((this.ts.isSame(valueResult.getType(), this.ts.getType("integer")) && this.ts.isSuperType(varResult.getType(), this.ts.getType("integer")))) {
      return ;
    }
    if ((this.ts.isSame(valueResult.getType(), this.ts.getType("boolean")) && this.ts.isSuperType(varResult.getType(), this.ts.getType("boolean")))) {
      return ;
    }
    // `varResult` can still be null at this point, because the two checks above read it only after
    // the value type has matched.
    Type _type = null;
    if (varResult!=null) {
      _type=varResult.getType();
    }
    boolean _isSame = this.ts.isSame(_type, this.ts.getType("any"));
    if (_isSame) {
      return ;
    }
    super.assertAssignable(varResult, valueResult, msg);
  }
  
  /**
   * If the referenced element cannot be inferred, the parent's inference is used. For an array
   * access on a reference whose type is named "pointer", such as `p[2]`, the result comes from
   * `getResult(refResult, 1)`. All other cases fall back to the parent.
   */
  @Override
  public ITypeSystemInferrer.InferenceResult doInfer(final ElementReferenceExpression e) {
    ITypeSystemInferrer.InferenceResult _inferTypeDispatch = this.inferTypeDispatch(e.getReference());
    final ITypeSystemInferrer.InferenceResult refResult = _inferTypeDispatch;
    if ((refResult == null)) {
      return super.doInfer(e);
    }
    boolean _switchResult = false;
    boolean _isArrayAccess = e.isArrayAccess();
    if (!_isArrayAccess) {
      _switchResult = false;
    } else {
      Type _type = null;
      if (refResult!=null) {
        _type=refResult.getType();
      }
      String _name = _type.getName();
      boolean _equals = Objects.equal(_name, "pointer");
      if (_equals) {
        _switchResult = true;
      }
    }
    if (_switchResult) {
      return this.getResult(refResult, 1);
    }
    return super.doInfer(e);
  }
  
  /**
   * Uses the same pointer-indexing rule as for element references, applied to the called feature.
   */
  @Override
  public ITypeSystemInferrer.InferenceResult doInfer(final FeatureCall e) {
    ITypeSystemInferrer.InferenceResult _inferTypeDispatch = this.inferTypeDispatch(e.getFeature());
    final ITypeSystemInferrer.InferenceResult refResult = _inferTypeDispatch;
    if ((refResult == null)) {
      return super.doInfer(e);
    }
    boolean _switchResult = false;
    boolean _isArrayAccess = e.isArrayAccess();
    if (!_isArrayAccess) {
      _switchResult = false;
    } else {
      Type _type = null;
      if (refResult!=null) {
        _type=refResult.getType();
      }
      String _name = _type.getName();
      boolean _equals = Objects.equal(_name, "pointer");
      if (_equals) {
        _switchResult = true;
      }
    }
    if (_switchResult) {
      return this.getResult(refResult, 1);
    }
    // For a property named "pointer", for example `x.pointer`, the result is the feature's type
    // with a one-element list holding the inferred result of the owner `x`.
    if (((e.getFeature() instanceof Property) && Objects.equal(((NamedElement) e.getFeature()).getName(), "pointer"))) {
      ITypeSystemInferrer.InferenceResult _inferTypeDispatch_1 = this.inferTypeDispatch(e.getFeature());
      ITypeSystemInferrer.InferenceResult _inferTypeDispatch_2 = this.inferTypeDispatch(e.getOwner());
      return ITypeSystemInferrer.InferenceResult.from(_inferTypeDispatch_1.getType(), CollectionLiterals.<ITypeSystemInferrer.InferenceResult>newArrayList(_inferTypeDispatch_2));
    }
    return super.doInfer(e);
  }
}
