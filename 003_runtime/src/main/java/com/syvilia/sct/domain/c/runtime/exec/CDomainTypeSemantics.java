/*
 * Treats a type as a reference type when the injected type system reports it as the same as its
 * "pointer" type. Every type the parent counts as a reference type still counts.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sexec.extensions.SexecTypeSemantics;

import org.eclipse.xtext.xbase.lib.Extension;

public class CDomainTypeSemantics extends SexecTypeSemantics {
	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;
	
	@Override
	public boolean isReferenceType(Type type) {
		return isPointer(type) || super.isReferenceType(type);
	}
	
	protected boolean isPointer(Type type){
		return (_iTypeSystem.isSame(type, _iTypeSystem.getType("pointer")));
	};
	
}
