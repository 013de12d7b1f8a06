package com.syvilia.sct.generator.core.types;

import com.google.inject.ImplementedBy;

/**
 * The type names of a generator's target language, as the generators bind it; the generator core links
 * the base interface to it, so that both give the same names unless a generator binds them apart.
 */
@ImplementedBy(DefaultCodegenTypeSystemAccess.class)
public interface ICodegenTypeSystemAccess extends com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess {

}
