package com.syvilia.base.expressions;

import com.syvilia.base.expressions.conversion.ExpressionsValueConverterService;

import org.eclipse.xtext.conversion.IValueConverterService;

/**
 * The Expressions language's Guice bindings: the generated ones plus the value converters of its literals.
 */
public class ExpressionsRuntimeModule extends AbstractExpressionsRuntimeModule {

	/**
	 * Literals of BOOL, HEX, BINARY, DOUBLE and FLOAT go through this service; the defaults handle
	 * the other terminals.
	 */
	@Override
	public Class<? extends IValueConverterService> bindIValueConverterService() {
		return ExpressionsValueConverterService.class;
	}
}
