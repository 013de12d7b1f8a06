/*
 * Maps model types to C type names, with the type system's bool mapped to the name given by
 * scBoolean(); every other primitive, and every non-primitive type, keeps the inherited mapping.
 * The dispatcher chooses the overload from the runtime class of the type.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.sct.generator.c.types.CTypeSystemAccess;

import java.util.Arrays;

@SuppressWarnings("all")
public class CDomainCTypeSystemAccess extends CTypeSystemAccess {
  @Override
  protected String _targetLanguageName(final PrimitiveType type) {
    String _xblockexpression = null;
    {
      boolean _matched = false;
      // Compares by type-system identity with the "bool" type, so a primitive counts only when the
      // type system treats it as the same type.
      boolean _isSame = this._iTypeSystem.isSame(type, this._iTypeSystem.getType("bool"));
      if (_isSame) {
        _matched=true;
        _xblockexpression = this.scBoolean();
      }
      if (!_matched) {
        String _targetLanguageName = super._targetLanguageName(type);
        _xblockexpression = _targetLanguageName;
      }
    }
    return _xblockexpression;
  }
  
  /**
   * Tests the subclasses before the generic non-null branch. A null type goes to the Void overload
   * instead of raising an exception, so the final else is never reached.
   */
  protected String targetLanguageName(final Type type) {
    if (type instanceof EnumerationType) {
      return _targetLanguageName((EnumerationType)type);
    } else if (type instanceof ComplexType) {
      return _targetLanguageName((ComplexType)type);
    } else if (type instanceof PrimitiveType) {
      return _targetLanguageName((PrimitiveType)type);
    } else if (type instanceof TypeAlias) {
      return _targetLanguageName((TypeAlias)type);
    } else if (type != null) {
      return _targetLanguageName(type);
    } else if (type == null) {
      return _targetLanguageName((Void)null);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(type).toString());
    }
  }
}
