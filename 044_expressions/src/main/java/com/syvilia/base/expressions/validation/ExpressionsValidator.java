package com.syvilia.base.expressions.validation;

/**
 * The Expressions language's validator: its checks are declared here (none yet beyond the generated ones).
 */
public class ExpressionsValidator extends AbstractExpressionsValidator {
}
