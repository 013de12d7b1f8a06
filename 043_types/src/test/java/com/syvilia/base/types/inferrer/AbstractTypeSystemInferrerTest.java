package com.syvilia.base.types.inferrer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;

class AbstractTypeSystemInferrerTest {

	/**
	 * Infers typed elements by their type; a property's meta features must be assignable to it.
	 */
	public static class TestInferrer extends AbstractTypeSystemInferrer {

		/**
		 * The overload for the most specific runtime class is expected to run: properties must
		 * reach doInfer(Property), or no assignability issue arises.
		 */
		public InferenceResult doInfer(TypedElement element) {
			return InferenceResult.from(element.getType());
		}

		public InferenceResult doInfer(Property property) {
			InferenceResult result = doInfer((TypedElement) property);
			for (Declaration meta : property.getMetaFeatures()) {
				// Each meta feature's type must be assignable to the property's type. An integer
				// meta on a real property passes; a real meta on an integer property gives one
				// issue.
				assertAssignable(result, inferTypeDispatch(meta), null);
			}
			return result;
		}
	}

	private final Injector injector = Guice.createInjector(
			binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance()));

	private final TypeBuilder builder = injector.getInstance(TypeBuilder.class);

	private final TestInferrer inferrer = injector.getInstance(TestInferrer.class);

	@Test
	void mostSpecificDoInferIsCalledAndAssignabilityIsChecked() {
		Property real = builder._variable("r", builder._real());
		// An integer meta on a real property: integer converts to real, so no issue.
		real.getMetaFeatures().add(builder._variable("i", builder._integer()));
		Property integer = builder._variable("i", builder._integer());
		// A real meta on an integer property: real does not convert to integer, so one issue.
		integer.getMetaFeatures().add(builder._variable("r", builder._real()));
		ListBasedValidationIssueAcceptor acceptor = new ListBasedValidationIssueAcceptor();

		assertSame(builder._real(), inferrer.infer(real, acceptor).getType());
		assertEquals(0, acceptor.getIssues().size());
		// The result's string form is the type's name.
		assertEquals("integer", inferrer.infer(integer, acceptor).toString());
		assertEquals(1, acceptor.getIssues().size());
		// A type itself infers to null here.
		assertNull(inferrer.infer(builder._integer()));
	}
}
