/*
 * Builds, once per key, the enumeration types that generated tracing code uses: one listing the
 * kinds of trace events, and one per complex type listing its traceable events and variables. Each
 * builder caches the new EnumerationType before filling it. It then documents the type, makes it
 * public, adds enumerators, and registers a function that renders it with IEnumCode. As a Guice
 * singleton, the class shares its caches with every injection point in the same injector.
 */
package com.syvilia.sct.generator.core.tracing;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@Singleton
public class TraceEvent {

	public static final String TRACE_EVENT_TYPE_ENUM_NAME = "TraceEventType";
	public static final String TRACE_FEATURE_SUFFIX = "Feature";

	/**
	 * Maps names of trace sources to enumerator names of TraceEventType; only the values are used
	 * here, and EVENT_RAISED appears twice, so the twelve entries give eleven enumerators.
	 */
	public static final Map<String, String> TRACE_EVENT_TYPE_MAP = Map.ofEntries(
						Map.entry("TraceBeginRunCycle", "MACHINE_RTS_START"),
						Map.entry("TraceEndRunCycle", "MACHINE_RTS_STOP"),
						Map.entry("TraceReactionWillFire", "STATE_TRANSITION"),
						Map.entry("traceEnterCode", "MACHINE_ENTER"),
						Map.entry("traceExitCode", "MACHINE_EXIT"),
						Map.entry("TraceStateEntered", "STATE_ENTERED"),
						Map.entry("TraceStateExited", "STATE_EXITED"),
						Map.entry("EventDefinition", "EVENT_RAISED"),
						Map.entry("Event", "EVENT_RAISED"),
						Map.entry("Property", "VARIABLE_SET"),
						Map.entry("ScheduleTimeEvent", "TIME_EVENT_SET"),
						Map.entry("UnscheduleTimeEvent", "TIME_EVENT_UNSET"));

	@Extension
	protected TypesFactory tFactory = TypesFactory.eINSTANCE;

	@Inject @Extension
	protected IEnumCode _iEnumCode;

	@Inject @Extension
	protected SExecExtensions _sExecExtensions;
	
	@Inject @Extension
	protected OriginTracing _originTracing;

	@Inject @Extension
	protected Documentation _documentation;
	
	@Inject @Extension
	protected TypeBuilder _typeBuilder;
	
	@Inject @Extension
	protected GeneratorAssignment _generatorAssignment;
	
	@Inject @Extension
	protected StatechartUtil _statechartUtil;

	/**
	 * Caches keyed by the builder's argument list: an empty list for traceEventType, so it holds
	 * at most one entry, and a one-element list holding the complex type for traceEventFeature.
	 */
	private final HashMap<ArrayList<?>, EnumerationType> _createCache_traceEventType = CollectionLiterals.newHashMap();

	private final HashMap<ArrayList<?>, EnumerationType> _createCache_traceEventFeature = CollectionLiterals.newHashMap();
		
	public EnumerationType traceEventType() {
		// created only once, later calls return the cached instance
		final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList();
		final EnumerationType e;
		// The new instance is stored before it is filled, so a call made during filling gets this
		// same object instead of building a second one.
		synchronized (_createCache_traceEventType) {
			if (_createCache_traceEventType.containsKey(_cacheKey)) {
				return _createCache_traceEventType.get(_cacheKey);
			}
			e = tFactory.createEnumerationType();
			_createCache_traceEventType.put(_cacheKey, e);
		}
		_documentation.documentation(e, "Enumeration of all types of origin tracing.");
		_typeBuilder._public(e);
		e.setName(TRACE_EVENT_TYPE_ENUM_NAME);
		
		final Consumer<String> _function = (String en) -> {
			final Procedures.Procedure1<Enumerator> _function_1 = (Enumerator it) -> {
				it.setName(en);
			};
			e.getEnumerator().add(ObjectExtensions.<Enumerator>operator_doubleArrow(tFactory.createEnumerator(), _function_1));
		};
		// Map.ofEntries has no defined iteration order, so enumerators are not added in the order
		// the entries are written.
		IterableExtensions.<String>toSet(TRACE_EVENT_TYPE_MAP.values()).forEach(_function);
		
		final Functions.Function0<CharSequence> _function_1 = () -> _iEnumCode.enumerationCode(e);
		// The lambda defers rendering to IEnumCode until it is evaluated; by then every enumerator
		// has been added.
		_generatorAssignment.generateDefinitionWith(e, _function_1);
		
		return e;
	}

	public EnumerationType traceEventFeature(final ComplexType ct) {
		// created only once per complex type, later calls return the cached instance
		final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList(ct);
		final EnumerationType e;
		synchronized (_createCache_traceEventFeature) {
			if (_createCache_traceEventFeature.containsKey(_cacheKey)) {
				return _createCache_traceEventFeature.get(_cacheKey);
			}
			e = tFactory.createEnumerationType();
			_createCache_traceEventFeature.put(_cacheKey, e);
		}
		_documentation.documentation(e, "Enumeration of all features of the statechart.");
		_typeBuilder._public(e);
		// For a complex type named Light, the enum is named LightFeature.
		e.setName(ct.getName() + TRACE_FEATURE_SUFFIX);
		// eAllContents walks every element nested at any depth in the type; a declaration passes
		// if its origin source is an EventDefinition, VariableDefinition or Event.
		Iterator<TypedDeclaration> declarations = Iterators.filter(ct.eAllContents(), TypedDeclaration.class);
		Iterator<TypedDeclaration> filteredDeclarations = IteratorExtensions.filter(declarations, d -> _originTracing.originSource(d) instanceof EventDefinition
						|| _originTracing.originSource(d) instanceof VariableDefinition || _originTracing.originSource(d) instanceof Event);
		
		final Procedures.Procedure1<TypedDeclaration> _function_1 = (TypedDeclaration declaration) -> {
			e.getEnumerator().add(ObjectExtensions.operator_doubleArrow(tFactory.createEnumerator(), (Enumerator it) -> {
				it.setName(featureEnumMemberName(declaration));
			}));
		};
		
		IteratorExtensions.forEach(filteredDeclarations, _function_1);
				
		final Functions.Function0<CharSequence> _function_3 = () -> _iEnumCode.enumerationCode(e);
		// Unlike traceEventType, this enum is handed to generateDeclarationWith rather than
		// generateDefinitionWith.
		_generatorAssignment.generateDeclarationWith(e, _function_3);
		return e;
	}
	
	/**
	 * Same rule as tracefeatureEnumMemberName in TraceCodeGenerator: the non-empty parts of the
	 * scope's default interface name and the element name, joined by an underscore and
	 * upper-cased, so Iface and speed become IFACE_SPEED.
	 */
	public String featureEnumMemberName(final NamedElement it) {
		final String defaultInterfaceName = _sExecExtensions.defaultInterfaceName(_sExecExtensions.scope(it));
		final String name = it.getName();
		final Functions.Function1<String, Boolean> _function = (String s) -> !StringExtensions.isNullOrEmpty(s);
		return IterableExtensions.join(IterableExtensions.filter(Collections.unmodifiableList(CollectionLiterals.newArrayList(defaultInterfaceName, name)), _function), "_")
				.toUpperCase();
	}
	
}
