package com.syvilia.base.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;

class TypeBuilderTest {

	/**
	 * Binds the shared singleton, so the builder and the tests see the same type objects that the
	 * assertSame checks compare.
	 */
	private final Injector injector = Guice.createInjector(
			binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance()));

	private final TypeBuilder builder = injector.getInstance(TypeBuilder.class);

	private final VisibilityAnnotations visibility = injector.getInstance(VisibilityAnnotations.class);

	@Test
	void complexTypeWithOperationAndPropertyAsGeneratorsReadIt() {
		// The builder methods return their argument, so visibility wraps the element in place.
		ComplexType counter = builder._public(builder._complexType("Counter"));
		Operation add = builder._protected(builder._param(builder._op("add", builder._integer()), "step", builder._integer()));
		Property count = builder._private(builder._variable("count", builder._integer()));
		counter.getFeatures().add(add);
		counter.getFeatures().add(count);

		// The ID of this top-level complex type equals its name.
		assertEquals("Counter", counter.getId());
		assertSame(builder._integer(), add.getType());
		assertEquals("step", add.getParameters().get(0).getName());
		assertSame(builder._integer(), add.getParameters().get(0).getType());
		assertSame(builder._integer(), count.getType());
		assertTrue(visibility.isPublic(counter));
		assertTrue(visibility.isProtected(add));
		assertTrue(visibility.isPrivate(count));
		assertEquals("protected", visibility.visibilityName(visibility.getVisibility(add)));
		// Both added features count, the operation and the property.
		assertEquals(2, counter.getAllFeatures().size());
	}

	@Test
	void visibilityReplacesTheFormerOne() {
		// _private is applied first and then _public. Only the last visibility remains.
		Property p = builder._public(builder._private(builder._variable("x", builder._boolean())));
		assertTrue(visibility.isPublic(p));
		assertFalse(visibility.isPrivate(p));
	}

	@Test
	void annotationIsFoundByTypeNameAlsoThroughAnnotationInfo() {
		Event e = builder._in(builder._event("tick"));
		AnnotatableElement info = TypesFactory.eINSTANCE.createAnnotatableElement();
		// The annotation sits on the annotation info, yet getAnnotationOfType on the event still
		// finds it.
		builder._annotate(info, "EventDriven");
		e.setAnnotationInfo(info);
		builder._synthetic(e);

		assertEquals(Direction.IN, e.getDirection());
		assertNotNull(e.getAnnotationOfType("EventDriven"));
		assertNotNull(e.getAnnotationOfType("synthetic"));
		assertNull(e.getAnnotationOfType("CycleBased"));
		// Looking up an annotation type by name gives the same object each time.
		assertSame(builder._annotationType("synthetic"), e.getAnnotationOfType("synthetic").getType());
	}

	@Test
	void functionTypeHasApplyOperation() {
		assertEquals(ITypeSystem.FUNCTION_APPLY, builder._function_apply().getName());
		// The apply operation is contained in the function type itself.
		assertSame(builder._function(), builder._function_apply().eContainer());
	}
}
