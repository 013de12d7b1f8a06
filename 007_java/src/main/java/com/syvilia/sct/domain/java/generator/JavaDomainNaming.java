/*
 * Maps model declarations to the identifier text used in generated Java code, with plain-name
 * rules for operations and properties, a qualified form for enumerators, and the inherited rules
 * for methods, events and variables.
 */
package com.syvilia.sct.domain.java.generator;

import java.util.Arrays;

import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import org.syvilia.sct.generator.java.Naming;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

public class JavaDomainNaming extends Naming {
	/* Dispatch methods for dispatch pattern */
	protected CharSequence _identifier(Operation op) {
		return op.getName();
	}

	protected CharSequence _identifier(Property property) {
		return property.getName();
	}
	
	protected CharSequence _identifier(Enumerator property) {
		EnumerationType enumeration = property.getOwningEnumeration();
		// Qualifies the name with its owning enumeration, so enumerator RED in enumeration Color
		// yields "Color.RED".
		return enumeration.getName() + "." + property.getName();
	}

	@Override
	public CharSequence identifier(Declaration decl) {
		// The checks run in a fixed order, so a declaration that matches several of these types
		// takes the first matching branch.
		if(decl instanceof Method)
			return _identifier((Method) decl);
		if(decl instanceof EventDefinition)
			return _identifier((EventDefinition) decl);
		if(decl instanceof VariableDefinition)
			return _identifier((VariableDefinition) decl);
		if(decl instanceof Enumerator)
			return _identifier((Enumerator) decl);
		if(decl instanceof Operation)
			return _identifier((Operation) decl);
		if(decl instanceof Property)
			return _identifier((Property) decl);
		// Any other declaration type ends here, and so does a null declaration, because it fails
		// every instanceof check.
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.<Object> asList(decl).toString());
	}
}
