package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Type;

import org.eclipse.xtext.xbase.lib.Pair;

/**
 * Provides functionality to determine the type and value for a macro definition.<br>
 * Use {@link IMacroDefinitionParser} to determine the type and value for a macro definition:
 *
 * <pre>
 * Pair<Type, Object> pair = macroDefinitionParser.parseMacroDefinition({@link IASTMacroDefinition#getExpansion()});
 * Type type = pair.getLeft();
 * Object value = pair.getRight()
 * </pre>
 *
 */
@ImplementedBy(DefaultMacroDefinitionParser.class)
public interface IMacroDefinitionParser {

	/**
	 * Returns the inferred type and evaluated value of a macro's replacement text; the default
	 * implementation returns type "any" and null on failure.
	 *
	 * @param expansion the expansion expression to parse
	 * @return an {@link Pair} with the type and value of the expression
	 */
	Pair<Type, Object> parseMacroDefinition(String expansion);

}
