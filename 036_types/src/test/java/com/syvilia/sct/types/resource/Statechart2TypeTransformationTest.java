package com.syvilia.sct.types.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.DeprecatedAnnotations;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.types.lib.StatechartLibrary;
import com.syvilia.sct.types.scoping.StatechartTypeModuleProvider;

/**
 * The statechart type model of <code>statecharts/Test.sct</code> (the statechart of the sequencer
 * tests): an orthogonal composite state B (regions r1 with a shallow history entry, r2) beside A, a
 * choice and D; an interface with the in events e, f and the variable x.
 */
public class Statechart2TypeTransformationTest {

	protected Statechart statechart;
	protected State a;
	protected Statechart2TypeTransformation transformation;
	protected Injector injector;

	@BeforeEach
	public void setUp() {
		injector = Guice.createInjector(binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance()),
				new StatechartTypeModuleProvider().getModule("com.syvilia.sct.headless"));
		transformation = injector.getInstance(Statechart2TypeTransformation.class);

		// A separate injector for parsing the statechart, which also registers the EMF packages.
		Injector stext = new STextStandaloneSetup().createInjectorAndDoEMFRegistration();
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", stext.getInstance(StextResourceFactory.class));
		Resource resource = resourceSet.getResource(URI.createFileURI("src/test/resources/statecharts/Test.sct"), true);
		statechart = (Statechart) EcoreUtil.getObjectByType(resource.getContents(), SGraphPackage.Literals.STATECHART);
		// The second vertex of the main region; the origin check expects it to be A.
		a = (State) statechart.getRegions().get(0).getVertices().get(1);
	}

	@Test
	public void stateEnumHasTheNoStateAndEachStateQualifiedThenDeprecatedShortNames() {
		Package description = transformation.createTypeDescription(statechart);
		EnumerationType states = (EnumerationType) description.getMember().get(0);
		assertEquals("TestStates", states.getName());
		// __NoState__ first, then each state by its region-qualified name, depth first, then the
		// short names. The first short name "A" is at index 7 and carries the deprecated
		// annotation.
		assertEquals(List.of("__NoState__", "main_region_A", "main_region_B", "main_region_B_r1_B1", "main_region_B_r1_B2",
				"main_region_B_r2_B3", "main_region_D", "A", "B", "B1", "B2", "B3", "D"),
				states.getEnumerator().stream().map(e -> e.getName()).collect(Collectors.toList()));
		assertSame(a, injector.getInstance(OriginTracing.class).origin(states.getEnumerator().get(1)));
		assertNotNull(states.getEnumerator().get(7).getAnnotationOfType(DeprecatedAnnotations.DEPRECATED_ANNOTATION));
		// The same enumeration instance is returned, not a new one.
		assertSame(states, transformation.stateEnumType(statechart));
	}

	@Test
	public void statechartTypeHasTheInterfaceAndIsStateActive() {
		Package description = transformation.createTypeDescription(statechart);
		ComplexType type = (ComplexType) description.getMember().get(1);
		assertEquals("Test", type.getName());
		assertTrue(transformation.isStatechartType(type));
		assertSame(statechart, injector.getInstance(OriginTracing.class).origin(type));
		StatechartLibrary library = injector.getInstance(StatechartLibrary.class);
		// Either library type is accepted; the test does not depend on which.
		assertTrue(List.of(library.getCycleBased(), library.getEventDriven()).contains(type.getSuperTypes().get(0).getType()));
		// The interface members in declaration order, with isStateActive last.
		assertEquals(List.of("e", "f", "x", "isStateActive"),
				type.getFeatures().stream().map(Declaration::getName).collect(Collectors.toList()));
		Operation isStateActive = (Operation) type.getFeatures().get(3);
		// isStateActive takes the state enumeration as its parameter type.
		assertSame(transformation.stateEnumType(statechart), isStateActive.getParameters().get(0).getType());
	}
}
