/*
 * Supplies one shared ComplexType that stands for a C++ reference with a single type parameter T,
 * and tests whether a given type is that very instance. The type is built lazily on first request
 * and stored in a per-instance cache, so later calls return it. Because the class is a Guice
 * singleton, everything using one injector sees one reference type.
 */
package com.syvilia.sct.generator.cpp.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;

@Singleton
@SuppressWarnings("all")
public class CppReference {
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  public ComplexType cppReferenceType() {
    // The key carries no arguments, so every call looks up the same single cache entry.
    ArrayList<ArrayList> _newArrayList = CollectionLiterals.<ArrayList>newArrayList();
    final ArrayList<ArrayList> cacheKey = _newArrayList;
    final ComplexType ref;
    synchronized (this.cppReferenceTypeCache) {
      if (this.cppReferenceTypeCache.containsKey(cacheKey)) {
        return this.cppReferenceTypeCache.get(cacheKey);
      }
      // The new type is cached before it is named and given its parameter, so the lock covers only
      // lookup and insertion.
      ref = this._typeBuilder._complexType();
      this.cppReferenceTypeCache.put(cacheKey, ref);
    }
    this.initCppReferenceType(ref);
    return ref;
  }
  
  private final HashMap<ArrayList, ComplexType> cppReferenceTypeCache = CollectionLiterals.<ArrayList, ComplexType>newHashMap();
  
  private ComplexType initCppReferenceType(final ComplexType it) {
    ComplexType _xblockexpression = null;
    {
      it.setName("__cpp_refernce__");
      final TypeParameter T = this._typeBuilder._typeParam("T");
      EList<TypeParameter> _typeParameters = it.getTypeParameters();
      _typeParameters.add(T);
      _xblockexpression = it;
    }
    return _xblockexpression;
  }
  
  public boolean isCppReferenceType(final TypeSpecifier it) {
    Type _type = it.getType();
    return this.isCppReferenceType(_type);
  }
  
  public boolean isCppReferenceType(final Type it) {
    boolean _xblockexpression = false;
    {
      final ComplexType cppReference = this.cppReferenceType();
      boolean _switchResult = false;
      final Type type = it;
      boolean _matched = false;
      if (!_matched) {
        // Identity decides, not structure: a separately built type with the same name and
        // parameter does not count as a reference type here.
        if (type == cppReference) {
          _matched=true;
          _switchResult = true;
        }
      }
      if (!_matched) {
        _switchResult = false;
      }
      _xblockexpression = _switchResult;
    }
    return _xblockexpression;
  }
}
