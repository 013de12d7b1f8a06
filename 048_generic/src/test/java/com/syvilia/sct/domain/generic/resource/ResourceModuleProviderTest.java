package com.syvilia.sct.domain.generic.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;

import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.junit.jupiter.api.Test;

class ResourceModuleProviderTest {

	@Test
	void theDefaultDomainsInjectorLoadsAStatechart() {
		// No provider is registered globally for .sct files, so the loads below succeed only
		// through the domain injector that each factory obtains.
		assertNull(IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(Statecharts.uri("default.sct")));
		// as the platform registers the factory, and as SCC does (headless)
		for (StextResourceFactory factory : List.of(new StextResourceFactory(), new Statecharts.HeadlessStextResourceFactory())) {
			Statechart statechart = Statecharts.load("default.sct", factory);
			EcoreUtil.resolveAll(statechart.eResource());
			assertEquals(List.of(), statechart.eResource().getErrors());
			assertEquals(2, statechart.getScopes().get(0).getDeclarations().size());
			// eAllOfType walks the tree in containment order, so index 1 is the second transition
			// of default.sct.
			Transition toggle = EcoreUtil2.eAllOfType(statechart, Transition.class).get(1);
			RegularEventSpec event = (RegularEventSpec) ((ReactionTrigger) toggle.getTrigger()).getTriggers().get(0);
			// The event must refer to the first declaration itself, which shows that
			// cross-references were linked and not just parsed.
			assertSame(statechart.getScopes().get(0).getDeclarations().get(0), ((ElementReferenceExpression) event.getEvent()).getReference());
		}
		// a domain that is not installed has no injector, and the SText language is not set up
		assertThrows(IllegalStateException.class, () -> Statecharts.load("missing.sct", new StextResourceFactory()));
	}
}
