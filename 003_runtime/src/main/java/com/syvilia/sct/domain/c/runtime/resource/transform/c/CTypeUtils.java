/*
 * Answers type questions for a C header transformation: it maps CDT declaration specifiers to
 * types of the injected type system, classifies declarators and specifiers (pointer, array,
 * typedef, struct, union, char, visibility), and checks model types against built-in type names.
 * Several public methods dispatch to an overload by the runtime class of their argument, checking
 * the most specific class first, and throw IllegalArgumentException on null or on a node kind they
 * don't cover. Lookups by name go through ts, with mapper as the fallback for specifiers the type
 * system doesn't know by name. No state is kept besides the injected services.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.c;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSemantics;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.c.runtime.resource.ISimpleTypeMapper;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CTypeUtils {
  @Inject
  protected ITypeSystem ts;
  
  @Inject
  @Extension
  protected ITypeSemantics _iTypeSemantics;
  
  @Inject
  @Extension
  protected ITypeSystemInferrer _iTypeSystemInferrer;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  /**
   * Maps a CDT specifier to a type; used directly for simple specifiers and as the fallback for
   * named ones.
   */
  @Inject
  protected ISimpleTypeMapper mapper;
  
  public final static String SHARED_POINTER = "shared_ptr";
  
  public final static String WEAK_POINTER = "weak_ptr";
  
  public final static String UNIQUE_POINTER = "unique_ptr";
  
  /**
   * Names that isSmartPointerType matches against; the list can't be changed at run time.
   */
  public final static List<String> SMART_POINTER_TYPES = Collections.unmodifiableList(CollectionLiterals.<String>newArrayList(CTypeUtils.SHARED_POINTER, CTypeUtils.WEAK_POINTER, CTypeUtils.UNIQUE_POINTER));
  
  /**
   * True when the call reads a feature named "value" from an owner whose inferred type is the same
   * as the type of one of the names in CTypeSystem.POINTER_TYPES. The owner is inferred again for
   * each candidate name, and a null inference result leaves the type null for the comparison.
   */
  public boolean isValueOnPointer(final FeatureCall call) {
    final Functions.Function1<String, Boolean> _function = (String pt) -> {
      boolean _xblockexpression = false;
      {
        final ITypeSystemInferrer.InferenceResult _infer = this._iTypeSystemInferrer.infer(call.getOwner());
        Type type = null;
        if (_infer != null) {
          type = _infer.getType();
        }
        boolean _isSame = this.ts.isSame(type, this.ts.getType(pt));
        if ((!_isSame)) {
          return false;
        }
        final String _name = this._sExecExtensions.definition(call).getName();
        final boolean isValue = Objects.equals(_name, "value");
        _xblockexpression = isValue;
      }
      return _xblockexpression;
    };
    return IterableExtensions.<String>exists(CTypeSystem.POINTER_TYPES, _function);
  }
  
  /**
   * Throws IllegalArgumentException for a null specifier through the dispatch in getBuiltInType;
   * otherwise true only when some overload found a type.
   */
  public boolean isBuiltInType(final IASTDeclSpecifier specifier) {
    Type _builtInType = this.getBuiltInType(specifier);
    return (_builtInType != null);
  }
  
  protected Type _getBuiltInType(final IASTSimpleDeclSpecifier specifier) {
    return this.mapper.map(specifier);
  }
  
  /**
   * The specifier's name text, e.g. the "T" in "T x;", is looked up in ts first; only when ts
   * knows no such name does mapper get a chance.
   */
  protected Type _getBuiltInType(final IASTNamedTypeSpecifier specifier) {
    Type _xblockexpression = null;
    {
      final Type type = this.ts.getType(specifier.getName().toString());
      if ((type != null)) {
        return type;
      }
      _xblockexpression = this.mapper.map(specifier);
    }
    return _xblockexpression;
  }
  
  /**
   * Catch-all for any other specifier kind, so those never count as built-in.
   */
  protected Type _getBuiltInType(final IASTDeclSpecifier declSpecifier) {
    return null;
  }
  
  /**
   * Only the base type is compared; CDT keeps modifiers such as unsigned as separate flags, so
   * unsigned char also reports t_char here.
   */
  protected boolean _isChar(final IASTSimpleDeclSpecifier specifier) {
    int _type = specifier.getType();
    return (_type == IASTSimpleDeclSpecifier.t_char);
  }
  
  protected boolean _isChar(final IASTDeclSpecifier specifier) {
    return false;
  }
  
  /**
   * True with one or more pointer operators, e.g. "int **p" carries two and "int x" none; a null
   * operator array also gives false.
   */
  public boolean isPointer(final IASTDeclarator declarator) {
    IASTPointerOperator[] _pointerOperators = declarator.getPointerOperators();
    boolean _isNullOrEmpty = IterableExtensions.<IASTPointerOperator>isNullOrEmpty(((Iterable<IASTPointerOperator>)Conversions.doWrapArray(_pointerOperators)));
    return (!_isNullOrEmpty);
  }
  
  public boolean isSmartPointer(final IASTNamedTypeSpecifier declarator) {
    return false;
  }
  
  protected boolean _isArray(final IASTDeclarator declarator) {
    return false;
  }
  
  /**
   * Chosen by isArray for declarators such as "int a[4]"; the plain overload answers false for
   * every other declarator.
   */
  protected boolean _isArray(final IASTArrayDeclarator declarator) {
    return true;
  }
  
  /**
   * Checks the storage class, so the specifier of "typedef struct S T;" answers true.
   */
  public boolean isTypedef(final IASTDeclSpecifier it) {
    int _storageClass = it.getStorageClass();
    return (_storageClass == IASTDeclSpecifier.sc_typedef);
  }
  
  public boolean isStruct(final IASTCompositeTypeSpecifier it) {
    int _key = it.getKey();
    return (_key == IASTCompositeTypeSpecifier.k_struct);
  }
  
  public boolean isUnion(final IASTCompositeTypeSpecifier it) {
    int _key = it.getKey();
    return (_key == IASTCompositeTypeSpecifier.k_union);
  }
  
  /**
   * An unnamed specifier, e.g. "struct { int a; }", has empty name text and so is not visible.
   */
  protected boolean _isVisible(final IASTCompositeTypeSpecifier declSpecifier) {
    return (!declSpecifier.getName().toString().isEmpty());
  }
  
  protected boolean _isVisible(final IASTEnumerationSpecifier declSpecifier) {
    return (!declSpecifier.getName().toString().isEmpty());
  }
  
  /**
   * Any other declaration node counts as visible.
   */
  protected boolean _isVisible(final IASTDeclaration declaration) {
    return true;
  }
  
  public Type getArrayType() {
    return this.ts.getType("array");
  }
  
  public Type getPointerType() {
    return this.ts.getType("pointer");
  }
  
  public Type getUnsupportedType() {
    return this.ts.getType("UnsupportedType");
  }
  
  /**
   * True only if the parameter's declared type is the same type as the type system's "void" type.
   */
  public boolean isVoid(final Parameter parameter) {
    Type _type = parameter.getType();
    return this.ts.isSame(this.ts.getType("void"), _type);
  }
  
  /**
   * Proxies are excluded first so that an unresolved type is never asked for its name; otherwise
   * the name suffix alone decides.
   */
  public boolean isAnonymous(final Type type) {
    return ((!type.eIsProxy()) && type.getName().endsWith("$0"));
  }
  
  /**
   * An element counts as used if it is referenced from outside its own containment tree.
   */
  protected boolean isUsed(final EObject elem, final Collection<?> roots) {
    Collection<EStructuralFeature.Setting> _find = EcoreUtil.UsageCrossReferencer.find(elem, roots);
    final Functions.Function1<EStructuralFeature.Setting, EObject> _function = (EStructuralFeature.Setting it) -> {
      return it.getEObject();
    };
    Iterable<EObject> _map = IterableExtensions.<EStructuralFeature.Setting, EObject>map(_find, _function);
    // Drops references made from inside elem's own containment, e.g. a member of a struct that
    // names the struct itself.
    final Functions.Function1<EObject, Boolean> _function_1 = (EObject e) -> {
      Iterable<EObject> _allContainers = EcoreUtil2.getAllContainers(e);
      final Functions.Function1<EObject, Boolean> _function_2 = (EObject it) -> {
        return Boolean.valueOf((it == elem));
      };
      boolean _exists = IterableExtensions.<EObject>exists(_allContainers, _function_2);
      return Boolean.valueOf((!_exists));
    };
    final Iterable<EObject> references = IterableExtensions.<EObject>filter(_map, _function_1);
    // Counts all remaining references although one would suffice; an empty find result gives
    // false.
    int _size = IterableExtensions.size(references);
    return (_size > 0);
  }
  
  /**
   * Walks up from the node's parent, not the node itself, returning the nearest enclosing
   * specifier, or null once the root is passed.
   */
  public IASTDeclSpecifier findParentDeclSpecifier(final IASTNode node) {
    IASTNode _parent = node.getParent();
    boolean _tripleEquals = (_parent == null);
    if (_tripleEquals) {
      return null;
    }
    IASTNode _parent_1 = node.getParent();
    if ((_parent_1 instanceof IASTDeclSpecifier)) {
      IASTNode _parent_2 = node.getParent();
      return ((IASTDeclSpecifier) _parent_2);
    }
    IASTNode _parent_3 = node.getParent();
    return this.findParentDeclSpecifier(_parent_3);
  }
  
  /**
   * Both checks are needed: a type that is named "array" but is not built-in gives false.
   */
  public boolean isArrayType(final Type valueType) {
    return (this._iTypeSemantics.isBuiltInType(valueType) && "array".equals(valueType.getName()));
  }
  
  /**
   * Same pattern, matching any of the names in CTypeSystem.POINTER_TYPES.
   */
  public boolean isPointerType(final Type valueType) {
    return (this._iTypeSemantics.isBuiltInType(valueType) && CTypeSystem.POINTER_TYPES.contains(valueType.getName()));
  }
  
  public boolean isSmartPointerType(final Type valueType) {
    return (this._iTypeSemantics.isBuiltInType(valueType) && CTypeUtils.SMART_POINTER_TYPES.contains(valueType.getName()));
  }
  
  /**
   * Checks run from the named and simple specifier overloads down to the catch-all, which answers
   * null for any other non-null specifier.
   */
  @XbaseGenerated
  public Type getBuiltInType(final IASTDeclSpecifier specifier) {
    if (specifier instanceof IASTNamedTypeSpecifier) {
      return _getBuiltInType((IASTNamedTypeSpecifier)specifier);
    } else if (specifier instanceof IASTSimpleDeclSpecifier) {
      return _getBuiltInType((IASTSimpleDeclSpecifier)specifier);
    } else if (specifier != null) {
      return _getBuiltInType(specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
  
  @XbaseGenerated
  public boolean isChar(final IASTDeclSpecifier specifier) {
    if (specifier instanceof IASTSimpleDeclSpecifier) {
      return _isChar((IASTSimpleDeclSpecifier)specifier);
    } else if (specifier != null) {
      return _isChar(specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
  
  @XbaseGenerated
  public boolean isArray(final IASTDeclarator declarator) {
    if (declarator instanceof IASTArrayDeclarator) {
      return _isArray((IASTArrayDeclarator)declarator);
    } else if (declarator != null) {
      return _isArray(declarator);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(declarator).toString());
    }
  }
  
  /**
   * Composite and enum specifiers go to the name check, other declarations are visible, and nodes
   * of any other kind, including null, throw.
   */
  @XbaseGenerated
  public boolean isVisible(final IASTNode declSpecifier) {
    if (declSpecifier instanceof IASTCompositeTypeSpecifier) {
      return _isVisible((IASTCompositeTypeSpecifier)declSpecifier);
    } else if (declSpecifier instanceof IASTEnumerationSpecifier) {
      return _isVisible((IASTEnumerationSpecifier)declSpecifier);
    } else if (declSpecifier instanceof IASTDeclaration) {
      return _isVisible((IASTDeclaration)declSpecifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(declSpecifier).toString());
    }
  }
}
