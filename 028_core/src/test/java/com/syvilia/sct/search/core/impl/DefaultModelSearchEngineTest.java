package com.syvilia.sct.search.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.sct.search.core.IModelSearchEngine.ModelSearchQuery;
import com.syvilia.sct.search.core.filter.FeatureFilter;
import com.syvilia.sct.search.core.filter.FeatureRegexFilter;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.jupiter.api.Test;

/**
 * The Search view adds the entries of a search to those it shows, unless they are equal: a hit found
 * again gives an equal entry, its markers of the same offsets too.
 */
public class DefaultModelSearchEngineTest {

	@Test
	public void aHitFoundAgainGivesAnEqualEntry() throws Exception {
		EClass lamp = EcoreFactory.eINSTANCE.createEClass();
		lamp.setName("Lamp");
		Resource resource = new ResourceImpl();
		resource.getContents().add(lamp);
		FeatureFilter names = new FeatureFilter("name");
		names.addChild(new FeatureRegexFilter("amp"));
		ModelSearchQuery query = new ModelSearchQuery(resource);
		query.setFilterFunction(names);

		assertEquals(query.getEngine().findResults(query), query.getEngine().findResults(query));
	}
}
