package com.syvilia.sct.domain.java.ui.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.generic.simulation.SimulationModuleProvider;
import com.syvilia.sct.domain.java.resource.JavaResource;
import com.syvilia.sct.domain.java.typesystem.JavaTypeSystem;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

/**
 * The executor of the Java domain's simulation module for instance methods: a method of a Java type
 * (add(int, double) of a type in a Java resource) called on the object that a variable holds, with the
 * simulation's Long values as arguments; on a variable without object an error that names it.
 */
class InstanceOperationExecutorTest {

	public static class Account {
		public long total;

		public void add(int amount, double factor) {
			total += Math.round(amount * factor);
		}
	}

	@Test
	void theArgumentsTakeTheParametersTypesAndANullObjectIsAnError() {
		Injector injector = DomainRegistry.getDomain(JavaResource.DOMAIN_ID).getInjector(SimulationModuleProvider.SIMULATION_FEATURE);
		TypeBuilder types = injector.getInstance(TypeBuilder.class);
		ExpressionBuilder expressions = injector.getInstance(ExpressionBuilder.class);
		JavaTypeSystem typeSystem = JavaTypeSystem.getInstance();
		// The shape is add(int amount, double factor), matching Account.add, so findMethod finds
		// it by name and parameter count.
		Operation add = types._param(types._param(types._op("add"), "amount", typeSystem.getType(JavaTypeSystem.INT)), "factor",
				typeSystem.getType(JavaTypeSystem.DOUBLE));
		ComplexType account = types._complexType("Account");
		account.getFeatures().add(add);
		// Because it is contained in a JavaResource, canExecute accepts the operation.
		new JavaResource().getContents().add(account);
		Property variable = types._variable("a", account);
		// These literals are not evaluated, because the argument values are given to execute.
		FeatureCall call = expressions._dot(expressions._ref(variable), add, expressions._integer(3), expressions._integer(2));
		ExecutionContext context = SRuntimeFactory.eINSTANCE.createExecutionContext();
		ExecutionVariable slot = SRuntimeFactory.eINSTANCE.createExecutionVariable();
		slot.setName("a");
		slot.setFqName("a");
		slot.setValue(new Account());
		context.getSlots().add(slot);

		InstanceOperationExecutor executor = injector.getInstance(InstanceOperationExecutor.class);
		assertTrue(executor.canExecute(call, context));
		// These are Long values as the simulation holds them. 3L becomes Integer 3 and 2L becomes
		// Double 2.0, and round(3 * 2.0) adds 6 to the total.
		executor.execute(call, context, List.of(3L, 2L));
		assertEquals(6L, ((Account) slot.getValue()).total);

		// A null object fails before any argument is converted or any method is looked up. The
		// message names the slot's fqName.
		slot.setValue(null);
		assertEquals("Cannot call 'add' on 'a': it is null.",
				assertThrows(InterpreterException.class, () -> executor.execute(call, context, List.of(3L, 2L))).getMessage());
	}
}
