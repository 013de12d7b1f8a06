/*
 * Converts the Eclipse CDT C++ syntax tree into model elements, adding C++ handling on top of the
 * inherited C conversion: templates, optional parameters, base classes and type arguments.
 * Declarations enter through complete and the transform dispatcher, which route function
 * definitions, template declarations and plain declarations to their handlers and on to
 * operations, properties and types. The inherited typeScope is pushed around each template or
 * class body so template parameter names resolve to their TypeParameter objects, then popped.
 * Parameters and type parameters are built once per AST node and reused through two caches.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.cpp;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.GenericElement;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.domain.c.runtime.resource.CFileLocationAdapter;
import com.syvilia.sct.domain.c.runtime.resource.ISimpleTypeMapper;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CToModelTrafo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTSimpleTypeTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CPPToModelTrafo extends CToModelTrafo {
  @Inject
  @Extension
  protected CPPTypeUtils _cPPTypeUtils;
  
  @Inject
  @Extension
  protected ISimpleTypeMapper _iSimpleTypeMapper;
  
  /**
   * Transforms the declarations, skipping those that declare template operations.
   */
  @Override
  public void complete(final HashSet<IASTSimpleDeclaration> declarations) {
    // Keeps a declaration only if none of its declarators is a template operation. For example, a
    // declaration with two declarators is dropped as soon as one of them qualifies.
    final Functions.Function1<IASTSimpleDeclaration, Boolean> _function = (IASTSimpleDeclaration it) -> {
      final Functions.Function1<IASTDeclarator, Boolean> _function_1 = (IASTDeclarator it_1) -> {
        return Boolean.valueOf(this.isTemplateOperation(it_1));
      };
      boolean _exists = IterableExtensions.<IASTDeclarator>exists(((Iterable<IASTDeclarator>)Conversions.doWrapArray(it.getDeclarators())), _function_1);
      return Boolean.valueOf(!_exists);
    };
    final Consumer<IASTSimpleDeclaration> _function_1 = (IASTSimpleDeclaration it) -> {
      this.transform(it);
    };
    IterableExtensions.<IASTSimpleDeclaration>filter(declarations, _function).forEach(_function_1);
  }
  
  /**
   * Unwraps the template and sends the inner declaration back through the dispatcher, so it is
   * handled by whichever handler matches its own node type.
   */
  protected void _transform(final ICPPASTTemplateDeclaration template) {
    this.transform(template.getDeclaration());
  }
  
  protected void _transform(final IASTFunctionDefinition definition) {
    final IASTFunctionDeclarator declarator = definition.getDeclarator();
    // Only standard function declarators become operations; definitions with any other declarator
    // kind add nothing to the model.
    if ((declarator instanceof IASTStandardFunctionDeclarator)) {
      final int storageClass = definition.getDeclSpecifier().getStorageClass();
      final boolean isStatic = (storageClass == IASTDeclSpecifier.sc_static);
      final Operation operation = this.toOperation(definition.getDeclSpecifier(), ((IASTStandardFunctionDeclarator)declarator), isStatic);
      // toOperation gives null for constructors and destructors, so those definitions are skipped
      // here.
      if ((operation != null)) {
        this.addToModel(operation, definition.getDeclSpecifier());
      }
    }
  }
  
  /**
   * Gives null when the declared type is already known and there are declarators to transform.
   * Otherwise it gives whatever typeScope.put returns after registering the parameterized type.
   */
  public Type transformTemplateDeclaration(final ICPPASTTemplateDeclaration it, final IASTSimpleDeclaration declaration) {
    Type _xblockexpression = null;
    {
      Type result = null;
      // A fresh scope holds the template parameter names that toTypeParameter registers while this
      // declaration is processed.
      this.typeScope.push();
      Type type = null;
      // A known type with declarators, as in a templated variable of an existing type, is handed
      // to transformStep for each declarator, and type stays null.
      if ((this.typeIsKnown(declaration.getDeclSpecifier()) && (!((List<IASTDeclarator>)Conversions.doWrapArray(declaration.getDeclarators())).isEmpty()))) {
        final Consumer<IASTDeclarator> _function = (IASTDeclarator it_1) -> {
          this.transformStep(declaration.getDeclSpecifier(), it_1);
        };
        ((List<IASTDeclarator>)Conversions.doWrapArray(declaration.getDeclarators())).forEach(_function);
      } else {
        type = this.parameterizedType(declaration.getDeclSpecifier(), this.typeParameters(it));
      }
      // The pop comes before the put below, so the new type is registered in the enclosing scope
      // and stays visible after the template's own names are dropped.
      this.typeScope.pop();
      Type _xifexpression = null;
      if ((type != null)) {
        _xifexpression = this.typeScope.put(this._cTypeNaming.qualifiedName(declaration.getDeclSpecifier()), type);
      }
      result = _xifexpression;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Declarations that are not typedefs become properties;
   * typedefs are handled by the superclass.
   */
  @Override
  protected EObject _transformStep(final IASTDeclSpecifier declSpecifier, final IASTDeclarator declarator) {
    EObject _xblockexpression = null;
    {
      EObject result = null;
      int _storageClass = declSpecifier.getStorageClass();
      // Any storage class other than typedef, static included, becomes a property; isStatic then
      // records only whether that class is static.
      boolean _notEquals = (_storageClass != IASTDeclSpecifier.sc_typedef);
      if (_notEquals) {
        final int storageClass = declSpecifier.getStorageClass();
        final boolean isStatic = (storageClass == IASTDeclSpecifier.sc_static);
        return this.toProperty(declSpecifier, declarator, isStatic);
      } else {
        result = super._transformStep(declSpecifier, declarator);
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  @Override
  protected TypeSpecifier buildTypeSpecifier(final IASTDeclSpecifier declSpecifier, final IASTDeclarator declarator) {
    // The specifier's type comes from computeType. For a template-id name such as Foo<int, 3>, the
    // type-id int becomes a type argument, and the expression 3 is dropped by toTypeArguments.
    final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
      final Type type = this.computeType(declSpecifier, declarator);
      it.setType(type);
      if ((declSpecifier instanceof IASTNamedTypeSpecifier)) {
        final IASTName name = ((IASTNamedTypeSpecifier)declSpecifier).getName();
        if ((name instanceof ICPPASTTemplateId)) {
          Iterables.<TypeSpecifier>addAll(it.getTypeArguments(), this.toTypeArguments(((ICPPASTTemplateId)name).getTemplateArguments()));
        }
      }
    };
    return ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.factory.createTypeSpecifier(), _function);
  }
  
  /**
   * Keys are one-element lists holding the parameter declaration, so each declaration maps to one
   * Parameter for the life of this object.
   */
  private final HashMap<ArrayList<?>, Parameter> parameterCache = CollectionLiterals.<ArrayList<?>, Parameter>newHashMap();
  
  /**
   * {@inheritDoc}
   * CPP method may have optional parameters,
   * so we must check for the existence of initializers
   */
  @Override
  protected Parameter parameter(final IASTParameterDeclaration declaration) {
    Parameter _xblockexpression = null;
    {
      // The key list is built fresh on each call; lookups match on the equality of its single
      // element.
      ArrayList<?> _newArrayList = CollectionLiterals.newArrayList(declaration);
      final ArrayList<?> cacheKey = _newArrayList;
      // Lookup, creation and insertion happen under one lock on the cache. The new Parameter is
      // stored before it is filled in, so a repeated request for the same declaration returns that
      // instance without running the init again.
      synchronized (this.parameterCache) {
        if (this.parameterCache.containsKey(cacheKey)) {
          return this.parameterCache.get(cacheKey);
        }
        Parameter _createParameter = this.factory.createParameter();
        _xblockexpression = _createParameter;
        this.parameterCache.put(cacheKey, _createParameter);
      }
      final Parameter it = ((Parameter) _xblockexpression);
      // Filling in happens outside the lock, after the instance is already stored in the cache.
      _init_parameter(it, declaration);
    }
    return _xblockexpression;
  }
  
  private void _init_parameter(Parameter it, final IASTParameterDeclaration declaration) {
    TypeSpecifier _computeTypeSpecifier = this.computeTypeSpecifier(declaration.getDeclSpecifier(), declaration.getDeclarator());
    it.setTypeSpecifier(_computeTypeSpecifier);
    final IASTDeclarator declarator = declaration.getDeclarator();
    // Only C++ parameter declarations are checked for an initializer. A default argument, as in
    // int x = 0, marks the parameter optional.
    if ((declaration instanceof ICPPASTParameterDeclaration)) {
      boolean _notEquals = (declarator.getInitializer() != null);
      if (_notEquals) {
        it.setOptional(true);
      }
    }
    it.setName(declarator.getName().toString());
    // Attaches the declaration's file location to the parameter so the model element can be traced
    // back to its source position.
    it.eAdapters().add(new CFileLocationAdapter(declaration.getFileLocation()));
  }
  
  @Override
  protected Operation toOperation(final IASTDeclSpecifier specifier, final IASTStandardFunctionDeclarator declarator, final boolean isStatic) {
    // Constructors and destructors both yield null. Callers such as the function definition
    // handler must accept a missing result.
    if (((!this.isConstructor(declarator)) && (!this.isDestructor(declarator)))) {
      boolean _isTemplateOperation = this.isTemplateOperation(declarator);
      boolean _not = (!_isTemplateOperation);
      if (_not) {
        return super.toOperation(specifier, declarator, isStatic);
      }
      // Template operations get their own construction, so the template's type parameters are in
      // scope while parameter and return types are resolved.
      return this.createTemplateOperation(specifier, declarator);
    }
    return null;
  }
  
  public boolean isConstructor(final IASTStandardFunctionDeclarator it) {
    final IASTName astName = this._cTypeNaming.getASTName(it);
    // Classification rests on the resolved binding of the declarator's name, not on the syntax of
    // the declaration.
    final IBinding binding = astName.resolveBinding();
    return (binding instanceof ICPPConstructor);
  }
  
  public boolean isDestructor(final IASTStandardFunctionDeclarator it) {
    final IASTName astName = this._cTypeNaming.getASTName(it);
    final IBinding binding = astName.resolveBinding();
    // Bindings that are not methods, such as free functions, are never treated as destructors.
    if ((binding instanceof ICPPMethod)) {
      return ((ICPPMethod)binding).isDestructor();
    }
    return false;
  }
  
  public Operation createTemplateOperation(final IASTDeclSpecifier declSpecifier, final IASTStandardFunctionDeclarator declarator) {
    Operation _xblockexpression = null;
    {
      Operation result = null;
      // Expects a parent template to exist. toOperation calls this only after isTemplateOperation
      // has confirmed one.
      final ICPPASTTemplateDeclaration template = this._cPPTypeUtils.findParentTemplate(declarator);
      this.typeScope.push();
      final Functions.Function1<ICPPASTTemplateParameter, TypeParameter> _function = (ICPPASTTemplateParameter it) -> {
        return this.toTypeParameter(it);
      };
      // The mapped list is lazy. Its type parameters are created, and their names registered in
      // the pushed scope, when addAll consumes it inside the builder below. Template parameters of
      // kinds other than simple type parameters map to null and are dropped.
      final Iterable<TypeParameter> typeParameters = IterableExtensions.<TypeParameter>filterNull(ListExtensions.<ICPPASTTemplateParameter, TypeParameter>map(((List<ICPPASTTemplateParameter>)Conversions.doWrapArray(template.getTemplateParameters())), _function));
      Operation _createOperation = this.factory.createOperation();
      final Procedures.Procedure1<Operation> _function_1 = (Operation it) -> {
        // Adding the type parameters first means names like T are already in scope when the
        // parameter and return types below are computed.
        Iterables.<TypeParameter>addAll(it.getTypeParameters(), typeParameters);
        it.setName(declarator.getName().toString());
        final Functions.Function1<IASTParameterDeclaration, Parameter> _function_2 = (IASTParameterDeclaration it_1) -> {
          return this.parameter(it_1);
        };
        Iterables.<Parameter>addAll(it.getParameters(), ListExtensions.<IASTParameterDeclaration, Parameter>map(((List<IASTParameterDeclaration>)Conversions.doWrapArray(declarator.getParameters())), _function_2));
        boolean _takesVarArgs = declarator.takesVarArgs();
        if (_takesVarArgs) {
          // A variadic declarator gets one extra trailing parameter after the declared ones, so
          // foo(int, ...) yields two parameters.
          it.getParameters().add(this.variadicParameter());
        }
        TypeSpecifier _computeTypeSpecifier = this.computeTypeSpecifier(declSpecifier, declarator);
        it.setTypeSpecifier(_computeTypeSpecifier);
        it.eAdapters().add(new CFileLocationAdapter(declarator.getFileLocation()));
      };
      result = ObjectExtensions.<Operation>operator_doubleArrow(_createOperation, _function_1);
      // Popping discards the template's names once the operation, including its return type, has
      // been built.
      this.typeScope.pop();
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Gives an empty, unmodifiable list for non-C++ composites. Otherwise it gives a lazy view that
   * is recomputed on each iteration.
   */
  protected Iterable<TypeSpecifier> getSuperTypes(final IASTCompositeTypeSpecifier declSpecifier) {
    Iterable<TypeSpecifier> _xblockexpression = null;
    {
      Iterable<TypeSpecifier> result = null;
      if ((declSpecifier instanceof ICPPASTCompositeTypeSpecifier)) {
        final Functions.Function1<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier, Type> _function = (ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier it) -> {
          return this.computeSuperType(it);
        };
        final Functions.Function1<ComplexType, TypeSpecifier> _function_1 = (ComplexType superType) -> {
          final Procedures.Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it) -> {
            it.setType(superType);
          };
          return ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.factory.createTypeSpecifier(), _function_2);
        };
        // Each base specifier is resolved through computeSuperType. Only results that are
        // ComplexType instances are kept, which also drops nulls, and each is wrapped in a new
        // TypeSpecifier.
        result = IterableExtensions.<ComplexType, TypeSpecifier>map(Iterables.<ComplexType>filter(ListExtensions.<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier, Type>map(((List<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier>)Conversions.doWrapArray(((ICPPASTCompositeTypeSpecifier)declSpecifier).getBaseSpecifiers())), _function), ComplexType.class), _function_1);
      } else {
        result = Collections.<TypeSpecifier>unmodifiableList(CollectionLiterals.<TypeSpecifier>newArrayList());
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  protected Type computeSuperType(final ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier baseSpecifier) {
    Type _xblockexpression = null;
    {
      // A base declared in another header than this resource gets a proxy pointing at that
      // header's path. A base in the same file is looked up in the current type scope by its
      // qualified name.
      final Path declFileLocation = this.resource.pathToDeclaringHeader(baseSpecifier);
      Type _xifexpression = null;
      boolean _equals = this.resource.getResourceLocation().equals(declFileLocation);
      boolean _not = (!_equals);
      if (_not) {
        _xifexpression = ((ComplexType) this._proxyBuilder.createComplexTypeProxy(this.resource, declFileLocation.toString(), baseSpecifier));
      } else {
        _xifexpression = this.fromTypeScope(this._cTypeNaming.qualifiedName(baseSpecifier));
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Adds the type parameters of an enclosing template to a generic type.
   */
  @Override
  protected TypeSpecifier computeTypeSpecifier(final IASTDeclSpecifier specifier, final IASTDeclarator declarator) {
    TypeSpecifier _xblockexpression = null;
    {
      TypeSpecifier result = null;
      // Starts from the inherited specifier and only adds to its type.
      final TypeSpecifier typeSpecifier = super.computeTypeSpecifier(specifier, declarator);
      final Type type = typeSpecifier.getType();
      // A generic type declared inside a template receives that template's type parameters.
      // Non-generic types, or types outside any template, come back unchanged.
      if ((type instanceof GenericElement)) {
        final ICPPASTTemplateDeclaration template = this._cPPTypeUtils.findParentTemplate(specifier);
        if ((template != null)) {
          Iterables.<TypeParameter>addAll(((GenericElement) typeSpecifier.getType()).getTypeParameters(), this.typeParameters(this._cPPTypeUtils.findParentTemplate(specifier)));
        }
      }
      result = typeSpecifier;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  protected boolean _isTemplateOperation(final IASTStandardFunctionDeclarator it) {
    final ICPPASTTemplateDeclaration template = this._cPPTypeUtils.findParentTemplate(it);
    // True only when the enclosing template is the declarator's grandparent. In template<typename
    // T> T max(T a, T b); the path is declarator, then declaration, then template. A method
    // declared inside a class template has the class body in between, so it does not count.
    return ((template != null) && (template == it.getParent().getParent()));
  }
  
  /**
   * Any node that is not a standard function declarator is never a template operation.
   */
  protected boolean _isTemplateOperation(final IASTNode it) {
    return false;
  }
  
  protected Iterable<TypeSpecifier> toTypeArguments(final IASTNode[] nodes) {
    final Functions.Function1<ICPPASTTypeId, TypeSpecifier> _function = (ICPPASTTypeId it) -> {
      return this.toTypeArgument(it);
    };
    // Only type-id arguments are converted. Non-type arguments, such as constant expressions, are
    // skipped, so the result can be shorter than the argument list.
    return IterableExtensions.<ICPPASTTypeId, TypeSpecifier>map(Iterables.<ICPPASTTypeId>filter(((Iterable<IASTNode>)Conversions.doWrapArray(nodes)), ICPPASTTypeId.class), _function);
  }
  
  protected TypeSpecifier toTypeArgument(final ICPPASTTypeId typeId) {
    final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
      Type _computeType = this.computeType(typeId.getDeclSpecifier(), typeId.getAbstractDeclarator());
      it.setType(_computeType);
    };
    return ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.factory.createTypeSpecifier(), _function);
  }
  
  /**
   * Lazy and null-filtered. Iterating twice calls toTypeParameter again, but the cache returns the
   * same instances.
   */
  protected Iterable<TypeParameter> typeParameters(final ICPPASTTemplateDeclaration it) {
    final Functions.Function1<ICPPASTTemplateParameter, TypeParameter> _function = (ICPPASTTemplateParameter it_1) -> {
      return this.toTypeParameter(it_1);
    };
    return IterableExtensions.<TypeParameter>filterNull(ListExtensions.<ICPPASTTemplateParameter, TypeParameter>map(((List<ICPPASTTemplateParameter>)Conversions.doWrapArray(it.getTemplateParameters())), _function));
  }
  
  protected Type parameterizedType(final IASTDeclSpecifier specifier, final Iterable<TypeParameter> typeParameters) {
    Type _xblockexpression = null;
    {
      Type result = null;
      final Type type = this.findOrCreateType(specifier);
      // Type parameters are attached only when the found or created type is generic. Otherwise the
      // type is returned as found.
      if ((type instanceof GenericElement)) {
        Iterables.<TypeParameter>addAll(((GenericElement) type).getTypeParameters(), typeParameters);
      }
      result = type;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Template parameter kinds other than simple type parameters have no model form. The null is
   * dropped by the filterNull callers.
   */
  protected TypeParameter _toTypeParameter(final ICPPASTTemplateParameter templateParameter) {
    return null;
  }
  
  /**
   * Uses the same one-element list key and create-once pattern as the parameter cache, so a
   * template parameter maps to one TypeParameter.
   */
  private final HashMap<ArrayList<?>, TypeParameter> typeParameterCache = CollectionLiterals.<ArrayList<?>, TypeParameter>newHashMap();
  
  protected TypeParameter _toTypeParameter(final ICPPASTSimpleTypeTemplateParameter templateParameter) {
    TypeParameter _xblockexpression = null;
    {
      ArrayList<?> _newArrayList = CollectionLiterals.newArrayList(templateParameter);
      final ArrayList<?> cacheKey = _newArrayList;
      // The new TypeParameter is cached before its name is set, so init runs only on the first
      // request for a given template parameter.
      synchronized (this.typeParameterCache) {
        if (this.typeParameterCache.containsKey(cacheKey)) {
          return this.typeParameterCache.get(cacheKey);
        }
        TypeParameter _createTypeParameter = this.factory.createTypeParameter();
        _xblockexpression = _createTypeParameter;
        this.typeParameterCache.put(cacheKey, _createTypeParameter);
      }
      final TypeParameter it = ((TypeParameter) _xblockexpression);
      _init_toTypeParameter(it, templateParameter);
    }
    return _xblockexpression;
  }
  
  private void _init_toTypeParameter(TypeParameter param, final ICPPASTSimpleTypeTemplateParameter templateParameter) {
    param.setName(templateParameter.getName().toString());
    // Registers the parameter under its qualified name in whichever type scope is current, so
    // references to it resolve to this object while that scope is active.
    this.typeScope.put(this._cTypeNaming.qualifiedName(templateParameter), param);
  }
  
  /**
   * Returns the result of addAll: false when the type is not complex or when no super type was
   * added.
   */
  public boolean addSuperTypes(final IASTCompositeTypeSpecifier declSpecifier) {
    boolean _xblockexpression = false;
    {
      boolean result = false;
      final Type type = this.findOrCreateType(declSpecifier);
      boolean _xifexpression = false;
      if ((type instanceof ComplexType)) {
        boolean _addAll = Iterables.<TypeSpecifier>addAll(((ComplexType)type).getSuperTypes(), this.getSuperTypes(declSpecifier));
        _xifexpression = _addAll;
      }
      result = _xifexpression;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  @Override
  protected void completeComplexType(final IASTCompositeTypeSpecifier declSpecifier) {
    // The pushed scope keeps this class's template parameter names local to its body and is popped
    // after the inherited completion.
    this.typeScope.push();
    final ICPPASTTemplateDeclaration template = this._cPPTypeUtils.findParentTemplate(declSpecifier);
    if ((template != null)) {
      final Iterable<TypeParameter> typeParameters = this.typeParameters(template);
      final Consumer<TypeParameter> _function = (TypeParameter it) -> {
        // Each template parameter of an enclosing class template is added to the model against
        // this class's specifier before members are completed.
        this.addToModel(it, declSpecifier);
      };
      typeParameters.forEach(_function);
    }
    // Super types are attached before the inherited completion runs, so the type already lists its
    // bases when its members are processed.
    this.addSuperTypes(declSpecifier);
    super.completeComplexType(declSpecifier);
    this.typeScope.pop();
  }
  
  @Override
  public Type findOrCreateType(final IASTDeclSpecifier declSpecifier) {
    final Type result = super.findOrCreateType(declSpecifier);
    return result;
  }
  
  @Override
  @XbaseGenerated
  protected void transform(final IASTNode definition) {
    // Dispatches on the runtime node type in a fixed order. Any other non-null node goes to the
    // general handler, and null raises IllegalArgumentException.
    if (definition instanceof IASTFunctionDefinition) {
      _transform((IASTFunctionDefinition)definition);
      return;
    } else if (definition instanceof IASTSimpleDeclaration) {
      _transform((IASTSimpleDeclaration)definition);
      return;
    } else if (definition instanceof ICPPASTTemplateDeclaration) {
      _transform((ICPPASTTemplateDeclaration)definition);
      return;
    } else if (definition != null) {
      _transform(definition);
      return;
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(definition).toString());
    }
  }
  
  @Override
  @XbaseGenerated
  protected EObject transformStep(final IASTDeclSpecifier declSpecifier, final IASTDeclarator declarator) {
    // Standard function declarators go to the function-specific step, and every other non-null
    // declarator goes to the property/typedef step above. A null declarator throws.
    if ((declarator instanceof IASTStandardFunctionDeclarator)) {
      return _transformStep(declSpecifier, (IASTStandardFunctionDeclarator)declarator);
    } else if (declarator != null) {
      return _transformStep(declSpecifier, declarator);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(declSpecifier, declarator).toString());
    }
  }
  
  @XbaseGenerated
  protected boolean isTemplateOperation(final IASTNode it) {
    // A null node throws instead of returning false.
    if (it instanceof IASTStandardFunctionDeclarator) {
      return _isTemplateOperation((IASTStandardFunctionDeclarator)it);
    } else if (it != null) {
      return _isTemplateOperation(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  @XbaseGenerated
  protected TypeParameter toTypeParameter(final ICPPASTTemplateParameter templateParameter) {
    // Simple type parameters go to the cached conversion, other non-null kinds yield null, and
    // null input throws.
    if (templateParameter instanceof ICPPASTSimpleTypeTemplateParameter) {
      return _toTypeParameter((ICPPASTSimpleTypeTemplateParameter)templateParameter);
    } else if (templateParameter != null) {
      return _toTypeParameter(templateParameter);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(templateParameter).toString());
    }
  }
}
