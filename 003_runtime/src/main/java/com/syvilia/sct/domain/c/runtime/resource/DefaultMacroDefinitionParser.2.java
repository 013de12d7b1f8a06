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
		parserRule = XtextFactory.eINSTANCE.createParserRule();
		parserRule.setName(Expression.class.getSimpleName());
	}

	/**
	 * Synchronized because the singleton shares one parser and rule across callers.
	 */
	@Override
	public synchronized Pair<Type, Object> parseMacroDefinition(String expansion) {
		try {
			IParseResult parseResult = parser.parse(parserRule, new StringReader(expansion));
			// Unparsable text such as an empty expansion or "(" yields type any with a null value
			// rather than an error.
			if (parseResult.hasSyntaxErrors()) {
				return Pair.<Type, Object>of(ts.getType("any"), null);
			}

			// evaluate
			final Expression macroExpr = (Expression)parseResult.getRootASTElement();
			final Type type = typeInferrer.infer(macroExpr).getType();
			// Evaluation runs in a fresh empty execution context, so expansions that refer to
			// other names fail and take the catch path.
			final Object result = interpreter.evaluate(macroExpr, SRuntimeFactory.eINSTANCE.createExecutionContext());
			return Pair.<Type, Object>of(type, result);
		} catch (Exception e) {
			return Pair.<Type, Object>of(ts.getType("any"), null);
		}
	}

}
