package com.syvilia.sct.model.sgraph.naming;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;

import org.junit.jupiter.api.Test;

public class SGraphShortNameProviderTest {

	private final SGraphFactory factory = SGraphFactory.eINSTANCE;

	@Test
	public void qualifiedNameOfNestedState() {
		Statechart light = factory.createStatechart();
		light.setName("Light");
		light.setNamespace("a.b");
		Region main = factory.createRegion();
		main.setName("main region");
		light.getRegions().add(main);
		State on = factory.createState();
		on.setName("On");
		main.getVertices().add(on);
		Region inner = factory.createRegion();
		inner.setName("r");
		on.getRegions().add(inner);
		State blink = factory.createState();
		blink.setName("2 Blink");
		inner.getVertices().add(blink);

		// Segments are joined with dots; a space becomes an underscore and a name starting with a
		// digit gets a leading underscore, so "main region" gives main_region and "2 Blink" gives
		// _2_Blink.
		assertEquals("a.b.Light.main_region.On.r._2_Blink",
				new SGraphShortNameProvider().getFullyQualifiedName(blink).toString());
	}
}
