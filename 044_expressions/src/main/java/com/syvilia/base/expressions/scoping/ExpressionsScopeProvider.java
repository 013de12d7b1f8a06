package com.syvilia.base.expressions.scoping;

/**
 * The Expressions language's scope provider: the generated default (local names, then imported namespaces,
 * then the global index).
 */
public class ExpressionsScopeProvider extends AbstractExpressionsScopeProvider {
}
