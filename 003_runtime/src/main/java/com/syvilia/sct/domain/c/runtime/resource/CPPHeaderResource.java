/*
 * Turns a parsed C++ header (the Eclipse CDT syntax tree) into model elements, building on the C
 * header handling of CHeaderResource. The public dispatch methods at the end pick a typed `_xxx`
 * overload by the node's runtime class. Overloads not defined here are inherited. Templates are
 * handled by mapping each simple type parameter to a cached TypeParameter and placing it in the
 * shared `localTypeScope` while the templated member is built. The scope is then restored, so the
 * parameter names are visible only while that member is built. Class members are kept only when
 * they are public, and C++ base classes are attached to composite types as super types.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTSimpleTypeTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.GenericElement;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.PackageMember;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedElement;

/**
 * Keeps the C model-building flow and adds C++ templates, access labels, base classes, references
 * and template arguments. Shares `factory` and `localTypeScope` with its superclass.
 */
public class CPPHeaderResource extends CHeaderResource {

  /**
   * Builds one Declaration per declarator of a visible member declaration. For example, `int a,
   * *b;` yields two properties, named `a` and `b`. If the declaration is not visible, the result
   * is an empty list.
   */
  protected List<Declaration> _feature(IASTSimpleDeclaration declaration) {
    List<Declaration> result = new ArrayList<Declaration>();
    // isVisible dispatches to `_isVisible(IASTDeclaration)`, which casts the parent to a composite
    // type. So this path expects the declaration to sit directly inside a class, struct or union.
    if (isVisible(declaration)) {
      for (IASTDeclarator decl : ((IASTDeclarator[]) Conversions
          .unwrapArray(declaration.getDeclarators(), IASTDeclarator.class))) {
        // A function declarator gives an Operation whose non-void parameters are already filled
        // in. Any other declarator gives a property.
        Declaration _createDeclaration = createDeclaration(decl);
        final Procedure1<Declaration> _function = new Procedure1<Declaration>() {
          public void apply(Declaration p) {
            IASTName _name = decl.getName();
            String _string = _name.toString();
            p.setName(_string);
            EList<Adapter> _eAdapters = p.eAdapters();
            IASTDeclSpecifier _declSpecifier = declaration.getDeclSpecifier();
            // The type comes from the declaration's shared specifier combined with this
            // declarator's own pointer and array parts. So in `int a, *b;` only `b` gets the
            // pointer.
            TypeSpecifier _computeTypeSpecifier = CPPHeaderResource.this.computeTypeSpecifier(_declSpecifier, decl);
            p.setTypeSpecifier(_computeTypeSpecifier);
            // The location recorded is that of the whole declaration, not of the single
            // declarator, so every declarator of one statement shares it.
            FileLocationAdapter _fileLocationAdapter = new FileLocationAdapter(
                declaration.getFileLocation());
            _eAdapters.add(_fileLocationAdapter);
          }
        };
        Declaration prop = ObjectExtensions.<Declaration> operator_doubleArrow(
            _createDeclaration, _function);
        result.add(prop);
      }
    }
    return result;
  }

  /**
   * Handles a template declaration by turning each function declarator inside it into a generic
   * Operation. Any declarator that does not declare a function is skipped, so `template<class T> T
   * value;` yields an empty list.
   */
  protected List<Declaration> _feature(ICPPASTTemplateDeclaration template) {
    IASTDeclaration _declaration = template.getDeclaration();
    // The cast assumes the templated declaration is a simple declaration. A templated function
    // definition or class body reaching this overload would raise ClassCastException.
    IASTSimpleDeclaration declaration = ((IASTSimpleDeclaration) _declaration);
    IASTDeclarator[] _declarators = declaration.getDeclarators();
    Iterable<IASTStandardFunctionDeclarator> _filter = Iterables.<IASTStandardFunctionDeclarator> filter(
        ((Iterable<?>) Conversions.doWrapArray(_declarators)), IASTStandardFunctionDeclarator.class);
    final Function1<IASTStandardFunctionDeclarator, Operation> _function = new Function1<IASTStandardFunctionDeclarator, Operation>() {
      public Operation apply(IASTStandardFunctionDeclarator declarator) {
        IASTDeclSpecifier _declSpecifier = declaration.getDeclSpecifier();
        return CPPHeaderResource.this.createTemplateOperation(template, declarator, _declSpecifier);
      }
    };
    Iterable<Operation> _map = IterableExtensions.<IASTStandardFunctionDeclarator, Operation> map(_filter, _function);
    // createTemplateOperation never returns null, so this filter only narrows the element type
    // from Operation to Declaration.
    Iterable<Declaration> _filter_1 = Iterables.<Declaration> filter(_map, Declaration.class);
    // The map and filter views are lazy. toList evaluates them once, so each function declarator
    // is turned into an Operation exactly once here.
    return IterableExtensions.<Declaration> toList(_filter_1);
  }

  /**
   * Builds an Operation for a function template and binds its template parameters. Any parameter
   * or return type whose specifier name equals a type parameter name is pointed at that
   * TypeParameter. For `template<typename T> T max(T a, T b)`, the operation gets type parameter
   * `T`, and `a`, `b` and the return type all refer to that one `T` object.
   */
  public Operation createTemplateOperation(ICPPASTTemplateDeclaration template,
      IASTStandardFunctionDeclarator declarator, IASTDeclSpecifier declSpecifier) {
    ICPPASTTemplateParameter[] _templateParameters = template.getTemplateParameters();
    final Function1<ICPPASTTemplateParameter, TypeParameter> _function = new Function1<ICPPASTTemplateParameter, TypeParameter>() {
      public TypeParameter apply(ICPPASTTemplateParameter it) {
        return CPPHeaderResource.this.toTypeParameter(it);
      }
    };
    List<TypeParameter> _map = ListExtensions.<ICPPASTTemplateParameter, TypeParameter> map(
        ((List<ICPPASTTemplateParameter>) Conversions.doWrapArray(_templateParameters)), _function);
    // Template parameters that are not simple type parameters (such as `int N`) map to null and
    // are dropped here. The view is lazy and is walked several times below. It still yields the
    // same objects each time, because toTypeParameter caches one instance per parameter node.
    final Iterable<TypeParameter> typeParameters = IterableExtensions.<TypeParameter> filterNull(_map);
    Operation _createOperation = this.factory.createOperation();
    final Procedure1<Operation> _function_1 = new Procedure1<Operation>() {
      public void apply(Operation op) {
        EList<TypeParameter> _typeParameters = op.getTypeParameters();
        Iterables.<TypeParameter> addAll(_typeParameters, typeParameters);
        IASTName _name = declarator.getName();
        String _string = _name.toString();
        op.setName(_string);
        EList<Parameter> _parameters = op.getParameters();
        IASTParameterDeclaration[] _parameters_1 = declarator.getParameters();
        final Function1<IASTParameterDeclaration, Parameter> _function = new Function1<IASTParameterDeclaration, Parameter>() {
          public Parameter apply(final IASTParameterDeclaration it) {
            // parameter() builds the Parameter with its type resolved the normal way. The step
            // below may then replace that type with a template parameter.
            Parameter _parameter = CPPHeaderResource.this.parameter(it);
            final Procedure1<Parameter> _function = new Procedure1<Parameter>() {
              public void apply(Parameter it_1) {
                // Matches on plain name text. `T` matches the type parameter `T`, but `T*` is
                // matched by the specifier name `T` too, so a pointer to T also binds to the type
                // parameter.
                final Function1<TypeParameter, Boolean> _function = new Function1<TypeParameter, Boolean>() {
                  public Boolean apply(TypeParameter tp) {
                    String _name = tp.getName();
                    IASTDeclSpecifier _declSpecifier = it.getDeclSpecifier();
                    String _string = CPPHeaderResource.this.getName(_declSpecifier);
                    return Boolean.valueOf(Objects.equal(_name, _string));
                  }
                };
                Iterable<TypeParameter> _filter = IterableExtensions.<TypeParameter> filter(
                    typeParameters, _function);
                boolean _isEmpty = IterableExtensions.isEmpty(_filter);
                boolean _not = (!_isEmpty);
                // When two type parameters share a name, the first one in declaration order wins,
                // via head.
                if (_not) {
                  TypeSpecifier _typeSpecifier_1 = it_1.getTypeSpecifier();
                  TypeParameter _head = IterableExtensions.head(_filter);
                  _typeSpecifier_1.setType(_head);
                }
              }
            };
            return ObjectExtensions.<Parameter> operator_doubleArrow(_parameter, _function);
          }
        };
        List<Parameter> _map = ListExtensions.<IASTParameterDeclaration, Parameter> map(
            ((List<IASTParameterDeclaration>) Conversions.doWrapArray(_parameters_1)), _function);
        Iterables.<Parameter> addAll(_parameters, _map);
        // The return type is first computed normally. It is overridden below when the declared
        // return specifier names a type parameter.
        TypeSpecifier _computeTypeSpecifier = CPPHeaderResource.this.computeTypeSpecifier(declSpecifier,
            declarator);
        op.setTypeSpecifier(_computeTypeSpecifier);
        final Function1<TypeParameter, Boolean> _function_1 = new Function1<TypeParameter, Boolean>() {
          public Boolean apply(TypeParameter tp) {
            String _name = tp.getName();
            String _name_1 = CPPHeaderResource.this.getName(declSpecifier);
            return Boolean.valueOf(Objects.equal(_name, _name_1));
          }
        };
        Iterable<TypeParameter> _filter = IterableExtensions.<TypeParameter> filter(typeParameters, _function_1);
        boolean _isEmpty = IterableExtensions.isEmpty(_filter);
        boolean _not = (!_isEmpty);
        if (_not) {
          TypeSpecifier _typeSpecifier = op.getTypeSpecifier();
          TypeParameter _head = IterableExtensions.head(_filter);
          _typeSpecifier.setType(_head);
        }
      }
    };
    Operation _doubleArrow = ObjectExtensions.<Operation> operator_doubleArrow(_createOperation, _function_1);
    // Afterwards, the names of this template's type parameters are removed from `localTypeScope`.
    // Any type that was registered under such a name is removed as well.
    this.removeFromTypeScope(typeParameters);
    return _doubleArrow;
  }

  /**
   * For a named type such as `T` or `Foo`, the name is the written identifier. It is the text that
   * gets compared with type parameter names.
   */
  protected String _getName(IASTNamedTypeSpecifier specifier) {
    IASTName _name = specifier.getName();
    return _name.toString();
  }

  /**
   * For any other specifier, the name is the specifier's toString result. Its match against a type
   * parameter name depends on that text.
   */
  protected String _getName(IASTDeclSpecifier specifier) {
    return specifier.toString();
  }

  /**
   * Access labels such as `public:` produce no model element. They only affect the visibility
   * checks of the members that follow them.
   */
  protected List<Declaration> _feature(ICPPASTVisibilityLabel declaration) {
    return Collections.<Declaration> emptyList();
  }

  /**
   * Builds the composite type through the superclass and then appends the C++ base classes as
   * super types. The cast assumes the superclass returns a ComplexType for every composite
   * specifier.
   */
  protected Type _type(ICPPASTCompositeTypeSpecifier declSpecifier) {
    Type _type = super.type(declSpecifier);
    ComplexType type = ((ComplexType) _type);
    EList<ComplexType> _superTypes = type.getSuperTypes();
    Iterable<ComplexType> _superTypes_1 = this.getSuperTypes(declSpecifier);
    Iterables.<ComplexType> addAll(_superTypes, _superTypes_1);
    return type;
  }

  /**
   * Resolves every base class listed after the colon, for example `Shape` and `Drawable` in `class
   * Circle : public Shape, Drawable`.
   */
  protected Iterable<ComplexType> getSuperTypes(ICPPASTCompositeTypeSpecifier declSpecifier) {
    ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] _baseSpecifiers = declSpecifier.getBaseSpecifiers();
    final Function1<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier, ComplexType> _function = new Function1<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier, ComplexType>() {
      public ComplexType apply(ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier it) {
        Type _computeSuperType = CPPHeaderResource.this.computeSuperType(it);
        return ((ComplexType) _computeSuperType);
      }
    };
    List<ComplexType> _map = ListExtensions
        .<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier, ComplexType> map(
            ((List<ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier>) Conversions.doWrapArray(_baseSpecifiers)),
            _function);
    // Base classes that resolve to null are left out. The returned view is lazy, so each iteration
    // resolves the bases again.
    return IterableExtensions.<ComplexType> filterNull(_map);
  }

  /**
   * Resolves one base class. A base declared in another header becomes a proxy pointing at that
   * header's path. A base declared in this same header is looked up by name in `localTypeScope`,
   * so it must already have been registered there.
   */
  protected Type computeSuperType(ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier baseSpecifier) {
    {
      String declFileLocation = this.pathToDeclaringHeader(baseSpecifier);
      String _resourceLocation = this.getResourceLocation();
      boolean _equals = _resourceLocation.equals(declFileLocation);
      boolean _not = (!_equals);
      // The paths compare as exact strings. The same header reached by two differently written
      // paths is therefore treated as a foreign file and gets a proxy.
      if (_not) {
        Type _createTypeProxy = this.createTypeProxy(declFileLocation, baseSpecifier);
        return ((ComplexType) _createTypeProxy);
      } else {
        IASTName _name = this.name(baseSpecifier);
        String _string = _name.toString();
        return this.fromTypeScope(this.localTypeScope, _string);
      }
    }
  }

  /**
   * For a base specifier, the name is the written base name, possibly qualified.
   */
  protected IASTName _name(ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier specifier) {
    return specifier.getName();
  }

  /**
   * Strips template arguments from a named type, so that `vector<int>` resolves by its template
   * name `vector`. Names that are not template-ids are returned unchanged.
   */
  protected IASTName _name(IASTNamedTypeSpecifier specifier) {
    IASTName _name = specifier.getName();
    boolean _matched = false;
    if (!_matched) {
      if (_name instanceof ICPPASTTemplateId) {
        _matched = true;
        return ((ICPPASTTemplateId) _name).getTemplateName();
      }
    }
    return _name;
  }

  /**
   * A declarator that is not a function (a variable or field) becomes a property. Its name and
   * type are set by the caller.
   */
  protected Declaration _createDeclaration(IASTDeclarator decl) {
    return this.factory.createProperty();
  }

  /**
   * Creates an Operation carrying the function's parameters. Parameters that come out as void are
   * skipped, so `int f(void)` yields an operation with no parameters.
   */
  protected Declaration _createDeclaration(IASTStandardFunctionDeclarator decl) {
    Operation op = this.factory.createOperation();
    IASTParameterDeclaration[] _parameters = decl.getParameters();
    for (IASTParameterDeclaration param : ((IASTParameterDeclaration[]) Conversions.unwrapArray(
        _parameters, IASTParameterDeclaration.class))) {
      Parameter _parameter = this.parameter(param);
      boolean _isVoid = this.isVoid(_parameter);
      boolean _not = (!_isVoid);
      if (_not) {
        EList<Parameter> _parameters_1 = op.getParameters();
        // The Parameter added is built by a second call to parameter(), separate from the one that
        // was just tested for void.
        Parameter _parameter_1 = this.parameter(param);
        _parameters_1.add(_parameter_1);
      }
    }
    return op;
  }

  /**
   * A C++ composite type counts as visible only when it is declared with the `class` keyword.
   * `struct` and `union` give false here.
   */
  protected boolean _isVisible(ICPPASTCompositeTypeSpecifier specifier) {
    return this.isClass(specifier);
  }

  /**
   * A member is visible if the last visibility label before it is public. Without any label,
   * members of a class are private and members of a struct or union are public.
   */
  protected boolean _isVisible(IASTDeclaration decl) {
    // The cast requires the declaration to be a direct member of a composite type. Top-level
    // declarations would raise ClassCastException.
    IASTNode _parent = decl.getParent();
    IASTCompositeTypeSpecifier cls = ((IASTCompositeTypeSpecifier) _parent);
    ICPPASTVisibilityLabel lastLabel = null;
    for (IASTDeclaration member : ((IASTDeclaration[]) Conversions.unwrapArray(cls.getMembers(),
        IASTDeclaration.class))) {
      // Only the most recent label matters. In `class A { public: int a; private: int b; }`, `a`
      // is seen after `public` and `b` after `private`.
      if (member instanceof ICPPASTVisibilityLabel) {
        lastLabel = ((ICPPASTVisibilityLabel) member);
      } else
        if (((Objects.equal(member, decl)) && (lastLabel != null))) {
          int _visibility = lastLabel.getVisibility();
          if ((_visibility == ICPPASTVisibilityLabel.v_public)) {
            return true;
          }
          return false;
        }
    }
    // No label preceded the member, so the keyword decides. In `class A { int x; }`, `x` is
    // private and gives false. In `struct S { int x; }`, `x` gives true.
    boolean _isClass = this.isClass(cls);
    return (!_isClass);
  }

  /**
   * Only the C++ `class` key returns true. `struct` and `union` keys return false.
   */
  protected boolean isClass(IASTCompositeTypeSpecifier specifier) {
    int _key = specifier.getKey();
    if (ICPPASTCompositeTypeSpecifier.k_class == _key) {
      return true;
    }
    return false;
  }

  /**
   * Chooses how a template declaration is modelled from what it wraps. A plain declaration (a
   * class template or a function prototype) is transformed and returns the list of types restored
   * to the scope. A templated function definition is ignored and yields null. Anything else prints
   * an "Unhandled Declaration" message to standard output and returns that message string.
   */
  protected Object _transform(ICPPASTTemplateDeclaration template) {
    Object _switchResult = null;
    boolean _matched = false;
    if (!_matched) {
      if (template.getDeclaration() instanceof IASTSimpleDeclaration) {
        _matched = true;
        IASTDeclaration _declaration = template.getDeclaration();
        return this.transform(template, ((IASTSimpleDeclaration) _declaration));
      }
    }
    if (!_matched) {
      if (template.getDeclaration() instanceof IASTFunctionDefinition) {
        _matched = true;
      }
    }
    if (!_matched) {
      IASTDeclaration _declaration = template.getDeclaration();
      Class<? extends IASTDeclaration> _class = _declaration.getClass();
      String _plus = ("Unhandled Declaration " + _class);
      _switchResult = InputOutput.<String> println(_plus);
    }
    return _switchResult;
  }

  /**
   * Runs member creation with the template's type parameters in `localTypeScope`, then restores
   * the scope. For example, if a type named `T` was already registered, `template<class T>`
   * temporarily replaces it with the TypeParameter `T`. Afterwards `T` is removed and the earlier
   * type is put back.
   */
  protected ArrayList<Type> transform(ICPPASTTemplateDeclaration template, IASTSimpleDeclaration declaration) {
    Iterable<TypeParameter> _typeParameters = this.typeParameters(template);
    // Keeps the types these parameters displace, so they can be restored at the end. The order
    // matters: members built below must resolve `T` to the type parameter, not to an outer type.
    final ArrayList<Type> hiddenTypes = this.addToTypeScope(_typeParameters);
    IASTDeclarator[] _declarators = declaration.getDeclarators();
    boolean _isEmpty = ((List<?>) Conversions.doWrapArray(_declarators)).isEmpty();
    // With no declarators, as in `template<class T> class Box { ... };`, the declaration only
    // defines a type. That type is built and given the type parameters.
    if (_isEmpty) {
      IASTDeclSpecifier _declSpecifier = declaration.getDeclSpecifier();
      Iterable<TypeParameter> _typeParameters_1 = this.typeParameters(template);
      this.parameterizedType(_declSpecifier, _typeParameters_1);
    }
    IASTDeclarator[] _declarators_1 = declaration.getDeclarators();
    final Procedure1<IASTDeclarator> _function = new Procedure1<IASTDeclarator>() {
      public void apply(IASTDeclarator declarator) {
        {
          IASTDeclSpecifier _declSpecifier = declaration.getDeclSpecifier();
          // member() builds the package member for each declarator. The result may be generic,
          // typed, both, or null.
          final PackageMember result = CPPHeaderResource.this.member(_declSpecifier, declarator);
          if ((result instanceof GenericElement)) {
            EList<TypeParameter> _typeParameters = ((GenericElement) result).getTypeParameters();
            Iterable<TypeParameter> _typeParameters_1 = CPPHeaderResource.this.typeParameters(template);
            Iterables.<TypeParameter> addAll(_typeParameters, _typeParameters_1);
          }
          if ((result instanceof TypedElement)) {
            IASTDeclSpecifier _declSpecifier_1 = declaration.getDeclSpecifier();
            Iterable<TypeParameter> _typeParameters_2 = CPPHeaderResource.this.typeParameters(template);
            // The typed element's specifier is recomputed here. Any specifier set inside member()
            // is replaced by one whose generic type carries this template's parameters.
            final TypeSpecifier _compute_typeSpecifier = CPPHeaderResource.this.computeParameterizedTypeSpecifier(
                _declSpecifier_1, declarator, _typeParameters_2);
            ((TypedElement) result).setTypeSpecifier(_compute_typeSpecifier);
          }
          // A null result is not added to the package. Type parameters and type specifiers are
          // already skipped for it by the instanceof checks.
          if ((result != null)) {
            CPPHeaderResource.this.addToPackage(result);
          }
        }
      }
    };
    IterableExtensions.<IASTDeclarator> forEach(((Iterable<IASTDeclarator>) Conversions.doWrapArray(_declarators_1)),
        _function);
    // Because of the per-node cache, this call returns the same TypeParameter objects that were
    // added to the scope at the start. So the removal is by the right names.
    Iterable<TypeParameter> _typeParameters_2 = this.typeParameters(template);
    this.removeFromTypeScope(_typeParameters_2);
    // Restores the displaced types. The return value lists anything displaced by that restore,
    // which is empty unless other types with those names were added meanwhile.
    return this.addToTypeScope(hiddenTypes);
  }

  /**
   * Computes the type specifier normally. If its type is generic, it appends the given type
   * parameters to that type. The type object itself is changed, not just this specifier.
   */
  protected TypeSpecifier computeParameterizedTypeSpecifier(IASTDeclSpecifier specifier, IASTDeclarator declarator,
      Iterable<TypeParameter> typeParameters) {
    TypeSpecifier _computeTypeSpecifier = this.computeTypeSpecifier(specifier, declarator);
    final TypeSpecifier typeSpecifier = _computeTypeSpecifier;
    Type _type = typeSpecifier.getType();
    // A null type, or one that is not generic, is returned as computed.
    if ((_type instanceof GenericElement)) {
      Type _type_1 = typeSpecifier.getType();
      EList<TypeParameter> _typeParameters = ((GenericElement) _type_1).getTypeParameters();
      Iterables.<TypeParameter> addAll(_typeParameters, typeParameters);
    }
    return typeSpecifier;
  }

  /**
   * Maps a template's parameters to TypeParameters and drops nulls, so only simple type parameters
   * survive. For `template<class K, int N, class V>` the result is `K`, `V`.
   */
  protected Iterable<TypeParameter> typeParameters(ICPPASTTemplateDeclaration template) {
    ICPPASTTemplateParameter[] _templateParameters = template.getTemplateParameters();
    final Function1<ICPPASTTemplateParameter, TypeParameter> _function = new Function1<ICPPASTTemplateParameter, TypeParameter>() {
      public TypeParameter apply(ICPPASTTemplateParameter it) {
        return CPPHeaderResource.this.toTypeParameter(it);
      }
    };
    List<TypeParameter> _map = ListExtensions.<ICPPASTTemplateParameter, TypeParameter> map(
        ((List<ICPPASTTemplateParameter>) Conversions.doWrapArray(_templateParameters)), _function);
    return IterableExtensions.<TypeParameter> filterNull(_map);
  }

  /**
   * Attaches the type parameters to the type built from the specifier. Returns true only when that
   * type is generic and its parameter list actually changed.
   */
  protected boolean parameterizedType(IASTDeclSpecifier specifier, Iterable<TypeParameter> typeParameters) {
    Type _type = this.type(specifier);
    final Type type = _type;
    if ((type instanceof GenericElement)) {
      EList<TypeParameter> _typeParameters = ((GenericElement) type).getTypeParameters();
      return Iterables.<TypeParameter> addAll(_typeParameters, typeParameters);
    }
    return false;
  }

  /**
   * Registers the given types in the local type scope and returns the types they replaced.
   */
  protected ArrayList<Type> addToTypeScope(Iterable<? extends Type> types) {
    // Each type is registered under its own name. Adding two types with the same name keeps the
    // later one and reports the earlier one as hidden.
    final ArrayList<Type> hiddenTypes = new ArrayList<Type>();
    final Procedure1<Type> _function = new Procedure1<Type>() {
      public void apply(Type type) {
        String _name = type.getName();
        // Map.put returns the previous value for the name, which is how displaced types are
        // collected.
        final Type hiddenType = CPPHeaderResource.this.localTypeScope.put(_name, type);
        if ((hiddenType != null)) {
          hiddenTypes.add(hiddenType);
        }
      }
    };
    IterableExtensions.forEach(types, _function);
    return hiddenTypes;
  }

  /**
   * Removes entries by name only. Whatever type currently holds that name is removed, even if it
   * is not the object passed in.
   */
  protected void removeFromTypeScope(Iterable<? extends Type> types) {
    final Procedure1<Type> _function = new Procedure1<Type>() {
      public void apply(Type type) {
        String _name = type.getName();
        CPPHeaderResource.this.localTypeScope.remove(_name);
      }
    };
    IterableExtensions.forEach(types, _function);
  }

  /**
   * Template parameters other than simple type parameters produce no TypeParameter. Callers filter
   * these nulls out.
   */
  protected TypeParameter _toTypeParameter(ICPPASTTemplateParameter templateParameter) {
    return null;
  }

  /**
   * Returns the same TypeParameter for the same parameter node, so repeated lazy evaluations and
   * repeated calls share one object. The key is a one-element list holding the node, and list
   * equality then rests on the node's own equality.
   */
  protected TypeParameter _toTypeParameter(ICPPASTSimpleTypeTemplateParameter templateParameter) {
    ArrayList<ICPPASTSimpleTypeTemplateParameter> _newArrayList = CollectionLiterals
        .<ICPPASTSimpleTypeTemplateParameter> newArrayList(templateParameter);
    final List<?> cacheKey = _newArrayList;
    TypeParameter result;
    Map<List<?>, TypeParameter> _cache = this.toTypeParameterCache;
    // The lookup and the insertion share one lock on the cache, so two threads asking for the same
    // node get a single instance.
    synchronized (_cache) {
      if (this.toTypeParameterCache.containsKey(cacheKey)) {
        // A cache hit returns at once. The name is set only when the instance is first created.
        return this.toTypeParameterCache.get(cacheKey);
      }
      else {
        TypeParameter _createTypeParameter = this.factory.createTypeParameter();
        result = _createTypeParameter;
        this.toTypeParameterCache.put(cacheKey, result);
      }
    }
    // The name is set after the lock is released, using the parameter's written identifier, for
    // example `T`.
    this.initToTypeParameter(result, templateParameter);
    return result;
  }

  // one TypeParameter instance per template parameter node
  private final HashMap<List<?>, TypeParameter> toTypeParameterCache = CollectionLiterals.<List<?>, TypeParameter> newHashMap();

  /**
   * Copies the written name of the type template parameter onto the model TypeParameter.
   */
  private void initToTypeParameter(final TypeParameter param, final ICPPASTSimpleTypeTemplateParameter templateParameter) {
    IASTName _name = templateParameter.getName();
    String _string = _name.toString();
    param.setName(_string);
  }

  /**
   * Creates a type specifier whose type is computed from the specifier and declarator. For a named
   * type written as a template-id, such as `Pair<int, Foo*>`, it also records one type argument
   * per type-valued template argument.
   */
  protected TypeSpecifier buildTypeSpecifier(final IASTDeclSpecifier declSpecifier, final IASTDeclarator declarator) {
    TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function = new Procedure1<TypeSpecifier>() {
      public void apply(TypeSpecifier typeSpecifier) {
        Type _computeType = CPPHeaderResource.this.computeType(declSpecifier, declarator);
        typeSpecifier.setType(_computeType);
        {
          boolean _matched = false;
          if (!_matched) {
            if (declSpecifier instanceof IASTNamedTypeSpecifier) {
              final IASTNamedTypeSpecifier _iASTNamedTypeSpecifier = (IASTNamedTypeSpecifier) declSpecifier;
              _matched = true;
              IASTName _name = ((IASTNamedTypeSpecifier) declSpecifier).getName();
              boolean _matched_1 = false;
              if (!_matched_1) {
                // Only unqualified template-ids match here. A qualified name is a different node
                // type, so it gets no type arguments.
                if (_name instanceof ICPPASTTemplateId) {
                  _matched_1 = true;
                  EList<TypeSpecifier> _typeArguments = typeSpecifier.getTypeArguments();
                  IASTName _name_1 = _iASTNamedTypeSpecifier.getName();
                  IASTNode[] _templateArguments = ((ICPPASTTemplateId) _name_1).getTemplateArguments();
                  final Function1<IASTNode, TypeSpecifier> _function = new Function1<IASTNode, TypeSpecifier>() {
                    public TypeSpecifier apply(IASTNode it) {
                      return CPPHeaderResource.this.toTypeArgument(it);
                    }
                  };
                  List<TypeSpecifier> _map = ListExtensions.<IASTNode, TypeSpecifier> map(
                      ((List<IASTNode>) Conversions.doWrapArray(_templateArguments)), _function);
                  // Template arguments that are not type-ids yield null and are dropped. So
                  // `Array<int, 3>` keeps only the `int` argument.
                  Iterables.<TypeSpecifier> addAll(_typeArguments, IterableExtensions.<TypeSpecifier> filterNull(_map));
                }
              }
            }
          }
        }
      }
    };
    return ObjectExtensions.<TypeSpecifier> operator_doubleArrow(_createTypeSpecifier, _function);
  }

  /**
   * Converts template argument nodes to type specifiers the same way buildTypeSpecifier does,
   * returned as a lazy view with the nulls removed.
   */
  protected Iterable<TypeSpecifier> toTypeArguments(IASTNode[] nodes) {
    final Function1<IASTNode, TypeSpecifier> _function = new Function1<IASTNode, TypeSpecifier>() {
      public TypeSpecifier apply(IASTNode it) {
        return CPPHeaderResource.this.toTypeArgument(it);
      }
    };
    List<TypeSpecifier> _map = ListExtensions.<IASTNode, TypeSpecifier> map(
        ((List<IASTNode>) Conversions.doWrapArray(nodes)), _function);
    return IterableExtensions.<TypeSpecifier> filterNull(_map);
  }

  /**
   * Non-type template arguments, such as expressions, have no type specifier.
   */
  protected TypeSpecifier _toTypeArgument(IASTNode node) {
    return null;
  }

  /**
   * Builds a type argument from a type-id. The abstract declarator carries the pointer parts, so
   * for `Foo*` the declarator adds the pointer to the type `Foo`.
   */
  protected TypeSpecifier _toTypeArgument(ICPPASTTypeId typeId) {
    TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function = new Procedure1<TypeSpecifier>() {
      public void apply(TypeSpecifier typeSpecifier) {
        IASTDeclSpecifier _declSpecifier = typeId.getDeclSpecifier();
        IASTDeclarator _abstractDeclarator = typeId.getAbstractDeclarator();
        Type _computeType = CPPHeaderResource.this.computeType(_declSpecifier, _abstractDeclarator);
        typeSpecifier.setType(_computeType);
      }
    };
    return ObjectExtensions.<TypeSpecifier> operator_doubleArrow(_createTypeSpecifier, _function);
  }

  /**
   * C++ references are not treated as pointers.
   */
  protected boolean isPointer(IASTDeclarator declarator) {
    boolean _xifexpression = false;
    // Only the first pointer operator is inspected. No operators gives false, a leading `&` gives
    // false, and a leading `*` gives true. For example, `int x` gives false, `int& r` gives false,
    // and `int* p` gives true.
    IASTPointerOperator[] _pointerOperators = declarator.getPointerOperators();
    boolean _isNullOrEmpty = IterableExtensions
        .isNullOrEmpty(((Iterable<?>) Conversions.doWrapArray(_pointerOperators)));
    boolean _not = (!_isNullOrEmpty);
    if (_not) {
      boolean _switchResult = false;
      IASTPointerOperator[] _pointerOperators_1 = declarator.getPointerOperators();
      IASTPointerOperator _head = IterableExtensions.head(
          ((Iterable<IASTPointerOperator>) Conversions.doWrapArray(_pointerOperators_1)));
      boolean _matched = false;
      if (!_matched) {
        if (_head instanceof ICPPASTReferenceOperator) {
          _matched = true;
          _switchResult = false;
        }
      }
      if (!_matched) {
        _switchResult = true;
      }
      _xifexpression = _switchResult;
    }
    else {
      _xifexpression = false;
    }
    return _xifexpression;
  }

  /**
   * Dispatches on the declaration's runtime class, checking the more specific kinds before falling
   * back to the general IASTDeclaration overload. A null declaration raises
   * IllegalArgumentException.
   */
  protected List<Declaration> feature(final IASTDeclaration declaration) {
    if (declaration instanceof IASTSimpleDeclaration) {
      return _feature((IASTSimpleDeclaration) declaration);
    } else if (declaration instanceof ICPPASTTemplateDeclaration) {
      return _feature((ICPPASTTemplateDeclaration) declaration);
    } else if (declaration instanceof ICPPASTVisibilityLabel) {
      return _feature((ICPPASTVisibilityLabel) declaration);
    } else if (declaration != null) {
      return _feature(declaration);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(declaration).toString());
    }
  }

  /**
   * A named type uses its identifier, and any other specifier uses its text. Null raises
   * IllegalArgumentException.
   */
  protected String getName(final IASTDeclSpecifier specifier) {
    if (specifier instanceof IASTNamedTypeSpecifier) {
      return _getName((IASTNamedTypeSpecifier) specifier);
    } else if (specifier != null) {
      return _getName(specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(specifier).toString());
    }
  }

  /**
   * The C++ composite check must come before the plain composite one, because the C++ specifier is
   * also a plain one. Otherwise C++ classes would be built without their base classes.
   */
  protected Type type(final IASTDeclSpecifier declSpecifier) {
    if (declSpecifier instanceof ICPPASTCompositeTypeSpecifier) {
      return _type((ICPPASTCompositeTypeSpecifier) declSpecifier);
    } else if (declSpecifier instanceof IASTCompositeTypeSpecifier) {
      return _type((IASTCompositeTypeSpecifier) declSpecifier);
    } else if (declSpecifier instanceof IASTElaboratedTypeSpecifier) {
      return _type((IASTElaboratedTypeSpecifier) declSpecifier);
    } else if (declSpecifier instanceof IASTEnumerationSpecifier) {
      return _type((IASTEnumerationSpecifier) declSpecifier);
    } else if (declSpecifier instanceof IASTNamedTypeSpecifier) {
      return _type((IASTNamedTypeSpecifier) declSpecifier);
    } else if (declSpecifier != null) {
      return _type(declSpecifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(declSpecifier).toString());
    }
  }

  /**
   * Picks the name source by node kind. Named types drop their template arguments, and base
   * specifiers return their written base name. Null raises IllegalArgumentException.
   */
  protected IASTName name(final IASTNameOwner specifier) {
    if (specifier instanceof IASTCompositeTypeSpecifier) {
      return _name((IASTCompositeTypeSpecifier) specifier);
    } else if (specifier instanceof IASTElaboratedTypeSpecifier) {
      return _name((IASTElaboratedTypeSpecifier) specifier);
    } else if (specifier instanceof IASTEnumerationSpecifier) {
      return _name((IASTEnumerationSpecifier) specifier);
    } else if (specifier instanceof IASTNamedTypeSpecifier) {
      return _name((IASTNamedTypeSpecifier) specifier);
    } else if (specifier instanceof ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) {
      return _name((ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) specifier);
    } else if (specifier != null) {
      return _name(specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(specifier).toString());
    }
  }

  /**
   * Creates an Operation for a function declarator and a property for anything else. Null raises
   * IllegalArgumentException.
   */
  public Declaration createDeclaration(final IASTDeclarator decl) {
    if (decl instanceof IASTStandardFunctionDeclarator) {
      return _createDeclaration((IASTStandardFunctionDeclarator) decl);
    } else if (decl != null) {
      return _createDeclaration(decl);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(decl).toString());
    }
  }

  /**
   * Unlike the other dispatchers, this one accepts any Object. Null, or any object that is neither
   * a composite, an enumeration nor a declaration, raises IllegalArgumentException.
   */
  protected boolean isVisible(final Object specifier) {
    if (specifier instanceof ICPPASTCompositeTypeSpecifier) {
      return _isVisible((ICPPASTCompositeTypeSpecifier) specifier);
    } else if (specifier instanceof IASTCompositeTypeSpecifier) {
      return _isVisible((IASTCompositeTypeSpecifier) specifier);
    } else if (specifier instanceof IASTEnumerationSpecifier) {
      return _isVisible((IASTEnumerationSpecifier) specifier);
    } else if (specifier instanceof IASTDeclaration) {
      return _isVisible((IASTDeclaration) specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(specifier).toString());
    }
  }

  /**
   * A simple declaration is checked first, then a template. Anything else non-null goes to the
   * general overload, and null raises IllegalArgumentException.
   */
  protected Object transform(final IASTDeclaration template) {
    if (template instanceof IASTSimpleDeclaration) {
      return _transform((IASTSimpleDeclaration) template);
    } else if (template instanceof ICPPASTTemplateDeclaration) {
      return _transform((ICPPASTTemplateDeclaration) template);
    } else if (template != null) {
      return _transform(template);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(template).toString());
    }
  }

  /**
   * Only simple type parameters produce a TypeParameter. Any other non-null parameter yields null,
   * and null raises IllegalArgumentException.
   */
  protected TypeParameter toTypeParameter(final ICPPASTTemplateParameter templateParameter) {
    if (templateParameter instanceof ICPPASTSimpleTypeTemplateParameter) {
      return _toTypeParameter((ICPPASTSimpleTypeTemplateParameter) templateParameter);
    } else if (templateParameter != null) {
      return _toTypeParameter(templateParameter);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(templateParameter).toString());
    }
  }

  /**
   * Accepts any template argument node. Type-ids become type specifiers, other nodes yield null,
   * and null raises IllegalArgumentException.
   */
  protected TypeSpecifier toTypeArgument(final IASTNode typeId) {
    if (typeId instanceof ICPPASTTypeId) {
      return _toTypeArgument((ICPPASTTypeId) typeId);
    } else if (typeId != null) {
      return _toTypeArgument(typeId);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: "
          + Arrays.<Object> asList(typeId).toString());
    }
  }
}
