/*
 * Converts a set of UML types into a types-model package. defineTypes keys a cache by the set's
 * elements, creates an empty package on the first request, then fills it with one EnumerationType
 * per UML Enumeration in the set and a no-namespace annotation. Each enumeration goes through
 * defineType, which has its own per-enumeration cache, records the source element through origin
 * tracing, and copies the enumeration's name and literal names. Each result is stored in its cache
 * before it is filled, so a repeated request with the same key returns the same object instead of
 * building a new one.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.NamespaceAnnotations;
import com.syvilia.sct.uml2.transformation.ITypeTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@Singleton
public class DefaultTypeTransformation implements ITypeTransformation {

	@Extension
	protected TypesFactory tFactory = TypesFactory.eINSTANCE;
	
	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;
	
	@Inject
	@Extension
	protected OriginTracing _originTracing;
	
	@Override
	public com.syvilia.base.types.Package defineTypes(final Set<org.eclipse.uml2.uml.Type> types) {
		// one package per distinct set of source types
		ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(types);
		// The set is copied into an ArrayList that serves as the cache key. List equality follows
		// element order, so the key matches only when the set yields the same elements in the same
		// order.
		synchronized (defineTypesCache) {
			boolean _containsKey = this.defineTypesCache.containsKey(_newArrayList);
			if (_containsKey) {
				return this.defineTypesCache.get(_newArrayList);
			}
			// Only the first caller for a key gets here. The empty package is registered before it
			// is initialized, so initialization runs once per key and happens outside the lock.
			com.syvilia.base.types.Package _createPackage = this.tFactory.createPackage();
			this.defineTypesCache.put(_newArrayList, _createPackage);
		}
		com.syvilia.base.types.Package pkg = this.defineTypesCache.get(_newArrayList);
		this.initDefineTypes(pkg, types);
		return pkg;
	}
	
	/**
	 * Maps each key list of source types to the package built for it. Lookup and insertion
	 * synchronize on this map.
	 */
	private final HashMap<ArrayList<Object>,com.syvilia.base.types.Package> defineTypesCache = CollectionLiterals.<ArrayList<Object>, com.syvilia.base.types.Package>newHashMap();
	
	private void initDefineTypes(final com.syvilia.base.types.Package pkg, final Set<org.eclipse.uml2.uml.Type> types) {
		final Consumer<Enumeration> _function = new Consumer<Enumeration>() {
			@Override
			public void accept(final Enumeration it) {
				EList<Declaration> _member = pkg.getMember();
				EnumerationType _defineType = DefaultTypeTransformation.this.defineType(it);
				_member.add(_defineType);
			}
		};
		// Types in the set that are not enumerations are skipped. Each EnumerationType comes from
		// defineType's cache, so an enumeration that appears in two different sets yields the same
		// instance for both packages.
		Iterables.<Enumeration>filter(types, Enumeration.class).forEach(_function);
		EList<Annotation> _annotations = pkg.getAnnotations();
		Annotation _createAnnotation = this.tFactory.createAnnotation();
		final Procedures.Procedure1<Annotation> _function_1 = new Procedures.Procedure1<Annotation>() {
			@Override
			public void apply(final Annotation it) {
				// The annotation's type is resolved through the type builder from
				// NamespaceAnnotations.NO_NAMESPACE_ANNOTATION. The annotation is attached after
				// all members have been added.
				it.setType(DefaultTypeTransformation.this._typeBuilder._annotationType(NamespaceAnnotations.NO_NAMESPACE_ANNOTATION));
			}
		};
		Annotation _doubleArrow = ObjectExtensions.<Annotation>operator_doubleArrow(_createAnnotation, _function_1);
		_annotations.add(_doubleArrow);
	}
	
	public EnumerationType defineType(final Enumeration type) {
		// Keyed by a one-element list, so lookups match by the enumeration's own equality. Uses
		// the same register-then-initialize order as defineTypes.
		ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(type);
		synchronized (this.defineTypeCache) {
			boolean _containsKey = this.defineTypeCache.containsKey(_newArrayList);
			if (_containsKey) {
				return this.defineTypeCache.get(_newArrayList);
			}
			EnumerationType _createEnumerationType = this.tFactory.createEnumerationType();
			this.defineTypeCache.put(_newArrayList, _createEnumerationType);
		}
		EnumerationType e = this.defineTypeCache.get(_newArrayList);
		this.initDefineType(e, type);
		return e;
	}
	
	private final HashMap<ArrayList<Object>,EnumerationType> defineTypeCache = CollectionLiterals.<ArrayList<Object>, EnumerationType>newHashMap();
	
	private void initDefineType(final EnumerationType e, final Enumeration type) {
		// Links the new EnumerationType to its source enumeration before any content is copied.
		this._originTracing.traceOrigin(e, type);
		String _name = type.getName();
		e.setName(_name);
		EList<EnumerationLiteral> _ownedLiterals = type.getOwnedLiterals();
		final Consumer<EnumerationLiteral> _function = new Consumer<EnumerationLiteral>() {
			@Override
			public void accept(final EnumerationLiteral literal) {
				EList<Enumerator> _enumerator = e.getEnumerator();
				Enumerator _createEnumerator = DefaultTypeTransformation.this.tFactory.createEnumerator();
				final Procedures.Procedure1<Enumerator> _function = new Procedures.Procedure1<Enumerator>() {
					@Override
					public void apply(final Enumerator it) {
						String _name = literal.getName();
						it.setName(_name);
					}
				};
				Enumerator _doubleArrow = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function);
				_enumerator.add(_doubleArrow);
			}
		};
		// Creates one Enumerator per owned literal, added in literal order, and copies only the
		// name. An enumeration with three literals yields three named enumerators, and one with no
		// literals yields an empty enumerator list.
		_ownedLiterals.forEach(_function);
	}
}
