/*
 * Builds the enumeration of events for a C++ state machine class and finds its entries again
 * later. defineEventEnum creates an enumeration named by EVENT_ENUM_NAME. It fills the enum with a
 * NO_EVENT entry, then one entry per queued event, then one per property whose type applies a sub
 * machine. It then adds the enum to the state machine class features and registers deferred code
 * generation for it. eventEnum, noEventEnumerator and enumerator find the enum and its entries
 * only by name, so they work only after defineEventEnum has run on the same flow. enumeratorName
 * is the one naming rule that both the building and the lookups depend on.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.cpp11.codepattern.EnumClassCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.util.SgraphExtensions;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@Singleton
public class EventEnum {
	/**
	 * Taken from the shared EMF factory instance rather than injected; it creates the enumeration
	 * and its enumerators.
	 */
	@Extension
	protected  TypesFactory tFactory = TypesFactory.eINSTANCE;
	/**
	 * Name of the entry created before all event entries; both noEventEnumerator variants match on
	 * it.
	 */
	public static final String NO_EVENT = "NO_EVENT";
	/**
	 * eventEnum recognises the enum among the class features only by this name, so renaming it
	 * breaks every lookup here.
	 */
	public static final String EVENT_ENUM_NAME = "Event";
	@Inject @Extension
	protected TypeBuilder _typeBuilder;
	@Inject @Extension
	protected INamingService _iNamingService;
	@Inject @Extension 
	protected Naming _naming;
	@Inject @Extension
	protected SExecExtensions _sExecExtensions;
	@Inject @Extension
	protected SgraphExtensions _sgraphExtensions;
	@Inject @Extension
	protected StatemachineClass _statemachineClass;
	@Inject @Extension
	protected Documentation _documentation;
	@Inject @Extension
	protected EventQueue _eventQueue;
	@Inject @Extension
	protected GeneratorAssignment _generatorAssignment;
	@Inject @Extension
	protected EnumClassCode _enumClassCode;
	@Inject @Extension
	protected OriginTracing _originTracing;
	@Inject @Extension
	protected SubMachine _subMachine;
	
	/**
	 * Returns whatever generateDeclarationWith gives back, cast to EnumerationType, after the enum
	 * has been fully populated and attached.
	 */
	public EnumerationType defineEventEnum(final ExecutionFlow flow) {
		final EnumerationType e = ObjectExtensions.<EnumerationType>operator_doubleArrow(tFactory.createEnumerationType(), (EnumerationType it) -> {
			this._documentation.documentation(it, "Enumeration of all events which are consumed.");
			this._typeBuilder._public(it);
			it.setName(EVENT_ENUM_NAME);
			final EnumerationType it_1;
				it_1 = it;
				// NO_EVENT is added before any event entry, so it always comes first in the
				// enumerator list.
				it_1.getEnumerator().add(ObjectExtensions.<Enumerator>operator_doubleArrow(this.tFactory.createEnumerator(), (Enumerator noEvent) -> {
					noEvent.setName(NO_EVENT);
				}));
			// One entry per queued event, in the order getQueuedEvents yields them; time events
			// get the "_te" naming through the enumeratorName dispatch.
			this._eventQueue.getQueuedEvents(flow).forEach((Event ev) ->
				it_1.getEnumerator().add(ObjectExtensions.<Enumerator>operator_doubleArrow(this.tFactory.createEnumerator(), (Enumerator enumerator) -> enumerator.setName(enumeratorName(ev)))));
			// Scans every object contained in the flow and adds an entry for each Property whose
			// type applies a sub machine; these names carry the "Event" suffix from the Property
			// overload of enumeratorName.
			IteratorExtensions.<Property>forEach(
				IteratorExtensions.<Property>filter(
					Iterators.<Property>filter(flow.eAllContents(), Property.class),
					(Property property) -> this._subMachine.appliesSubMachine(property.getType())),
				(Property ev) ->
					it_1.getEnumerator().add(ObjectExtensions.<Enumerator>operator_doubleArrow(this.tFactory.createEnumerator(), (Enumerator enumerator) -> enumerator.setName(enumeratorName(ev)))));
			// Attaching the enum to the state machine class features is what lets eventEnum and
			// the instance-class code find it by name later.
			this._statemachineClass.stateMachineClass(flow).getFeatures().add(it);
		});
		EnumerationType _xblockexpression = null;
		// The code text is produced lazily by enumClassCode from e, and by then all of e's
		// enumerators have already been added above.
		Functions.Function0<CharSequence> _function = () -> {
			return this._enumClassCode.enumerationCode(e);
		};
		_xblockexpression = (EnumerationType) this._generatorAssignment.generateDeclarationWith(e, _function);
		return _xblockexpression;
	}
	
	/**
	 * head returns null when no enumeration feature is named EVENT_ENUM_NAME, for example before
	 * defineEventEnum has run for this flow.
	 */
	public EnumerationType eventEnum(EventEnum this, final ExecutionFlow it) {
		final Functions.Function1<EnumerationType, Boolean> _function = (EnumerationType enumType) -> {
			String _name = enumType.getName();
			return Boolean.valueOf(Objects.equals(_name, EventEnum.EVENT_ENUM_NAME));
		};
		return IterableExtensions.<EnumerationType>head(IterableExtensions.<EnumerationType>filter(Iterables.<EnumerationType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), EnumerationType.class), _function));
	}
	
	/**
	 * Calls getEnumerator on eventEnum's result directly, so the enum must already be defined for
	 * this flow; findFirst gives null if no entry is named NO_EVENT.
	 */
	public Enumerator noEventEnumerator(EventEnum this, final ExecutionFlow it) {
		final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
			String _name = e.getName();
			return Boolean.valueOf(Objects.equals(_name, EventEnum.NO_EVENT));
		};
		return IterableExtensions.<Enumerator>findFirst(this.eventEnum(it).getEnumerator(), _function);
	}
	
	/**
	 * Also receives time events through the enumerator dispatch; the name is rebuilt with
	 * enumeratorName and compared to each entry, so it matches only if it uses the same rule
	 * defineEventEnum used.
	 */
	protected Enumerator _enumerator(final Event it) {
		Enumerator _xblockexpression = null;
		final String eventEnumName = this.enumeratorName(it);
		final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
			String _name = e.getName();
			return Boolean.valueOf(Objects.equals(_name, eventEnumName));
		};
		_xblockexpression = IterableExtensions.<Enumerator>findFirst(this.eventEnum(this._sExecExtensions.flow(it)).getEnumerator(), _function);
		return _xblockexpression;
	}
	
	/**
	 * The enum is found through the flow that contains the property; a property whose type applies
	 * no sub machine has no entry, and findFirst then returns null.
	 */
	protected Enumerator _enumerator(final Property it) {
		Enumerator _xblockexpression = null;
		final String eventEnumName = this.enumeratorName(it);
		final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
			String _name = e.getName();
			return Boolean.valueOf(Objects.equals(_name, eventEnumName));
		};
		_xblockexpression = IterableExtensions.<Enumerator>findFirst(this.eventEnum(this._sExecExtensions.flow(it)).getEnumerator(), _function);
		return _xblockexpression;
	}
	
	/**
	 * Same search as the flow variant, but on an enum the caller already holds, so it needs no
	 * lookup among the class features.
	 */
	public Enumerator noEventEnumerator(EventEnum this, final EnumerationType it) {
		final Functions.Function1<Enumerator, Boolean> _function = (Enumerator e) -> {
			String _name = e.getName();
			return Boolean.valueOf(Objects.equals(_name, EventEnum.NO_EVENT));
		};
		return IterableExtensions.<Enumerator>findFirst(it.getEnumerator(), _function);
	}
	
	/**
	 * Joins the interface name and the escaped event name with "_", dropping null or empty parts;
	 * e.g. interface "Iface" and event "tick" give "Iface_tick", and an empty interface name gives
	 * just "tick" (assuming the escaping leaves "tick" unchanged).
	 */
	protected String _enumeratorName(final Event it) {
		String _interfaceName = this._naming.interfaceName(this._sExecExtensions.scope(it));
		String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(it.getName());
		final String[] _converted_nameComponents = new String[] { _interfaceName, _asEscapedIdentifier };
		final Functions.Function1<String, Boolean> _function = (String s) -> {
			return Boolean.valueOf((!StringExtensions.isNullOrEmpty(s)));
		};
		return IterableExtensions.join(IterableExtensions.<String>filter(Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList(_converted_nameComponents)), _function), "_");
	}
	
	/**
	 * Same joining rule as for events, plus an "Event" suffix: "Iface" and "sub" give
	 * "Iface_subEvent", and an empty interface name gives "subEvent".
	 */
	protected String _enumeratorName(final Property it) {
		String _interfaceName = this._naming.interfaceName(this._sExecExtensions.scope(it));
		String _asEscapedIdentifier = this._iNamingService.asEscapedIdentifier(it.getName());
		final String[] _converted_nameComponents = new String[] { _interfaceName, _asEscapedIdentifier };
		final Functions.Function1<String, Boolean> _function = (String s) -> {
			return Boolean.valueOf((!StringExtensions.isNullOrEmpty(s)));
		};
		final String _join = IterableExtensions.join(IterableExtensions.<String>filter(Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList(_converted_nameComponents)), _function), "_");
		return (_join + "Event");
	}
	
	/**
	 * Builds "_te" plus the event's index, then the short name of the regular state that contains
	 * the traced origin; e.g. index 2 in state "s1" gives "_te2_s1_", and with no such state it
	 * gives "_te2_".
	 */
	protected String _enumeratorName(final TimeEvent it) {
		String _xblockexpression = null;
		final Object origin = this._originTracing.origin(it);
		RegularState _xifexpression = null;
		// The origin may not be an EObject, or may have no enclosing RegularState; in both cases
		// state stays null and the state part is left out.
		if ((origin instanceof EObject)) {
			_xifexpression = (RegularState) this._sExecExtensions.eContainerOfType(((EObject)origin), RegularState.class);
		} else {
			_xifexpression = null;
		}
		final RegularState state = _xifexpression;
		int _indexOf = this._sExecExtensions.indexOf(it);
		String _plus = ("_te" + Integer.valueOf(_indexOf));
		String _plus_1 = (_plus + "_");
		String _xifexpression_1 = null;
		if ((state != null)) {
			String _shortName = this._iNamingService.getShortName(state);
			_xifexpression_1 = (_shortName + "_");
		} else {
			_xifexpression_1 = "";
		}
		_xblockexpression = (_plus_1 + _xifexpression_1);
		return _xblockexpression;
	}
	
	/**
	 * Dispatches by runtime type: Event (including TimeEvent) or Property; anything else, null
	 * included, throws IllegalArgumentException.
	 */
	@XbaseGenerated
	public Enumerator enumerator(final TypedDeclaration it) {
		if (it instanceof Event) {
			return _enumerator((Event)it);
		} else if (it instanceof Property) {
			return _enumerator((Property)it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
	
	@XbaseGenerated
	public String enumeratorName(final TypedDeclaration it) {
		// TimeEvent is tested before Event so time events get their index-based name instead of
		// the interface-based one.
		if (it instanceof TimeEvent) {
			return _enumeratorName((TimeEvent)it);
		} else if (it instanceof Event) {
			return _enumeratorName((Event)it);
		} else if (it instanceof Property) {
			return _enumeratorName((Property)it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
}
