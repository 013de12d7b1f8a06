package com.syvilia.sct.generator.core.templates;

import com.garvolio.create.base.generator.core.codepattern.TypeSystemAccessExpressionCode;

/**
 * The expression code of a generator: a generator extends it with the cases of its target language and
 * binds its subclass, also as the {@link TypeSystemAccessExpressionCode} the code patterns use.
 */
public class ExpressionsGenerator extends TypeSystemAccessExpressionCode {

}
