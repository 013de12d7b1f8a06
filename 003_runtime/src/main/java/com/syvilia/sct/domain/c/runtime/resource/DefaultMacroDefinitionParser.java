package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;

import java.io.StringReader;

import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.XtextFactory;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.xbase.lib.Pair;

/**
 * Provides functionality to determine the type and value for a macro definition.<br>
 * Usage example:
 *
 * <pre>
 * Pair<Type, Object> pair = macroDefinitionParser.parseMacroDefinition({@link IASTMacroDefinition#getExpansion()});
 * Type type = pair.getLeft();
 * Object value = pair.getRight()
 * </pre>
 *
 * A single shared instance; parseMacroDefinition is synchronized, so callers use the parser,
 * inferrer and interpreter one at a time.
 */
@Singleton
public class DefaultMacroDefinitionParser implements IMacroDefinitionParser {

	@Inject
	private IParser parser;

	@Inject
	private ITypeSystemInferrer typeInferrer;

	@Inject
	private IExpressionInterpreter interpreter;

	@Inject
	private ITypeSystem ts;

	private ParserRule parserRule;

	/**
	 * Creates a new {@link DefaultMacroDefinitionParser} instance.
	 */
	public DefaultMacroDefinitionParser() {
		// The rule is named after Expression so a macro's replacement text is parsed as one
		// expression.
		parserRule = XtextFactory.eINSTANCE.createParserRule();
		this.parserRule.setName(Expression.class.getSimpleName());
	}

	@Override
	public synchronized Pair<Type, Object> parseMacroDefinition(String expansion) {
		try {
			IParseResult parseResult = this.parser.parse(this.parserRule, new StringReader(expansion));
			if (parseResult.hasSyntaxErrors()) {
				// Syntax errors, and any exception during inference or evaluation, yield type
				// "any" with a null value instead of propagating.
				return Pair.of(this.ts.getType("any"), null);
			}
			final Expression macroExpr = ((Expression) parseResult.getRootASTElement());
			Type _type = this.typeInferrer.infer(macroExpr).getType();
			// A fresh execution context per call means no state carries over between macros.
			Object result = this.interpreter.evaluate(macroExpr, SRuntimeFactory.eINSTANCE.createExecutionContext());
			return Pair.of(_type, result);
		} catch (Exception _e) {
			return Pair.of(this.ts.getType("any"), null);
		}
	}

}
