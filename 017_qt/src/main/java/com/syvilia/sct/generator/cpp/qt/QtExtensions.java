/*
 * Decides, from an event's direction and the out-event getter option, which statechart
 * declarations need generated flags or initialization. requiresEventFlag holds the rule.
 * requiresInitializer and hasCodeDeclarations apply it to events and treat every other declaration
 * as needing code.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import java.util.Objects;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class QtExtensions {

	@Inject
	@Extension
	protected GeneratorPredicate _generatorPredicate;
	
	public boolean requiresEventFlag(final Event event) {
		// Reduces to: false only for an OUT event while getters are off. Any other direction,
		// including none, always gets a flag.
		if ((_generatorPredicate.useOutEventGetters() && Objects.equals(event.getDirection(), Direction.OUT)) || !Objects.equals(event.getDirection(), Direction.OUT)) {
			return true;
		}
		return false;
	}
	
	public boolean requiresInitializer(final Declaration declaration) {
		boolean result = false;
		if (declaration instanceof Event) {
			result = requiresEventFlag((Event) declaration);
		} else {
			result = true;
		}
		return result;
	}

	public boolean hasCodeDeclarations(final StatechartScope scope) {
		final Functions.Function1<Declaration, Boolean> _function = (Declaration declaration) -> {
			boolean _switchResult = false;
			if (declaration instanceof Event) {
				_switchResult = requiresEventFlag((Event)declaration);
			} else {
				_switchResult = true;
			}
			return Boolean.valueOf(_switchResult);
		};
		// An empty scope, or one holding only out events while getters are off, yields false.
		final boolean isEmpty = 
			IterableExtensions.isEmpty(
				IterableExtensions.filter(scope.getDeclarations(), _function));

			return !isEmpty;
	}
	
}
