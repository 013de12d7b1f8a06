package com.syvilia.sct.generator.core.templates;

/**
 * The expression code of a generator under its former name; see {@link ExpressionsGenerator}.
 */
public class Expressions extends ExpressionsGenerator {

}
