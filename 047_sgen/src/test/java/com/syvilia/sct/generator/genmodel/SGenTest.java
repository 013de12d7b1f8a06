package com.syvilia.sct.generator.genmodel;

import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_DEPRECATED_FEATURE;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_DUPLICATE_FEATURE;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_MISSING_FEATURE;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_MISSING_PARAMETER;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_UNKNOWN_ELEMENT;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_UNKNOWN_FEATURE;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_UNKNOWN_GENERATOR;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_UNKNOWN_PARAMETER;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_UNKNOWN_PROPERTY;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_UNKNOWN_TYPE;
import static com.syvilia.sct.generator.genmodel.validation.SGenValidator.MSG_WRONG_TYPE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.extensions.GeneratorDescriptor;
import com.syvilia.sct.model.sgen.extensions.GeneratorRegistry;
import com.syvilia.sct.model.sgen.extensions.LibraryRegistry;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResource;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * .sgen files of the test generator (src/test/resources/plugin.xml) beside the statechart models/Light.sct,
 * loaded into one resource set as SCC loads them: the statechart through the SText resource factory.
 */
class SGenTest {

	/**
	 * Replaced before each test, so a resource loaded in one test is never seen by another.
	 */
	private ResourceSet resourceSet;

	@BeforeAll
	static void setUp() {
		// The setups register global factories and services, so they run once per class and not
		// per test.
		SGenStandaloneSetup.doSetup();
		// statechart files: their resource factory and the SText services that export their elements
		STextStandaloneSetup.doSetup();
	}

	@BeforeEach
	void createResourceSet() {
		// Each test loads Light.sct itself, because an .sgen file finds its statechart only among
		// the resources of the same set.
		resourceSet = new ResourceSetImpl();
	}

	private static URI uri(String name) {
		// Resolved on the test classpath; a missing file makes getResource return null and
		// toString throw.
		return URI.createURI(SGenTest.class.getResource("/models/" + name).toString());
	}

	private Resource load(String name) {
		// With loadOnDemand true, the first call loads the file and later calls with the same URI
		// return the same resource.
		return resourceSet.getResource(uri(name), true);
	}

	/**
	 * Only the direct children are kept, and only those of exactly this severity, so warnings
	 * never appear in the error list.
	 */
	private static List<String> messages(Diagnostic diagnostic, int severity) {
		return diagnostic.getChildren().stream().filter(d -> d.getSeverity() == severity).map(Diagnostic::getMessage)
				.collect(Collectors.toList());
	}

	@Test
	void aModelResolvesItsStatechartsFeaturesAndValues() {
		// the model before the statechart, as the files come
		Resource resource = load("Light.sgen");
		// Loaded after the model, so the model's references to it resolve lazily within the set.
		Statechart light = (Statechart) load("Light.sct").getContents().get(0);
		// Made by the SText resource factory registered in setUp.
		assertTrue(light.eResource() instanceof StextResource);
		GeneratorModel model = (GeneratorModel) resource.getContents().get(0);
		// Validation errors and the resource's parse and link errors are checked separately;
		// either can be non-empty while the other is empty.
		assertEquals(List.of(), messages(Diagnostician.INSTANCE.validate(model), Diagnostic.ERROR));
		assertEquals(List.of(), resource.getErrors());

		GeneratorDescriptor generator = GeneratorRegistry.getGenerator(model.getGeneratorId());
		assertEquals("statechart", generator.getContentType());
		assertEquals(List.of("com.syvilia.sct.model.sgen.test"), generator.getLibraryIds());

		// by name and by namespace.name
		GeneratorEntry entry = model.getEntries().get(0);
		// The same instance shows that the reference resolved to the statechart loaded into this
		// set.
		assertSame(light, entry.getElementRef());
		assertSame(light, model.getEntries().get(1).getElementRef());
		assertEquals("statechart", entry.getContentType());

		assertEquals("light", entry.getFeatureParameterValue("Outlet", "targetProject").getStringValue());
		assertEquals("src-gen/py", entry.getFeatureParameterValue("Outlet", "targetFolder").getStringValue());
		assertTrue(entry.getFeatureConfiguration("Options").getParameterValue("verbose").getBooleanValue());
		assertEquals(3, entry.getFeatureParameterValue("Options", "level").getIntegerValue());
		// Old has no parameters in TestLibraryProvider, so there is no value for any.
		assertNull(entry.getFeatureParameterValue("Old", "any"));

		// SCC's -v folder=out makes a literal of the property's type and sets it as its initial value
		Property folder = model.getProperties().get(0);
		assertEquals("string", folder.getType().getName());
		// The value is worked out on each call, so the new initial value "out" turns "src-gen/py"
		// into "out/py"; this changes the model for the rest of the test.
		folder.setInitialValue(new ExpressionBuilder()._string("out"));
		assertEquals("out/py", entry.getFeatureParameterValue("Outlet", "targetFolder").getStringValue());

		// the second entry leaves targetFolder to its default value
		FeatureParameter targetFolder = entry.getFeatureConfiguration("Outlet").getType().getParameters().get(1);
		assertNull(model.getEntries().get(1).getFeatureParameterValue("Outlet", "targetFolder"));
		// No value is stored for the entry; the default comes from TestValueProvider only when
		// asked for.
		assertEquals("src-gen", LibraryRegistry.createDefaultValue(targetFolder, light).getStringValue());
	}

	@Test
	void unknownAndMissingFeaturesAndParametersAreReportedWithTheirMessages() {
		// Loaded first so that the entries of Errors.sgen can find the statechart Light.
		load("Light.sct");
		Resource resource = load("Errors.sgen");

		// as SCC validates a model
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(resource.getContents().get(0));
		assertEquals(List.of(), resource.getErrors());
		List<String> errors = messages(diagnostic, Diagnostic.ERROR);
		assertTrue(errors.contains(String.format(MSG_UNKNOWN_FEATURE, "Colors")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_UNKNOWN_PARAMETER, "size", "Options")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_UNKNOWN_ELEMENT, "statechart", "Dark")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_UNKNOWN_TYPE, "strin")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_UNKNOWN_PROPERTY, "fold")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_MISSING_PARAMETER, "targetProject", "Outlet")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_WRONG_TYPE, "libraryTargetFolder", "string")), errors::toString);
		assertTrue(errors.contains(String.format(MSG_DUPLICATE_FEATURE, "Options")), errors::toString);
		// The provider's status message is reported as it is, not formatted.
		assertTrue(errors.contains(TestValueProvider.NEGATIVE_LEVEL), errors::toString);
		assertTrue(errors.contains(String.format(MSG_MISSING_FEATURE, "Outlet")), errors::toString);
		// Exactly ten, so an extra error anywhere in Errors.sgen fails the test.
		assertEquals(10, errors.size(), errors::toString);
		// The deprecated feature's comment is appended after a space.
		assertEquals(List.of(String.format(MSG_DEPRECATED_FEATURE, "Old") + " Use Options."), messages(diagnostic, Diagnostic.WARNING));
	}

	@Test
	void anUnknownGeneratorIsReportedInsteadOfItsFeatures() {
		load("Light.sct");
		Resource resource = load("Unknown.sgen");
		// The only error: the features of an unknown generator are not checked.
		assertEquals(List.of(String.format(MSG_UNKNOWN_GENERATOR, "test::none")),
				messages(Diagnostician.INSTANCE.validate(resource.getContents().get(0)), Diagnostic.ERROR));
		assertEquals(List.of(), resource.getErrors());
	}
}
