/*
 * Builds a types model for a statechart: a package chain taken from the statechart namespace holds
 * a state enumeration and a complex type that stands for the statechart. Each create method keeps
 * a per-argument cache and registers the new object before filling it, so repeated or nested calls
 * for the same argument get one shared instance. The lookup methods statechartType and
 * stateEnumType only read these caches, and they return null until the matching create method has
 * run. Marker annotations tag the produced types so the predicate methods can recognise them
 * later, and origin tracing links generated elements back to their statechart sources.
 */
package com.syvilia.sct.types.resource;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.DeprecatedAnnotations;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.naming.IdentifierConverter;
import com.syvilia.sct.model.sgraph.naming.SGraphShortNameProvider;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.SubmachineReferenceExpression;
import com.syvilia.sct.types.lib.StatechartLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class Statechart2TypeTransformation {

	/**
	 * EMF factory used for every new package, type, property, operation, parameter, enumerator and
	 * type specifier built below.
	 */
	@Extension
	private TypesFactory factory = TypesFactory.eINSTANCE;

	/**
	 * Annotation name put on each nested interface type; isNamedIface and isInNamedIface look for
	 * an annotation whose type has this name.
	 */
	public static String NAMED_IFACE_CLASS = "__named_iface_class__";
	/**
	 * Marks the complex type built for a statechart, which isStatechartType and
	 * getContainingStatechartType rely on.
	 */
	public static final String STATECHART_TYPE_ANNOTATION = "__statechart_type__";
	/**
	 * Marks the state enumeration, which isStatechartStateEnum tests for.
	 */
	public static final String STATECHART_STATE_ENUM_ANNOTATION = "__statechart_state_enum__";
	/**
	 * Tested by isChildStatechart on declarations; nothing in this class applies it.
	 */
	public static final String CHILD_STATECHART_ANNOTATION = "__child_statechart__";

	/**
	 * Resolves the built-in boolean type used as the return type of isStateActive.
	 */
	@Inject
	@Extension
	private ITypeSystem ts;
	
	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;

	@Inject
	@Extension
	protected ExpressionExtensions _expressionExtensions;

	@Inject
	@Extension
	protected DeprecatedAnnotations _deprecatedAnnotations;

	@Inject
	@Extension
	private OriginTracing _originTracing;

	/**
	 * Decides whether the statechart uses sub machines and lists the sub machine references
	 * embedded in a state.
	 */
	@Inject
	@Extension
	private SubMachine _subMachine;

	@Inject
	@Extension
	private SGraphShortNameProvider _sGraphShortNameProvider;

	@Inject
	@Extension
	private StatechartAnnotations _statechartAnnotations;

	/**
	 * Supplies the two base types a statechart type can extend: cycle-based or event-driven.
	 */
	@Inject
	private StatechartLibrary lib;

	/**
	 * Only reads the cache and never creates anything, so it returns null if createTypeDescription
	 * has not yet run for sc. The unmodifiable list finds the stored ArrayList key because list
	 * equality compares elements.
	 */
	public com.syvilia.base.types.Package typeDescription(final Statechart sc) {
		return _createCache_createTypeDescription.get(Collections.<Statechart>unmodifiableList(CollectionLiterals.<Statechart>newArrayList(sc)));
	}

	/**
	 * Keyed by a one-element list holding the statechart; entries are never removed, so each
	 * result lives as long as this transformation object.
	 */
	private final HashMap<ArrayList<?>, com.syvilia.base.types.Package> _createCache_createTypeDescription = CollectionLiterals.<ArrayList<?>, com.syvilia.base.types.Package>newHashMap();

	/**
	 * The first call for a statechart creates an empty package, caches it and then fills it; any
	 * later call returns the cached package at once without filling it again.
	 */
	public com.syvilia.base.types.Package createTypeDescription(final Statechart sc) {
		ArrayList<?> _cacheKey = CollectionLiterals.<Object>newArrayList(sc);
		Object _cacheValue;
		// The package is cached before it is filled, so a call for the same statechart made during
		// filling gets this same object, which may still be partly built.
		synchronized (_createCache_createTypeDescription) {
			if (_createCache_createTypeDescription.containsKey(_cacheKey)) {
				return _createCache_createTypeDescription.get(_cacheKey);
			}
			com.syvilia.base.types.Package _pack = this.factory.createPackage();
			_cacheValue = _pack;
			_createCache_createTypeDescription.put(_cacheKey, (com.syvilia.base.types.Package) _cacheValue);
		}
		com.syvilia.base.types.Package _result = (com.syvilia.base.types.Package)_cacheValue;
		// Filling runs outside the lock and only on the call that created the package.
		_init_createTypeDescription(_result, sc);
		return((com.syvilia.base.types.Package) _result);
	}
	
	private void _init_createTypeDescription(com.syvilia.base.types.Package _result,final Statechart sc) {
		final Procedure1<com.syvilia.base.types.Package> _function = (com.syvilia.base.types.Package rootPackage) -> {
			// A namespace of "a.b.c" names the root package "a", nests "b" inside it and "c"
			// inside "b", and puts both declarations into "c".
			final boolean nullOrEmpty = StringExtensions.isNullOrEmpty(sc.getNamespace());
			boolean _not = (!nullOrEmpty);
			if (_not) {
				final String[] segments = sc.getNamespace().split("\\.");
				rootPackage.setName(IterableExtensions.<String>head(((Iterable<String>)Conversions.doWrapArray(segments))));
				com.syvilia.base.types.Package lastExisting = rootPackage;
				Iterable<String> _tail = IterableExtensions.tail(((Iterable<String>)Conversions.doWrapArray(segments)));
				// Each tail segment becomes a child of the package made in the step before, so
				// lastExisting always points at the innermost package.
				for (final String siName : _tail) {
					{
						com.syvilia.base.types.Package _pack = this.factory.createPackage();
						final com.syvilia.base.types.Package current = _pack;
						current.setName(siName);
						EList<Declaration> _member = lastExisting.getMember();
						_member.add(current);
						lastExisting = current;
					}
				}
				EList<Declaration> _member_1 = lastExisting.getMember();
				// The enumeration must be created before the statechart type, because
				// isStateActive gets its parameter type from the stateEnumType cache, which is
				// only filled here.
				final EnumerationType stateEnumType = this.createStateEnumType(sc);
				_member_1.add(stateEnumType);
				EList<Declaration> _member_2 = lastExisting.getMember();
				final ComplexType statechartType = this.createStatechartType(sc);
				_member_2.add(statechartType);
			} else {
				// With a null or empty namespace the root package takes that value as its name and
				// holds the two declarations directly.
				rootPackage.setName(sc.getNamespace());
				EList<Declaration> _member_3 = rootPackage.getMember();
				final EnumerationType stateEnumType_1 = this.createStateEnumType(sc);
				_member_3.add(stateEnumType_1);
				EList<Declaration> _member_4 = rootPackage.getMember();
				final ComplexType statechartType_1 = this.createStatechartType(sc);
				_member_4.add(statechartType_1);
			}
		};
		ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(
			_result, _function);
	}
	
	/**
	 * Copier(false) copies without resolving proxies. copyReferences then redirects references
	 * between copied objects to their copies, and the origin trace links the copy back to the
	 * source declaration.
	 */
	protected <T extends EObject> T copyWithoutResolvingProxies(final T eObject) {
		final EcoreUtil.Copier copier = new EcoreUtil.Copier(false);
		final EObject result = copier.copy(eObject);
		copier.copyReferences();
		this._originTracing.traceOrigin(result, eObject);
		return ((T) result);
	}

	/**
	 * Reads the cache only; it is null until createStatechartType has run for this statechart.
	 */
	public ComplexType statechartType(final Statechart it) {
		return _createCache_createStatechartType.get(Collections.<Statechart>unmodifiableList(CollectionLiterals.<Statechart>newArrayList(it)));
	}

	private final HashMap<ArrayList<?>, ComplexType> _createCache_createStatechartType = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();

	/**
	 * Same create-once caching as createTypeDescription: the type is cached before it is filled,
	 * and only the first call fills it.
	 */
	protected ComplexType createStatechartType(final Statechart sc) {
		ArrayList<?> _cacheKey = CollectionLiterals.<Object>newArrayList(sc);
		Object _cacheValue;
		synchronized (_createCache_createStatechartType) {
			if (_createCache_createStatechartType.containsKey(_cacheKey)) {
				return _createCache_createStatechartType.get(_cacheKey);
			}
			ComplexType _complexType = this.factory.createComplexType();
			_cacheValue = _complexType;
			_createCache_createStatechartType.put(_cacheKey, (ComplexType) _cacheValue);
		}
		ComplexType _result = (ComplexType)_cacheValue;
		_init_createStatechartType(_result, sc);
		return((ComplexType) _result);
	}
	
	/**
	 * Fills the statechart type in a fixed order: marker annotation and name, one base type, sub
	 * machine adaptation, members for named interfaces, then copied members of unnamed interfaces,
	 * and last the isStateActive operation.
	 */
	private void _init_createStatechartType(ComplexType _result,final Statechart sc) {
		final Procedure1<ComplexType> _function = (ComplexType scType) -> {
			this._typeBuilder._annotate(scType, STATECHART_TYPE_ANNOTATION);
			scType.setName(sc.getName());
			EList<TypeSpecifier> _superTypes = scType.getSuperTypes();
			TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
			final Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it) -> {
				ComplexType typeValue = null;
				// Exactly one base type is added: the library's cycle-based type when the
				// statechart is annotated as cycle-based, otherwise the event-driven type.
				final boolean isCycleBased = this._statechartAnnotations.isCycleBased(sc);
				if (isCycleBased) {
					typeValue = this.lib.getCycleBased();
				} else {
					typeValue = this.lib.getEventDriven();
				}
				it.setType(typeValue);
			};
			TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_1);
			_superTypes.add(_doubleArrow);
			final boolean _appliesSubMachine = this._subMachine.appliesSubMachine(sc);
			if (_appliesSubMachine) {
				// Runs after the base type is set and before any interface member is added.
				this._subMachine.adaptSubMachineInterface(scType);
			}
			// Each named interface yields a nested static type and a property with the interface's
			// name whose type is that nested type. createInterfaceType is cached per interface, so
			// the call inside the property returns the same type added as a feature just before.
			final Consumer<InterfaceScope> _function_2 = (InterfaceScope iface) -> {
				EList<Declaration> _features = scType.getFeatures();
				ComplexType _createInterfaceType = this.createInterfaceType(iface);
				_features.add(_createInterfaceType);
				EList<Declaration> _features_1 = scType.getFeatures();
				Property _createProperty = this.factory.createProperty();
				final Procedure1<Property> _function_3 = (Property fp) -> {
					this._originTracing.traceOrigin(fp, iface);
					fp.setName(iface.getName());
					TypeSpecifier _createTypeSpecifier_1 = this.factory.createTypeSpecifier();
					final Procedure1<TypeSpecifier> _function_4 = (TypeSpecifier it) -> {
						it.setType(this.createInterfaceType(iface));
					};
					TypeSpecifier _doubleArrow_1 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_1, _function_4);
					fp.setTypeSpecifier(_doubleArrow_1);
				};
				Property _doubleArrow_1 = ObjectExtensions.<Property>operator_doubleArrow(_createProperty, _function_3);
				_features_1.add(_doubleArrow_1);
			};
		
			// Keeps interfaces whose name is neither null nor empty.
			final Functions.Function1<InterfaceScope, Boolean> _function_3 = (InterfaceScope it) -> {
				final boolean nullOrEmpty = StringExtensions.isNullOrEmpty(it.getName());
				return (!nullOrEmpty);
			};
			IterableExtensions.<InterfaceScope>filter(Iterables.<InterfaceScope>filter(sc.getScopes(), InterfaceScope.class), _function_3).forEach(_function_2);
			
			// Unnamed interfaces get no nested type; copies of their declarations go straight onto
			// the statechart type.
			final Consumer<InterfaceScope> _function_4 = (InterfaceScope iface) -> {
				final Consumer<Declaration> _function_5 = (Declaration decl) -> {
					EList<Declaration> _features = scType.getFeatures();
					Declaration _copyWithoutResolvingProxies = this.copyWithoutResolvingProxies(decl);
					_features.add(_copyWithoutResolvingProxies);
				};
				iface.getDeclarations().forEach(_function_5);
			};
			// Only a null name counts as unnamed here, so an interface named with the empty string
			// passes neither filter and adds nothing.
			final Functions.Function1<InterfaceScope, Boolean> _function_5 = (InterfaceScope it) -> {
				String _name = it.getName();
				return (_name == null);
			};
			IterableExtensions.<InterfaceScope>filter(Iterables.<InterfaceScope>filter(sc.getScopes(), InterfaceScope.class), _function_5).forEach(_function_4);
			EList<Declaration> _features_2 = scType.getFeatures();
			Operation _createOperation = this.factory.createOperation();
			// Adds isStateActive(state) returning boolean, where state has the statechart's state
			// enumeration type.
			final Procedure1<Operation> _function_6 = (Operation it) -> {
				it.setName("isStateActive");
				EList<Parameter> _parameters = it.getParameters();
				Parameter _createParameter = this.factory.createParameter();
				final Procedure1<Parameter> _function_7 = (Parameter it_1) -> {
					it_1.setName("state");
					TypeSpecifier _createTypeSpecifier_1 = this.factory.createTypeSpecifier();
					final Procedure1<TypeSpecifier> _function_8 = (TypeSpecifier it_2) -> {
						// Reads the cached enumeration, which is non-null only because
						// createTypeDescription built it before this type.
						it_2.setType(this.stateEnumType(sc));
					};
					TypeSpecifier _doubleArrow_3 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_1, _function_8);
					it_1.setTypeSpecifier(_doubleArrow_3);
				};
				Parameter _doubleArrow_1 = ObjectExtensions.<Parameter>operator_doubleArrow(_createParameter, _function_7);
				_parameters.add(_doubleArrow_1);
				TypeSpecifier _createTypeSpecifier_1 = this.factory.createTypeSpecifier();
				final Procedure1<TypeSpecifier> _function_8 = (TypeSpecifier it_2) -> {
					it_2.setType(this.ts.getType("boolean"));
				};
				TypeSpecifier _doubleArrow_2 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_1, _function_8);
				it.setTypeSpecifier(_doubleArrow_2);
			};
			Operation _doubleArrow_1 = ObjectExtensions.<Operation>operator_doubleArrow(_createOperation, _function_6);
			_features_2.add(_doubleArrow_1);
			// The type is traced to the statechart after all features are in place.
			this._originTracing.traceOrigin(scType, sc);
		};
		ObjectExtensions.<ComplexType>operator_doubleArrow(
			_result, _function);
	}

	/**
	 * Returns the state enum type of a statechart.
	 * The enum contains NoState and each state of the
	 * statechart. Names of states are fully qualified
	 * relative to the statechart, so states of composite
	 * states are prefixed with the names of the parent states.
	 * Each embedded sub machine adds a further enumerator.
	 * 
	 * Short names (without parent names) are added as
	 * deprecated enumerators as long as no enumerator
	 * with that name exists yet.
	 */
	public EnumerationType stateEnumType(final Statechart it) {
		// Cache lookup only; it returns null before createStateEnumType has run for the
		// statechart.
		return _createCache_createStateEnumType.get(Collections.<Statechart>unmodifiableList(CollectionLiterals.<Statechart>newArrayList(it)));
	}

	private final HashMap<ArrayList<?>, EnumerationType> _createCache_createStateEnumType = CollectionLiterals.<ArrayList<?>, EnumerationType>newHashMap();

	/**
	 * Create-once caching as in the other create methods; only the first call for a statechart
	 * fills the enumeration.
	 */
	protected EnumerationType createStateEnumType(final Statechart sc) {
		ArrayList<?> _cacheKey = CollectionLiterals.<Object>newArrayList(sc);
		Object _cacheValue;
		synchronized (_createCache_createStateEnumType) {
			if (_createCache_createStateEnumType.containsKey(_cacheKey)) {
				return _createCache_createStateEnumType.get(_cacheKey);
			}
			EnumerationType _enumerationType = this.factory.createEnumerationType();
			_cacheValue = _enumerationType;
			_createCache_createStateEnumType.put(_cacheKey, (EnumerationType) _cacheValue);
		}
		EnumerationType _result = (EnumerationType)_cacheValue;
		_init_createStateEnumType(_result, sc);
		return((EnumerationType) _result);
	}
	
	/**
	 * For a statechart named "Light" the enumeration is named "LightStates", and its first
	 * enumerator is always the no-state name.
	 */
	private void _init_createStateEnumType(EnumerationType _result,final Statechart sc) {
		final Procedure1<EnumerationType> _function = (EnumerationType it) -> {
			StringConcatenation _builder = new StringConcatenation();
			String _name = sc.getName();
			_builder.append(_name);
			_builder.append("States");
			it.setName(_builder.toString());
			this._typeBuilder._annotate(it, STATECHART_STATE_ENUM_ANNOTATION);
			EList<Enumerator> _enumerator = it.getEnumerator();
			Enumerator _createEnumerator = this.factory.createEnumerator();
			final Procedure1<Enumerator> _function_1 = (Enumerator it_1) -> {
				it_1.setName(this.noStateName());
			};
			Enumerator _doubleArrow = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function_1);
			_enumerator.add(_doubleArrow);
			final Procedure1<RegularState> _function_2 = (RegularState state) -> {
				// Removes everything up to and including the last "<statechart name>." in the
				// qualified name, then turns the remaining dots into underscores; for the name
				// "Light.r.A.r2.B" this gives "r_A_r2_B". The statechart name goes into the
				// pattern unchanged.
				final String fqname = this._sGraphShortNameProvider.getFullyQualifiedName(state).toString().replaceAll((".*" + sc.getName()) + "\\.", "").replaceAll("\\.", "_");
				EList<Enumerator> _enumerator_1 = it.getEnumerator();
				Enumerator _createEnumerator_1 = this.factory.createEnumerator();
				final Procedure1<Enumerator> _function_3 = (Enumerator it_1) -> {
					it_1.setName(fqname);
					this._originTracing.traceOrigin(it_1, state);
				};
				Enumerator _doubleArrow_1 = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator_1, _function_3);
				_enumerator_1.add(_doubleArrow_1);
				// Each embedded sub machine whose reference resolves to a Property adds "<full
				// state name>_<property identifier>", traced to the reference expression;
				// references resolving to anything else add nothing.
				if ((state instanceof State)) {
					Iterable<SubmachineReferenceExpression> _embeddedSubMachines = this._subMachine.embeddedSubMachines(((State)state));
					for (final SubmachineReferenceExpression sub : _embeddedSubMachines) {
						EObject _featureOrReference = this._expressionExtensions.featureOrReference(sub.getSubmachine());
						EObject _identity = _featureOrReference;
						if ((_identity instanceof Property)) {
							EList<Enumerator> _enumerator_2 = it.getEnumerator();
							Enumerator _createEnumerator_2 = this.factory.createEnumerator();
							final Procedure1<Enumerator> _function_4 = (Enumerator it_1) -> {
								StringConcatenation _builder_1 = new StringConcatenation();
								_builder_1.append(fqname);
								_builder_1.append("_");
								String _identifier = IdentifierConverter.toIdentifier(((Property) _identity).getName());
								_builder_1.append(_identifier);
								it_1.setName(_builder_1.toString());
								this._originTracing.traceOrigin(it_1, sub);
							};
							Enumerator _doubleArrow_2 = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator_2, _function_4);
							_enumerator_2.add(_doubleArrow_2);
						}
					}
				}
			};
			
			// Accepts every regular state; the filter does not narrow the traversal.
			final Functions.Function1<RegularState, Boolean> _function_3 = (RegularState state) -> {
				return true;
			};
			// The first pass over all contained regular states adds every full name. It must
			// finish before the short-name pass so that pass can see every full name already
			// present.
			IteratorExtensions.<RegularState>forEach(IteratorExtensions.<RegularState>filter(Iterators.<RegularState>filter(sc.eAllContents(), RegularState.class), _function_3), _function_2);
			
			// Second pass: a named state gets a deprecated enumerator with its
			// identifier-converted short name, but only if no enumerator of that name exists yet.
			// When two states share a short name, only the first gets the alias; a state whose
			// full name already equals its short name gets none.
			final Procedure1<RegularState> _function_5 = (RegularState state) -> {
				boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(state.getName());
				boolean _not = (!_isNullOrEmpty);
				if (_not) {
					String _identifier = IdentifierConverter.toIdentifier(state.getName());
					final String shortStateEnumeratorName = _identifier;
					boolean _exists = IterableExtensions.<Enumerator>exists(it.getEnumerator(), (Enumerator e) -> {
						return e.getName().equals(shortStateEnumeratorName);
					});
					boolean _not_1 = (!_exists);
					if (_not_1) {
						// Finds the state's full-name enumerator by origin; every regular state
						// was traced in the first pass, so the deprecation message can name it, as
						// in "Use 'r_A' instead.".
						final Enumerator intendedEnumerator = IterableExtensions.<Enumerator>findFirst(it.getEnumerator(), (Enumerator e) -> {
							Object _origin = this._originTracing.origin(e);
							return (_origin == state);
						});
						EList<Enumerator> _enumerator_1 = it.getEnumerator();
						Enumerator _createEnumerator_1 = this.factory.createEnumerator();
						final Procedure1<Enumerator> _function_4 = (Enumerator it_1) -> {
							it_1.setName(shortStateEnumeratorName);
							String _name_1 = intendedEnumerator.getName();
							String _plus = ("Use \'" + _name_1);
							this._typeBuilder._annotate(it_1, DeprecatedAnnotations.DEPRECATED_ANNOTATION, this._expressionBuilder._string((_plus + "\' instead.")));
							this._originTracing.traceOrigin(it_1, state);
						};
						Enumerator _doubleArrow_1 = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator_1, _function_4);
						_enumerator_1.add(_doubleArrow_1);
					}
				}
			};
			IteratorExtensions.<RegularState>forEach(IteratorExtensions.<RegularState>filter(Iterators.<RegularState>filter(sc.eAllContents(), RegularState.class), _function_3), _function_5);
			// The enumeration is traced to the statechart after all enumerators have been added.
			this._originTracing.traceOrigin(it, sc);
		};
		ObjectExtensions.<EnumerationType>operator_doubleArrow(
			_result, _function);
	}

	/**
	 * Name of the first enumerator in every state enumeration, standing for the state where no
	 * state is active.
	 */
	public String noStateName() {
		return "__NoState__";
	}

	/**
	 * Keyed by a one-element list holding the interface scope; there is no public lookup for this
	 * cache.
	 */
	private final HashMap<ArrayList<?>, ComplexType> _createCache_createInterfaceType = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();

	/**
	 * The first call for an interface creates, caches and fills the type; later calls, such as the
	 * one made when typing the interface property, return the same instance.
	 */
	protected ComplexType createInterfaceType(final InterfaceScope iface) {
		ArrayList<?> _cacheKey = CollectionLiterals.<Object>newArrayList(iface);
		Object _cacheValue;
		synchronized (_createCache_createInterfaceType) {
			if (_createCache_createInterfaceType.containsKey(_cacheKey)) {
				return _createCache_createInterfaceType.get(_cacheKey);
			}
			ComplexType _complexType = this.factory.createComplexType();
			_cacheValue = _complexType;
			_createCache_createInterfaceType.put(_cacheKey, (ComplexType) _cacheValue);
		}
		ComplexType _result = (ComplexType)_cacheValue;
		_init_createInterfaceType(_result, iface);
		return((ComplexType) _result);
	}
	
	/**
	 * An interface named "sensor" yields a static type "sensorType", marked as a named interface,
	 * traced to the scope, and holding copies of each interface declaration.
	 */
	private void _init_createInterfaceType(ComplexType it,final InterfaceScope iface) {
		final Procedure1<ComplexType> _function = (ComplexType itType) -> {
			this._typeBuilder._annotate(itType, NAMED_IFACE_CLASS);
			this._originTracing.traceOrigin(itType, iface);
			String _name = iface.getName();
			String _plus = (_name + "Type");
			itType.setName(_plus);
			itType.setStatic(true);
			final Consumer<Declaration> _function_1 = (Declaration decl) -> {
				EList<Declaration> _features = itType.getFeatures();
				Declaration _copyWithoutResolvingProxies = this.copyWithoutResolvingProxies(decl);
				_features.add(_copyWithoutResolvingProxies);
			};
			iface.getDeclarations().forEach(_function_1);
		};
		ObjectExtensions.<ComplexType>operator_doubleArrow(
			it, _function);
	}

	/**
	 * True when any annotation's type name equals the named-interface marker.
	 */
	protected boolean _isNamedIface(final AnnotatableElement it) {
		boolean _xifexpression = false;
		boolean _exists = IterableExtensions.<Annotation>exists(it.getAnnotations(), (Annotation annotation) -> {
			String _name = annotation.getType().getName();
			return NAMED_IFACE_CLASS.equals(_name);
		});
		if (_exists) {
			_xifexpression = true;
		} else {
			_xifexpression = false;
		}
		return _xifexpression;
	}

	/**
	 * Objects that cannot carry annotations are never named interfaces.
	 */
	protected boolean _isNamedIface(final EObject it) {
		return false;
	}

	/**
	 * Checks whether the container of an EObject is annotated as named interface type.
	 */
	public boolean isInNamedIface(final EObject it) {
		// Null input, a missing container, or a container that cannot carry annotations all give
		// false.
		boolean _xifexpression = false;
		if (((((it != null) && (it.eContainer() != null)) && (it.eContainer() instanceof AnnotatableElement)) && 
			IterableExtensions.<Annotation>exists(((AnnotatableElement) it.eContainer()).getAnnotations(), 
				(Annotation annotation) -> {
					String _name = annotation.getType().getName();
					return NAMED_IFACE_CLASS.equals(_name);
			}))) {
			_xifexpression = true;
		} else {
			_xifexpression = false;
		}
		return _xifexpression;
	}

	/**
	 * The null case of isNamedIface ends here and gives false.
	 */
	protected boolean _isNamedIface(final Void it) {
		return false;
	}

	/**
	 * Retrieves the member of the containing complex type whose type
	 * is the given type.
	 */
	public TypedDeclaration getPropertyForType(final ComplexType type) {
		// The type's container must be a ComplexType, such as the statechart type holding an
		// interface type: any other container makes the cast throw, and no container fails on
		// getFeatures. The first typed member whose type is this very instance is returned, or
		// null when none matches.
		final EObject container = type.eContainer();
		EList<Declaration> _features = ((ComplexType) container).getFeatures();
		return IterableExtensions.<TypedDeclaration>head(
			IterableExtensions.<TypedDeclaration>filter(Iterables.<TypedDeclaration>filter(_features, TypedDeclaration.class), 
				(TypedDeclaration f) -> {
					Type _type = f.getType();
					return (_type == type);
			}));
	}

	/**
	 * Null or unmarked types give false; only the statechart marker annotation counts.
	 */
	protected boolean _isStatechartType(final Type it) {
		if (it == null) {
			return false;
		}
		Annotation statechartType = it.getAnnotationOfType(STATECHART_TYPE_ANNOTATION);
		if (statechartType != null) {
			return true;
		}
		return false;
	}

	/**
	 * Return the innermost statechart type containing the given element.
	 */
	public ComplexType getContainingStatechartType(final EObject it) {
		// Null gives null, and a Statechart maps to its cached type. Otherwise the nearest
		// enclosing ComplexType is used if it carries the statechart marker; if not, the search
		// starts again from the parent, so it moves outward until it finds a marked type, reaches
		// a Statechart, or runs out of containers and returns null.
		ComplexType resultType = null;
		if ((it == null)) {
			return null;
		} else if ((it instanceof Statechart)) {
			return this.statechartType((Statechart) it);
		} else {
			ComplexType foundContainer = EcoreUtil2.<ComplexType>getContainerOfType(it, ComplexType.class);
			ComplexType result = null;
			if (((foundContainer != null) && this.isStatechartType(foundContainer))) {
				result = foundContainer;
			} else {
				result = this.getContainingStatechartType(it.eContainer());
			}
			resultType = result;
		}
		return resultType;
	}

	/**
	 * Non-type objects are never statechart types.
	 */
	protected boolean _isStatechartType(final EObject it) {
		return false;
	}

	protected boolean _isStatechartType(final Void it) {
		return false;
	}

	/**
	 * True only when the declaration carries the child statechart annotation.
	 */
	protected boolean _isChildStatechart(final Declaration it) {
		Annotation statechartType = it.getAnnotationOfType(CHILD_STATECHART_ANNOTATION);
		if (statechartType != null) {
			return true;
		}
		return false;
	}

	protected boolean _isChildStatechart(final EObject it) {
		return false;
	}

	/**
	 * Only enumerations carrying the state-enum marker count; null gives false.
	 */
	protected boolean _isStatechartStateEnum(final EnumerationType it) {
		if (it == null) {
			return false;
		}
		Annotation stateEnum = it.getAnnotationOfType(STATECHART_STATE_ENUM_ANNOTATION);
		if (stateEnum != null) {
			return true;
		}
		return false;
	}

	protected boolean _isStatechartStateEnum(final EObject it) {
		return false;
	}

	protected boolean _isStatechartStateEnum(final Void it) {
		return false;
	}

	@XbaseGenerated
	public boolean isNamedIface(final EObject it) {
		// The annotatable branch must be tested first; any other non-null object goes to the
		// fallback, and null goes to the Void overload, which returns false.
		if (it instanceof AnnotatableElement) {
			return _isNamedIface((AnnotatableElement)it);
		} else if (it != null) {
			return _isNamedIface(it);
		} else {
			return _isNamedIface((Void)null);
		}
	}

	@XbaseGenerated
	public boolean isStatechartType(final EObject it) {
		// Types are checked for the statechart marker, other objects give false, and null gives
		// false.
		if (it instanceof Type) {
			return _isStatechartType((Type)it);
		} else if (it != null) {
			return _isStatechartType(it);
		} else {
			return _isStatechartType((Void)null);
		}
	}

	@XbaseGenerated
	public boolean isChildStatechart(final EObject it) {
		// Unlike the other dispatch methods, a null argument here throws IllegalArgumentException
		// instead of returning false.
		if (it instanceof Declaration) {
			return _isChildStatechart((Declaration)it);
		} else if (it != null) {
			return _isChildStatechart(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}

	@XbaseGenerated
	public boolean isStatechartStateEnum(final EObject it) {
		// Enumerations are checked for the state-enum marker; other objects and null give false.
		if (it instanceof EnumerationType) {
			return _isStatechartStateEnum((EnumerationType)it);
		} else if (it != null) {
			return _isStatechartStateEnum(it);
		} else {
			return _isStatechartStateEnum((Void)null);
		}
	}
}
