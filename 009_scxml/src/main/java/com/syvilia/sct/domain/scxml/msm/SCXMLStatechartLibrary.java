/*
 * Defines the base types package for SCXML statecharts: a package with an empty name whose single
 * member is a complex type named Statemachine.
 */
package com.syvilia.sct.domain.scxml.msm;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.types.lib.StatechartLibrary;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class SCXMLStatechartLibrary extends StatechartLibrary {
	
	@Extension private TypesFactory factory = TypesFactory.eINSTANCE;
	
	@Override
	protected Package createBaseTypes() {
		// operator_doubleArrow runs the lambda on the new object and returns that object, so the
		// configured package is the result.
		return ObjectExtensions.operator_doubleArrow(factory.createPackage(), (Package pkg) -> {
			pkg.setName("");
			pkg.getMember();
			pkg.getMember().add(ObjectExtensions.operator_doubleArrow(factory.createComplexType(), (ComplexType it) -> {
				it.setName("Statemachine");
			}));
		});
	}
}
