/*
 * Builds the statemachine type for SCXML statecharts by overriding the base transformation's
 * factory method, which creates a complex type and names it before returning it.
 */
package com.syvilia.sct.domain.scxml.msm;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class SCXMLStatechart2TypeTransformation extends Statechart2TypeTransformation {
	
	@Extension
	private TypesFactory factory = TypesFactory.eINSTANCE;
	
	@Override
	protected ComplexType createStatemachineType(boolean cycleBased) {
		ComplexType statemachineType = factory.createComplexType();
		Procedures.Procedure1<ComplexType> initializer = new Procedures.Procedure1<ComplexType>() {
			@Override
			public void apply(ComplexType it) {
				it.setName("Statemachine");
			}
		};
		// operator_doubleArrow runs the initializer on the new type and returns that same
		// instance, so the name is already set when the caller receives it.
		return ObjectExtensions.operator_doubleArrow(statemachineType, initializer);
	}
	
	
}
