package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Type;

import org.eclipse.xtext.xbase.lib.Pair;

@ImplementedBy(DefaultMacroDefinitionParser.class)
public interface IMacroDefinitionParser {

	/**
	 * Returns the inferred type and evaluated value of a macro's replacement text; the default
	 * implementation returns type "any" and null on failure.
	 */
	Pair<Type, Object> parseMacroDefinition(String expansion);

}
