package com.syvilia.sct.model.sexec.concepts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

/**
 * Event buffering: the events raised between two cycles (in events) or during a cycle (local
 * events) are kept in a buffer that the next cycle reads. For each scope with buffered events the
 * flow gets a buffer type (traced to the scope) with a property per event and one per event value,
 * and one buffer type for the whole flow (traced to the flow) with a part per scope buffer.
 */
@Singleton
public class EventBuffer {

	public static final String EVENT_BUFFER_ANNOTATION = "EventBuffer";
	public static final String EVENT_BUFFER_SUFFIX = "EvBuf";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected OriginTracing originTracing;

	@Inject
	protected SExecExtensions sExecExtensions;

	@Inject
	protected IFlowConfiguration configuration;

	public void defineFeatures(ExecutionFlow flow) {
		Statechart statechart = sExecExtensions.statechart(flow);
		// A flow not made from a statechart gets no buffers.
		if (statechart == null) {
			return;
		}
		boolean inEvents = configuration.isInEventBuffering(statechart);
		boolean localEvents = configuration.isLocalEventBuffering(statechart);
		if (!inEvents && !localEvents) {
			return;
		}
		// Created up front, but added to the flow only if some scope gave it a part.
		ComplexType flowBuffer = bufferType(flow.getName() + EVENT_BUFFER_SUFFIX, flow);
		for (Scope scope : flow.getScopes()) {
			List<Event> events = new ArrayList<>();
			for (Event event : sExecExtensions.getEventDefinitions(scope)) {
				// In events come only from interface scopes and local events only from internal
				// scopes, each when its buffering is on.
				if ((inEvents && scope instanceof InterfaceScope && event.getDirection() == Direction.IN)
						|| (localEvents && scope instanceof InternalScope && event.getDirection() == Direction.LOCAL)) {
					events.add(event);
				}
			}
			if (events.isEmpty()) {
				continue;
			}
			// A named interface gives its own name, an unnamed one "Iface", and anything else
			// "Internal". Interface "user" yields type userEvBuf and part user_EvBuf.
			String scopeName = scope instanceof InterfaceScope && sExecExtensions.isNamedScope(scope)
					? ((InterfaceScope) scope).getName() : scope instanceof InterfaceScope ? "Iface" : "Internal";
			ComplexType scopeBuffer = bufferType(scopeName + EVENT_BUFFER_SUFFIX, scope);
			for (Event event : events) {
				// Event "on" gives the boolean property on_raised and, if it has a value,
				// on_value.
				Property raised = typeBuilder._variable(event.getName() + "_raised", typeBuilder._boolean());
				originTracing.traceOrigin(raised, event);
				scopeBuffer.getFeatures().add(raised);
				if (sExecExtensions.hasValue(event)) {
					// The type specifier is copied because the event keeps its own and an EMF
					// object has one container.
					Property value = typeBuilder._variable(event.getName() + "_value", EcoreUtil.copy(event.getTypeSpecifier()));
					originTracing.traceOrigin(value, event);
					scopeBuffer.getFeatures().add(value);
				}
			}
			// The scope buffer is added only once it is filled, and only for scopes with buffered
			// events.
			flow.getFeatures().add(scopeBuffer);
			flowBuffer.getFeatures().add(typeBuilder._part(scopeName + "_" + EVENT_BUFFER_SUFFIX, scopeBuffer));
		}
		if (!flowBuffer.getFeatures().isEmpty()) {
			flow.getFeatures().add(flowBuffer);
		}
	}

	protected ComplexType bufferType(String name, Object origin) {
		ComplexType type = typeBuilder._complexType(name);
		// isEventBuffer checks exactly this annotation, so it must stay.
		typeBuilder._annotate(type, EVENT_BUFFER_ANNOTATION);
		typeBuilder._synthetic(type);
		originTracing.traceOrigin(type, origin);
		return type;
	}

	public boolean isEventBuffer(Type type) {
		return type != null && type.getAnnotationOfType(EVENT_BUFFER_ANNOTATION) != null;
	}

	/**
	 * The features of an event buffer type; empty for any other type.
	 */
	public List<Declaration> features(Type type) {
		// For a buffer this is the type's own feature list, not a copy. The empty list cannot be
		// changed.
		return isEventBuffer(type) && type instanceof ComplexType ? ((ComplexType) type).getFeatures() : Collections.emptyList();
	}
}
