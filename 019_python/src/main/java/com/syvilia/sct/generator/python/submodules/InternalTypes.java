/*
 * Renders the code for each complex type derived from an execution flow, using the injected code
 * renderer, and concatenates the results into one string. Both helpers arrive by Guice injection,
 * so instances must come from an injector before internalTypes is called.
 */
package com.syvilia.sct.generator.python.submodules;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class InternalTypes {
	@Inject
	@Extension
	private SExecExtensions _sExecExtensions;
	
	@Inject
	@Extension
	private TypeCode _typeCode;
	
	
	public String internalTypes(ExecutionFlow it){
		Functions.Function1<ComplexType, CharSequence> typeToCode = 
				ct -> _typeCode.toCode(ct); 
		 // The output keeps the order that derivedComplexTypes returns, and join adds no separator
		 // between the rendered pieces.
		 return IterableExtensions.join(ListExtensions.<ComplexType,CharSequence>map(_sExecExtensions.derivedComplexTypes(it), typeToCode));
	}
}
