package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;

import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;

/**
 * Without an explicit binding, Guice injects C99StdTypeMapper; Cpp11StdTypeMapper has to be bound
 * to replace it.
 */
@ImplementedBy(C99StdTypeMapper.class)
public interface ISimpleTypeMapper {
	
	public Type map(IASTSimpleDeclSpecifier specifier);
	
	public Type map(IASTNamedTypeSpecifier specifier);

	public TypeSpecifier mapTypeSpecifier(IASTNamedTypeSpecifier specifier);
	
}
