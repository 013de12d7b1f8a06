/*
 * Maps model types to C++ type names for C-domain C++11 code, on top of `Cpp11TypeSystemAccess`.
 * The primitive type that the type system considers the same as "bool" is named by `scBoolean`,
 * and all other primitives are named by the parent. `targetLanguageName` dispatches on the runtime
 * type, and `pointerSymbol` supplies the pointer marker.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp11;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.cpp11.types.Cpp11TypeSystemAccess;

import java.util.Arrays;

@SuppressWarnings("all")
public class Cpp11DomainCTypeSystemAccess extends Cpp11TypeSystemAccess {
  @Override
  protected String _targetLanguageName(final PrimitiveType it) {
    String _xblockexpression = null;
    {
      String result = null;
      boolean matched = false;
      // The match is by `isSame` against the type system's "bool" type, not by name. The `matched`
      // flag ensures the parent is consulted only when that comparison fails.
      boolean _isSame = this._iTypeSystem.isSame(it, this._iTypeSystem.getType("bool"));
      if (_isSame) {
        matched=true;
        result = this.scBoolean();
      }
      if (!matched) {
        result = super._targetLanguageName(it);
      }
      _xblockexpression = (result);
    }
    return _xblockexpression;
  }
  
  /**
   * Returns "*" for every specifier; the argument is not read.
   */
  public String pointerSymbol(final TypeSpecifier t) {
    return "*";
  }
  
  /**
   * Dispatches on the runtime type, testing enumeration and complex types before primitives and
   * aliases. Any other non-null type goes to the generic overload, and null is routed to the
   * `Void` overload.
   */
  protected String targetLanguageName(final Type it) {
    if (it instanceof EnumerationType) {
      return _targetLanguageName((EnumerationType)it);
    } else if (it instanceof ComplexType) {
      return _targetLanguageName((ComplexType)it);
    } else if (it instanceof PrimitiveType) {
      return _targetLanguageName((PrimitiveType)it);
    } else if (it instanceof TypeAlias) {
      return _targetLanguageName((TypeAlias)it);
    } else if (it != null) {
      return _targetLanguageName(it);
    } else if (it == null) {
      return _targetLanguageName((Void)null);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
