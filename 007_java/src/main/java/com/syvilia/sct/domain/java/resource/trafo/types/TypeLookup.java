/*
 * Maps Java model elements to types-model Types: fields, methods, local variables, types and type
 * parameters. Each element's signature is reduced to an erased, array-free name and then made
 * fully qualified. A type-system name is kept, a binary declaring type uses erasure, and a source
 * declaring type is resolved through the Java model. `loadType` then checks the type system, then
 * the scope under "project#name", and otherwise builds a proxy and caches it there. Type
 * parameters resolve by simple name from TypeScope, so callers must push and pop around generic
 * declarations.
 */
package com.syvilia.sct.domain.java.resource.trafo.types;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.Signature;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@Singleton
@SuppressWarnings("all")
public class TypeLookup {
  /**
   * Types this type system knows are returned ahead of any Java lookup.
   */
  @Inject
  protected ITypeSystem ts;
  
  /**
   * Singleton scope shared with other users; it holds both type parameters and cached project
   * types.
   */
  @Inject
  protected TypeScope typeScope;
  
  @Inject
  protected ProxyBuilder proxyBuilder;
  
  protected URI uri;
  
  public Type fromTypeSystem(final String name) {
    return this.ts.getType(name);
  }
  
  /**
   * Pair with pop so type parameters registered inside a generic declaration vanish afterwards.
   */
  public void push() {
    this.typeScope.push();
  }
  
  public void pop() {
    this.typeScope.pop();
  }
  
  public void setURI(final URI uri) {
    this.uri = uri;
  }
  
  /**
   * Example key: project "app" and name "com.example.Foo" give "app#com.example.Foo", the same key
   * loadType reads.
   */
  public void registerType(final IJavaProject project, final String name, final Type type) {
    String _name = project.getProject().getName();
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(_name);
    _builder.append("#");
    _builder.append(name);
    final String projectQualifiedName = _builder.toString();
    this.typeScope.put(projectQualifiedName, type);
  }
  
  public Type fromSignature(final IType type, final String typeSignature) {
    // Signature.toString turns an encoded signature such as "QString;" into "String" before
    // resolving it against the type.
    return this.doResolve(type.getJavaProject(), Signature.toString(typeSignature), type);
  }
  
  /**
   * The superclass comes first, then interfaces; a missing superclass, as for interfaces, is
   * simply skipped.
   */
  public Iterable<String> superTypeSignatures(final IType type) {
    try {
      Iterable<String> _xblockexpression = null;
      {
        final ArrayList<String> ret = CollectionLiterals.<String>newArrayList();
        final String scTs = type.getSuperclassTypeSignature();
        if ((scTs != null)) {
          ret.add(scTs);
        }
        List<String> _list = IterableExtensions.<String>toList(((Iterable<String>)Conversions.doWrapArray(type.getSuperInterfaceTypeSignatures())));
        Iterables.<String>addAll(ret, _list);
        _xblockexpression = ret;
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * A type is looked up by its own fully qualified name, with no signature decoding.
   */
  protected Type _resolveType(final IType element) {
    return this.loadType(element.getJavaProject(), element.getFullyQualifiedName());
  }
  
  protected Type _resolveType(final IMethod element) {
    return this.doResolve(element, this.typeSignature(element), this.declaringType(element));
  }
  
  protected Type _resolveType(final ILocalVariable element) {
    return this.doResolve(element, this.typeSignature(element), this.declaringType(element));
  }
  
  protected Type _resolveType(final IField element) {
    return this.doResolve(element, this.typeSignature(element), this.declaringType(element));
  }
  
  /**
   * Found only while a matching parameter is registered in the current scope; otherwise the result
   * is null.
   */
  protected Type _resolveType(final ITypeParameter element) {
    return this.typeScope.get(element.getElementName());
  }
  
  /**
   * Counts leading array brackets, so "[[I" gives 2; for methods the return type is counted.
   */
  protected int _arrayDepth(final ILocalVariable element) {
    return Signature.getArrayCount(element.getTypeSignature());
  }
  
  protected int _arrayDepth(final IField element) {
    try {
      return Signature.getArrayCount(element.getTypeSignature());
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  protected int _arrayDepth(final IMethod element) {
    try {
      return Signature.getArrayCount(element.getReturnType());
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * The signature here is a readable name, not an encoded JDT signature.
   */
  protected Type doResolve(final IJavaElement element, final String signature, final IType declaringType) {
    Type _xblockexpression = null;
    {
      final String fqn = this.resolveFullyQualifiedName(element.getJavaProject(), declaringType, signature);
      _xblockexpression = this.loadType(element.getJavaProject(), fqn);
    }
    return _xblockexpression;
  }
  
  public Collection<Type> getTypeArguments(final IField field) {
    try {
      return this.getTypeArguments(field.getJavaProject(), field.getTypeSignature(), field.getDeclaringType());
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  public Collection<Type> getTypeArguments(final ILocalVariable variable) {
    return this.getTypeArguments(variable.getJavaProject(), variable.getTypeSignature(), this.declaringType(variable));
  }
  
  public Collection<Type> getTypeArguments(final IMethod method) {
    try {
      return this.getTypeArguments(method.getJavaProject(), method.getReturnType(), method.getDeclaringType());
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Example: "Ljava.util.List<+Ljava.lang.Number;>;" has one argument "+Ljava.lang.Number;". It
   * prints as "? extends java.lang.Number" and becomes a "?" parameter bounded by Number. Every
   * other argument is resolved by its printed form, and a non-generic signature gives an empty
   * list.
   */
  public Collection<Type> getTypeArguments(final IJavaProject project, final String signature, final IType declaringType) {
    final Functions.Function1<String, Type> _function = (String typeArgument) -> {
      Type _xblockexpression = null;
      {
        String pretty = Signature.toString(typeArgument);
        Type resolved = null;
        int _typeSignatureKind = Signature.getTypeSignatureKind(typeArgument);
        boolean _equals = (_typeSignatureKind == Signature.WILDCARD_TYPE_SIGNATURE);
        // an "extends" wildcard becomes a "?" type parameter bounded by the named type
        if (_equals && typeArgument.startsWith(Character.valueOf(Signature.C_EXTENDS).toString())) {
          String _replace = pretty.replace("? extends ", "");
          pretty = _replace;
          final Type namedType = this.doResolve(project, pretty, declaringType);
          TypeParameter wildcardResult = null;
          final TypeParameter wildcard = TypesFactory.eINSTANCE.createTypeParameter();
          wildcard.setName("?");
          final TypeSpecifier bound = TypesFactory.eINSTANCE.createTypeSpecifier();
          bound.setType(namedType);
          EList<TypeSpecifier> _superTypes = wildcard.getSuperTypes();
          _superTypes.add(bound);
          wildcardResult = wildcard;
          resolved = wildcardResult;
        } else {
          Type namedTypeResult = null;
          final Type namedType_1 = this.doResolve(project, pretty, declaringType);
          namedTypeResult = namedType_1;
          resolved = namedTypeResult;
        }
        _xblockexpression = resolved;
      }
      return _xblockexpression;
    };
    return IterableExtensions.<Type>toList(ListExtensions.<String, Type>map(((List<String>)Conversions.doWrapArray(Signature.getTypeArguments(signature))), _function));
  }
  
  /**
   * Example of the binary case: "java.util.List<java.lang.String>" erases to "java.util.List",
   * since class-file names are already qualified.
   */
  protected String resolveFullyQualifiedName(final IJavaProject project, final IType declaringType, final String signature) {
    Type _type = this.ts.getType(signature);
    boolean _tripleNotEquals = (_type != null);
    if (_tripleNotEquals) {
      return signature;
    }
    boolean _isBinary = declaringType.isBinary();
    if (_isBinary) {
      return Signature.getTypeErasure(signature);
    }
    return this.buildResolvedName(project, declaringType, signature);
  }
  
  protected String buildResolvedName(final IJavaProject project, final IType declaringType, final String signature) {
    try {
      String result = null;
      // Each result is a pair of package and simple name; only the first is used. Empty parts are
      // dropped, so a default-package class yields "Foo" rather than ".Foo". An unresolvable name
      // is returned unchanged.
      final String[][] resolved = declaringType.resolveType(signature);
      if ((((resolved == null) || (((Object[])resolved).length == 0)) || (((Object[])resolved)[0] == null))) {
        return signature;
      } else {
        final Functions.Function1<String, Boolean> _function = (String string) -> {
          boolean _isEmpty = string.isEmpty();
          return Boolean.valueOf((!_isEmpty));
        };
        result = IterableExtensions.<String>join(IterableExtensions.<String>filter(((Iterable<String>)Conversions.doWrapArray(((Object[])resolved)[0])), _function), ".");
      }
      // Looking the name up again yields the model's own form. For example, "p.Outer.Inner" comes
      // back as "p.Outer$Inner".
      IType _findType = project.findType(result);
      return _findType.getFullyQualifiedName();
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Example: "[Ljava.util.List<Ljava.lang.String;>;" erases to "[Ljava.util.List;", drops the
   * array to "Ljava.util.List;" and prints as "java.util.List". The array depth is tracked
   * separately.
   */
  protected String _typeSignature(final IMethod element) {
    try {
      String result = null;
      String signature = Signature.getTypeErasure(element.getReturnType());
      signature = Signature.getElementType(signature);
      signature = Signature.toString(signature);
      result = signature;
      return result;
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  protected String _typeSignature(final IField element) {
    try {
      return Signature.toString(Signature.getElementType(Signature.getTypeErasure(element.getTypeSignature())));
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  protected String _typeSignature(final ILocalVariable element) {
    return Signature.toString(Signature.getElementType(Signature.getTypeErasure(element.getTypeSignature())));
  }
  
  protected IType _declaringType(final IMethod element) {
    return element.getDeclaringType();
  }
  
  protected IType _declaringType(final IField element) {
    return element.getDeclaringType();
  }
  
  protected IType _declaringType(final ILocalVariable element) {
    // A local variable's type is resolved against the type declaring its enclosing member.
    return element.getDeclaringMember().getDeclaringType();
  }
  
  /**
   * Keys include the project name, so the same name in two projects gets separate proxies,
   * matching the project-qualified proxy URIs. Cached proxies are stored globally, so they outlive
   * scope pops.
   */
  protected Type loadType(final IJavaProject project, final String typeName) {
    Type _xblockexpression = null;
    {
      String _name = project.getProject().getName();
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(_name);
      _builder.append("#");
      _builder.append(typeName);
      final String projectQualifiedName = _builder.toString();
      Type type = this.ts.getType(typeName);
      if ((type != null)) {
        return type;
      }
      type = this.typeScope.get(projectQualifiedName);
      if ((type != null)) {
        return type;
      }
      type = this.proxyBuilder.build(typeName, project);
      this.typeScope.put(projectQualifiedName, type);
      _xblockexpression = type;
    }
    return _xblockexpression;
  }
  
  @XbaseGenerated
  public Type resolveType(final Object element) {
    if (element instanceof IField) {
      return _resolveType((IField)element);
    } else if (element instanceof IMethod) {
      return _resolveType((IMethod)element);
    } else if (element instanceof IType) {
      return _resolveType((IType)element);
    } else if (element instanceof ILocalVariable) {
      return _resolveType((ILocalVariable)element);
    } else if (element instanceof ITypeParameter) {
      return _resolveType((ITypeParameter)element);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(element).toString());
    }
  }
  
  /**
   * Only fields, methods and local variables have an array depth; any other element throws.
   */
  @XbaseGenerated
  public int arrayDepth(final Object element) {
    if (element instanceof IField) {
      return _arrayDepth((IField)element);
    } else if (element instanceof IMethod) {
      return _arrayDepth((IMethod)element);
    } else if (element instanceof ILocalVariable) {
      return _arrayDepth((ILocalVariable)element);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(element).toString());
    }
  }
  
  @XbaseGenerated
  protected String typeSignature(final Object element) {
    if (element instanceof IField) {
      return _typeSignature((IField)element);
    } else if (element instanceof IMethod) {
      return _typeSignature((IMethod)element);
    } else if (element instanceof ILocalVariable) {
      return _typeSignature((ILocalVariable)element);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(element).toString());
    }
  }
  
  /**
   * Types and type parameters are not accepted and throw.
   */
  @XbaseGenerated
  protected IType declaringType(final Object element) {
    if (element instanceof IField) {
      return _declaringType((IField)element);
    } else if (element instanceof IMethod) {
      return _declaringType((IMethod)element);
    } else if (element instanceof ILocalVariable) {
      return _declaringType((ILocalVariable)element);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(element).toString());
    }
  }
}
