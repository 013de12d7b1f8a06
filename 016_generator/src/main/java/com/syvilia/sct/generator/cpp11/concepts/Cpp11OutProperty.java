/*
 * Adjusts the observable getter of an out property for C++11 output: once the inherited step has
 * defined the getter, its return type is wrapped in a C++ reference type.
 */
package com.syvilia.sct.generator.cpp11.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.cpp.concepts.CppReference;
import com.syvilia.sct.model.sexec.concepts.SexecOutProperty;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@Singleton
public class Cpp11OutProperty extends SexecOutProperty {
	
	@Inject @Extension protected CppReference _cppReference;
	
	@Override
	protected void defineOutPropertyObservableGetter(Property p) {
		// The inherited definition runs first, so the getter fetched next already has the return
		// type that gets wrapped below.
		super.defineOutPropertyObservableGetter(p);
		
		Operation outPropertyObservableGetter = outPropertyObservableGetter(p);
		
		ObjectExtensions.operator_doubleArrow(
			outPropertyObservableGetter, 
			(Procedures.Procedure1<Operation>) operation -> {
				// return type becomes a reference to the predefined type
				TypeSpecifier predefined = operation.getTypeSpecifier();
				// The old specifier becomes the single type argument of the reference type, so a
				// getter typed T ends up typed as a reference to T.
				operation.setTypeSpecifier(_typeBuilder._typeSpecifier(
					_cppReference.cppReferenceType(), 
					new TypeSpecifier[]{predefined}
				));
			}
		);
	}

}
