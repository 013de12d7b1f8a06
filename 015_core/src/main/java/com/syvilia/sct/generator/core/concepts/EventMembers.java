package com.syvilia.sct.generator.core.concepts;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineEvents;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.stext.stext.EventDefinition;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The members of the code model that hold an event: the flag that it is raised (e.g. tickRaised) and
 * its value (e.g. tickValue), private members of the class of the event's scope (the state machine
 * class, or the class of its named interface). Each member is defined once per event; the accessors
 * give the defined member and define it on first request.
 */
@Singleton
public class EventMembers {

	public static final String RAISED_SUFFIX = "Raised";
	public static final String VALUE_SUFFIX = "Value";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder expressionBuilder;

	@Inject
	protected SExecExtensions sExecExtensions;

	@Inject
	protected NamedInterfaceClasses namedInterfaceClasses;

	@Inject
	protected INamingService namingService;

	@Inject
	protected OriginTracing originTracing;

	@Inject
	protected Documentation documentation;

	@Inject
	protected ITypeValueProvider typeValueProvider;

	/** Names the members as the generator's events do (e.g. tickRaised). */
	@Inject
	protected Provider<StatemachineEvents> statemachineEvents;

	private final Map<EventDefinition, Property> raisedFlags = new HashMap<>();

	private final Map<EventDefinition, Property> valueMembers = new HashMap<>();

	/**
	 * The boolean flag, initially false, that the event is raised.
	 */
	public synchronized Property defineEventRaisedFlag(EventDefinition e) {
		Property flag = raisedFlags.get(e);
		if (flag == null) {
			flag = typeBuilder._variable(statemachineEvents.get().eventRaisedFlag(e), typeBuilder._boolean());
			flag.setInitialValue(expressionBuilder._false());
			documentation.documentation(flag, "Indicates event '" + e.getName() + "' of " + sExecExtensions.scopeDescription(sExecExtensions.scope(e)) + " is active.");
			// The member is cached only after it is added. If adding throws, the next request
			// tries again.
			addToScopeClass(e, flag);
			raisedFlags.put(e, flag);
		}
		return flag;
	}

	/**
	 * The member of the event's value, initially the default value of its type; the event must have a
	 * value.
	 */
	public synchronized Property defineEventValueMember(EventDefinition e) {
		Property value = valueMembers.get(e);
		if (value == null) {
			// The type specifier is copied because an EMF object has one container. Adding the
			// event's own specifier would move it out of the event definition.
			value = typeBuilder._variable(statemachineEvents.get().eventValueVariable(e), EcoreUtil.<TypeSpecifier> copy(e.getTypeSpecifier()));
			value.setInitialValue(expressionBuilder._value(typeValueProvider.defaultValue(e.getType())));
			documentation.documentation(value, "Value of event '" + e.getName() + "' of " + sExecExtensions.scopeDescription(sExecExtensions.scope(e)) + ".");
			addToScopeClass(e, value);
			valueMembers.put(e, value);
		}
		return value;
	}

	/**
	 * The raised flag of the event.
	 */
	public Property eventRaisedFlagType(EventDefinition e) {
		// This returns the flag member itself, and defines it if needed; there is no separate type
		// object.
		return defineEventRaisedFlag(e);
	}

	/**
	 * The value member of the event.
	 */
	public Property eventValueMemberType(EventDefinition e) {
		// Like the flag accessor, this defines the value member on first request.
		return defineEventValueMember(e);
	}

	protected void addToScopeClass(EventDefinition e, Property member) {
		// The origin is traced before the member joins the class, so it already points to the
		// event when contained.
		originTracing.traceOrigin(member, e);
		typeBuilder._private(member);
		ComplexType scopeClass = namedInterfaceClasses.scopeClass(sExecExtensions.scope(e));
		scopeClass.getFeatures().add(member);
	}
}
