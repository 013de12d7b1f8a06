package com.syvilia.sct.generator.c.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_rxc.h: observables, which pass each value they are given to the observers subscribed to them.
 * <code>sc_observable</code> passes a pointer (<code>sc_null</code> for an event without value);
 * <code>sc_observable_sc_integer</code> (likewise for
 * <code>sc_real</code>, <code>sc_boolean</code> and <code>sc_string</code>) passes values of that type.
 * An observer is a function with its object; a subscription links an observer to an observable.
 */
public class RxCHeader implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		// An empty license text adds nothing; any other is followed by a blank line.
		String licenseText = _genmodelEntries.getLicenseText(entry);
		// Only %s is a format specifier, taking the path to sc_types.h, so a literal % added here
		// must be written %%. Each \\ yields one backslash, the C line continuation that keeps
		// each macro one logical line. SC_COMMA carries the comma into PARAMS and ARGS, where a
		// bare one would split the macro arguments; the empty NAME gives the pointer variant
		// sc_observable. subscribe puts the subscription first, so the newest observer is called
		// first; a subscription may be in one list only once, and its memory stays with the caller
		// while linked. unsubscribe of a subscription not in the list changes nothing.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_RXC_H_
				#define SC_RXC_H_

				#include "%s"

				#ifdef __cplusplus
				extern "C" {
				#endif

				/*
				 * Declares the observer, subscription and observable of a value type (NAME is its suffix, PARAMS
				 * the value parameter, ARGS the value argument), and their functions: an observer calls next(object[, value]); subscribe adds the subscription
				 * of the observer to the observable, unsubscribe removes it; next passes the value to all
				 * subscribed observers.
				 */
				#define SC_OBSERVABLE_TYPE(NAME, PARAMS, ARGS) \\
				typedef struct sc_observer##NAME sc_observer##NAME; \\
				struct sc_observer##NAME { void *object; void (*next)(void *object PARAMS); }; \\
				typedef struct sc_subscription##NAME sc_subscription##NAME; \\
				struct sc_subscription##NAME { sc_observer##NAME *observer; sc_subscription##NAME *next; }; \\
				typedef struct { sc_subscription##NAME *subscriptions; } sc_observable##NAME; \\
				static inline void sc_observer##NAME##_init(sc_observer##NAME *self, void *object, void (*next)(void *object PARAMS)) \\
				{ self->object = object; self->next = next; } \\
				static inline void sc_observable##NAME##_init(sc_observable##NAME *self) \\
				{ self->subscriptions = sc_null; } \\
				static inline void sc_observable##NAME##_subscribe(sc_observable##NAME *self, sc_subscription##NAME *subscription, sc_observer##NAME *observer) \\
				{ subscription->observer = observer; subscription->next = self->subscriptions; self->subscriptions = subscription; } \\
				static inline void sc_observable##NAME##_unsubscribe(sc_observable##NAME *self, sc_subscription##NAME *subscription) \\
				{ \\
					sc_subscription##NAME **link = &(self->subscriptions); \\
					while (*link != sc_null && *link != subscription) { link = &((*link)->next); } \\
					if (*link != sc_null) { *link = subscription->next; } \\
				} \\
				static inline void sc_observable##NAME##_next(sc_observable##NAME *self PARAMS) \\
				{ \\
					sc_subscription##NAME *subscription; \\
					for (subscription = self->subscriptions; subscription != sc_null; subscription = subscription->next) \\
					{ subscription->observer->next(subscription->observer->object ARGS); } \\
				}

				#define SC_COMMA ,

				SC_OBSERVABLE_TYPE(, SC_COMMA void *value, SC_COMMA value)
				SC_OBSERVABLE_TYPE(_sc_integer, SC_COMMA sc_integer value, SC_COMMA value)
				SC_OBSERVABLE_TYPE(_sc_real, SC_COMMA sc_real value, SC_COMMA value)
				SC_OBSERVABLE_TYPE(_sc_boolean, SC_COMMA sc_boolean value, SC_COMMA value)
				SC_OBSERVABLE_TYPE(_sc_string, SC_COMMA sc_string value, SC_COMMA value)

				#ifdef __cplusplus
				}
				#endif

				#endif /* SC_RXC_H_ */
				""".formatted(locations.relativeTo("sc_types.h", "sc_rxc.h"));
	}
}
