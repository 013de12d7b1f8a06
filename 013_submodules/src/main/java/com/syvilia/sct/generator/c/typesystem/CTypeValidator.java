package com.syvilia.sct.generator.c.typesystem;

import com.syvilia.base.types.validation.TypeValidator;

/**
 * The type checks of statecharts of the C domain, on the C type system that its modules bind.
 */
public class CTypeValidator extends TypeValidator {
}
