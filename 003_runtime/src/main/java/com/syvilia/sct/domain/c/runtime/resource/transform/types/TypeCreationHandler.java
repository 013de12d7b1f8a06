/*
 * Builds new model types for C enumeration and composite (struct or union) specifiers and
 * registers each in the shared TypeScope under its qualified name; any other specifier yields
 * null, so the chain falls through. createType dispatches on the specifier's runtime class. Each
 * branch consults a cache keyed by the specifier, then creates an empty type and fills it in.
 * Enumerations get one Enumerator per declared enumerator, an integer supertype and, unless
 * typedef'd, a C enum annotation. Composite types become value types and are annotated as struct,
 * union or built-in depending on CTypeUtils and CTypeNaming checks.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.c.runtime.resource.CFileLocationAdapter;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.transform.TypeScope;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeNaming;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;
import com.syvilia.sct.generator.c.types.CTypeAnnotations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * 
 * Creates complex and enumeration types. The created types are added to the
 * TypeScope.
 * 
 */
public class TypeCreationHandler extends TypeHandler implements IResourceOwner, ITypeScopeOwner {

	@Inject
	@Extension
	protected CTypeNaming _cTypeNaming;

	@Inject
	@Extension
	protected CTypeUtils _cTypeUtils;

	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected TypeAnnotations _typeAnnotations;

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	/**
	 * Uses the EMF factory singleton directly rather than an injected instance; every model object
	 * created here comes from it.
	 */
	@Extension
	protected TypesFactory _typesFactory = TypesFactory.eINSTANCE;

	/**
	 * Set by CTypeHandlerChain.setup; both init methods write into it, so it must be set before
	 * handle runs.
	 */
	@Accessors(AccessorType.PUBLIC_SETTER)
	protected TypeScope typeScope;

	@Accessors(AccessorType.PUBLIC_SETTER)
	protected CHeaderResource resource;

	@Override
	protected Type handle(IASTDeclSpecifier declSpecifier) {
		// Null for specifiers that are neither composite nor enumeration, which lets the
		// unsupported-type handler answer.
		ComplexType result = null;
		result = this.createType(declSpecifier);
		return result;
	}

	/**
	 * Maps a one-element list holding the enumeration specifier to its type; entries are never
	 * removed, so a specifier equal to one seen before gets the same EnumerationType back.
	 */
	private final HashMap<ArrayList<?>, ComplexType> enumTypeCache = CollectionLiterals.newHashMap();

	protected ComplexType _createType(final IASTEnumerationSpecifier declSpecifier) {
		ArrayList<?> cacheKey = CollectionLiterals.newArrayList(declSpecifier);
		EnumerationType _xifexpression = null;
		// Only the lookup and the insertion of the empty type are locked; initialization runs
		// after the lock is released.
		synchronized (this.enumTypeCache) {
			boolean _containsKey = this.enumTypeCache.containsKey(cacheKey);
			if (_containsKey) {
				return this.enumTypeCache.get(cacheKey);
			}
			EnumerationType _createEnumerationType = this._typesFactory.createEnumerationType();
			_xifexpression = _createEnumerationType;
			// The bare type is cached before initEnumType runs, so a request for the same
			// specifier during initialization gets this instance instead of a second one.
			this.enumTypeCache.put(cacheKey, _xifexpression);
		}
		final EnumerationType result = _xifexpression;
		this.initEnumType(result, declSpecifier);
		return result;
	}

	private void initEnumType(final EnumerationType type, final IASTEnumerationSpecifier declSpecifier) {
		type.setName(this._cTypeNaming.name(declSpecifier));

		final Procedures.Procedure2<IASTEnumerationSpecifier.IASTEnumerator, Integer> _function = (
				IASTEnumerationSpecifier.IASTEnumerator literal,
				Integer index) -> {
			EList<Enumerator> _enumerator = type.getEnumerator();
			Enumerator _enumLiteral = this.enumLiteral(literal, type);
			_enumerator.add(_enumLiteral);
		};
		// Enumerators are appended in declaration order: for an enum with A, B, C the type ends
		// with three Enumerator entries in that order, each built or reused through enumLiteral.
		IterableExtensions.forEach(
				((Iterable<IASTEnumerationSpecifier.IASTEnumerator>) Conversions.doWrapArray(declSpecifier.getEnumerators())),
				_function);

		// Attaches the specifier's file location to the model object through an EMF adapter.
		EList<Adapter> _eAdapters = type.eAdapters();
		IASTFileLocation _fileLocation = declSpecifier.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);

		boolean _isVisible = this._cTypeUtils.isVisible(declSpecifier);
		type.setVisible(_isVisible);

		// Every enumeration gets the type system's integer type as a supertype; the cast expects
		// getType to return a PrimitiveType.
		EList<TypeSpecifier> _superTypes = type.getSuperTypes();
		TypeSpecifier _createTypeSpecifier = this._typesFactory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier ts) -> {
			Type _type = this._iTypeSystem.getType("integer");
			ts.setType(((PrimitiveType) _type));
		};
		TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier,
				_function_1);
		_superTypes.add(_doubleArrow);

		// Only enums for which isTypedef is false receive the C enum annotation.
		boolean _isTypedef = this._cTypeUtils.isTypedef(declSpecifier);
		boolean _not = (!_isTypedef);
		if (_not) {
			this._typeBuilder._annotate(type, CTypeAnnotations.C_ENUM_ANNOTATION_TYPE);
		}

		// Registration comes last, so a later lookup by this qualified name is answered by
		// TypeScopeHandler before reaching this handler.
		this.typeScope.put(this._cTypeNaming.qualifiedName(declSpecifier), type);
	}

	/**
	 * Same caching scheme as enumTypeCache, for struct and union specifiers.
	 */
	private final HashMap<ArrayList<?>, ComplexType> compositeTypeCache = CollectionLiterals.newHashMap();

	/**
	 *
	 * @declSpecifier: The struct or union type specifier.
	 **/
	protected ComplexType _createType(final IASTCompositeTypeSpecifier declSpecifier) {
		ArrayList<?> cacheKey = CollectionLiterals.newArrayList(declSpecifier);
		ComplexType _xifexpression = null;
		// As with enumerations, the empty ComplexType is cached before initCompositeType fills it
		// in.
		synchronized (this.compositeTypeCache) {
			boolean _containsKey = this.compositeTypeCache.containsKey(cacheKey);
			if (_containsKey) {
				return this.compositeTypeCache.get(cacheKey);
			}
			ComplexType _createComplexType = this._typesFactory.createComplexType();
			_xifexpression = _createComplexType;
			this.compositeTypeCache.put(cacheKey, _xifexpression);
		}
		final ComplexType result = _xifexpression;
		this.initCompositeType(result, declSpecifier);
		return result;
	}

	private void initCompositeType(final ComplexType type, final IASTCompositeTypeSpecifier declSpecifier) {

		type.setName(this._cTypeNaming.name(declSpecifier));

		// Every composite type is declared a value type, whether struct or union.
		this._typeAnnotations.declareAsValueType(type);

		EList<Adapter> _eAdapters = type.eAdapters();
		IASTFileLocation _fileLocation = declSpecifier.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);

		boolean _isVisible = this._cTypeUtils.isVisible(declSpecifier);
		type.setVisible(_isVisible);

		// The struct annotation needs both isTypedef false and isStruct true; a typedef'd struct
		// gets no annotation here.
		boolean _and = false;
		boolean _isTypedef = this._cTypeUtils.isTypedef(declSpecifier);
		boolean _not = (!_isTypedef);
		if (!_not) {
			_and = false;
		} else {
			boolean _isStruct = this._cTypeUtils.isStruct(declSpecifier);
			_and = _isStruct;
		}
		if (_and) {
			this._typeBuilder._annotate(type, CTypeAnnotations.C_STRUCT_ANNOTATION_TYPE);
		}

		// Checks the name set above against CTypeNaming's built-in names, so this must stay after
		// setName.
		boolean _isBuiltInType = this._cTypeNaming.isBuiltInType(type.getName());
		if (_isBuiltInType) {
			this._typeBuilder._annotate(type, this._typeAnnotations.createBuiltInTypeAnnotationType());
		}

		// Unions take one of two routes: without typedef the type itself gets the union
		// annotation; with typedef it instead gains a supertype, a new ComplexType named
		// C_UNION_ANNOTATION carrying that annotation.
		boolean _isUnion = this._cTypeUtils.isUnion(declSpecifier);
		if (_isUnion) {
			boolean _isTypedef_1 = this._cTypeUtils.isTypedef(declSpecifier);
			boolean _not_1 = (!_isTypedef_1);
			if (_not_1) {
				this._typeBuilder._annotate(type, CTypeAnnotations.C_UNION_ANNOTATION_TYPE);
			} else {
				EList<TypeSpecifier> _superTypes = type.getSuperTypes();
				TypeSpecifier _createTypeSpecifier = this._typesFactory.createTypeSpecifier();
				final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier ts) -> {
					// A fresh marker type is built on each call, so typedef'd unions never share
					// one supertype instance.
					ComplexType _createComplexType = this._typesFactory.createComplexType();
					final Procedures.Procedure1<ComplexType> _function_1 = (ComplexType c) -> {
						c.setName(CTypeAnnotations.C_UNION_ANNOTATION);
						this._typeBuilder._annotate(c, CTypeAnnotations.C_UNION_ANNOTATION_TYPE);
					};
					ComplexType _doubleArrow = ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType,
							_function_1);
					ts.setType(_doubleArrow);
				};
				TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier,
						_function);
				_superTypes.add(_doubleArrow);
			}
		}

		// Registered only after all annotations and supertypes are in place.
		this.typeScope.put(this._cTypeNaming.qualifiedName(declSpecifier), type);
	}

	/**
	 *
	 * Fallback for specifiers that are neither composite nor enumeration types.
	 *
	 **/
	protected ComplexType _createType(final IASTDeclSpecifier declSpecifier) {
		// Null here makes handle return null, so TypeHandler.find moves on to the next handler.
		return null;
	}

	/**
	 * Keyed by the pair of enumerator and owning type, so one enumerator under two different
	 * owning types yields two Enumerator objects.
	 */
	private final HashMap<ArrayList<?>, Enumerator> enumLiteralCache = CollectionLiterals.newHashMap();

	/**
	 *
	 * @owningEnumType: The enum type that defines the enum literal.
	 *
	 **/
	protected Enumerator enumLiteral(final IASTEnumerationSpecifier.IASTEnumerator enumerator,
			final Type owningEnumType) {
		ArrayList<?> cacheKey = CollectionLiterals.newArrayList(enumerator, owningEnumType);
		Enumerator _xifexpression = null;
		synchronized (this.enumLiteralCache) {
			boolean _containsKey = this.enumLiteralCache.containsKey(cacheKey);
			if (_containsKey) {
				return this.enumLiteralCache.get(cacheKey);
			}
			Enumerator _createEnumerator = this._typesFactory.createEnumerator();
			_xifexpression = _createEnumerator;
			// Cached before initEnumLiteral runs, as with the two type caches.
			this.enumLiteralCache.put(cacheKey, _xifexpression);
		}
		final Enumerator result = _xifexpression;
		this.initEnumLiteral(result, enumerator, owningEnumType);
		return result;
	}

	private void initEnumLiteral(final Enumerator literal, final IASTEnumerationSpecifier.IASTEnumerator enumerator,
			final Type owningEnumType) {
		// The literal takes the string form of the enumerator's name; this method sets only the
		// name, the type specifier and the location adapter.
		IASTName _name = enumerator.getName();
		String _string = _name.toString();
		literal.setName(_string);
		TypeSpecifier _createTypeSpecifier = this._typesFactory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier ts) -> {
			// Each literal's type specifier points back to the enumeration that owns it.
			ts.setType(owningEnumType);
		};
		TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier,
				_function);
		literal.setTypeSpecifier(_doubleArrow);
		EList<Adapter> _eAdapters = literal.eAdapters();
		IASTFileLocation _fileLocation = enumerator.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);
	}

	@XbaseGenerated
	protected ComplexType createType(final IASTDeclSpecifier declSpecifier) {
		// Composite is tested before enumeration; any other non-null specifier goes to the
		// null-returning fallback, and only a null specifier reaches the exception.
		if (declSpecifier instanceof IASTCompositeTypeSpecifier) {
			return _createType((IASTCompositeTypeSpecifier) declSpecifier);
		} else if (declSpecifier instanceof IASTEnumerationSpecifier) {
			return _createType((IASTEnumerationSpecifier) declSpecifier);
		} else if (declSpecifier != null) {
			return _createType(declSpecifier);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(declSpecifier).toString());
		}
	}

	@Override
	public void setTypeScope(TypeScope typeScope) {
		this.typeScope = typeScope;
	}

	@Override
	public void setResource(CHeaderResource resource) {
		this.resource = resource;
	}

}
