package com.syvilia.sct.model.sgraph.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.impl.ScopeImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class SubchartDFSTest {

	/**
	 * Controller has a variable of type Light, Light one of type Lamp, and Lamp one of type
	 * Controller again: the traversal goes down the chain and stops at the cycle.
	 */
	@Test
	public void visitsSubchartsDepthFirstAndStopsAtCycles() {
		Statechart controller = statechart("Controller");
		Statechart light = statechart("Light");
		Statechart lamp = statechart("Lamp");
		variable(controller, "light", light);
		variable(light, "lamp", lamp);
		variable(lamp, "owner", controller);

		List<String> visits = new ArrayList<>();
		new SubchartDFS() {
			@Override
			public void beginVisit(Object element, Object parent, int depth) {
				visits.add("begin " + name(element) + " in " + name(parent) + " at " + depth);
			}

			@Override
			public void endVisit(Object element, Object parent, int depth, int minDepth) {
				visits.add("end " + name(element) + " at " + depth + " min " + minDepth);
			}
		}.perform(controller);

		// Each variable is visited one level below its owner, and the cycle ends at owner because
		// Controller is not entered again. Every end reports min 0 because the cycle leads back to
		// the root at depth 0.
		assertEquals(List.of(
				"begin Controller in null at 0",
				"begin light in Controller at 1",
				"begin lamp in light at 2",
				"begin owner in lamp at 3",
				"end owner at 3 min 0",
				"end lamp at 2 min 0",
				"end light at 1 min 0",
				"end Controller at 0 min 0"), visits);
		// The variable's type resolves back to the statechart it was traced from.
		assertEquals(light, SubchartDFS.getStatechart((Property) controller.getScopes().get(0).getMembers().get(0)));
	}

	private Statechart statechart(String name) {
		Statechart statechart = SGraphFactory.eINSTANCE.createStatechart();
		statechart.setName(name);
		// Each statechart gets a single scope; variable() and the assertion above both use scope
		// 0.
		statechart.getScopes().add(new ScopeImpl() {
		});
		return statechart;
	}

	/**
	 * A variable typed by the statechart's type, which is traced to the statechart the way the
	 * statechart types are built.
	 */
	private void variable(Statechart owner, String name, Statechart type) {
		// The traced origin is what leads from the variable's type to its statechart.
		ComplexType statechartType = new OriginTracing().traceOrigin(TypesFactory.eINSTANCE.createComplexType(), type);
		TypeSpecifier typeSpecifier = TypesFactory.eINSTANCE.createTypeSpecifier();
		typeSpecifier.setType(statechartType);
		Property variable = TypesFactory.eINSTANCE.createProperty();
		variable.setName(name);
		variable.setTypeSpecifier(typeSpecifier);
		Scope scope = owner.getScopes().get(0);
		scope.getMembers().add(variable);
	}

	private String name(Object element) {
		if (element instanceof Statechart) {
			return ((Statechart) element).getName();
		}
		// String.valueOf turns the root's null parent into "null", as the expected visits spell
		// it.
		return element instanceof Property ? ((Property) element).getName() : String.valueOf(element);
	}
}
