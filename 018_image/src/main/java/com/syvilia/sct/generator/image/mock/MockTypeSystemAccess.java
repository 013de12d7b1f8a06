package com.syvilia.sct.generator.image.mock;

import com.syvilia.sct.generator.core.types.DefaultCodegenTypeSystemAccess;

/**
 * The type names of the image generator, which writes no code: the generator core's defaults.
 */
public class MockTypeSystemAccess extends DefaultCodegenTypeSystemAccess {

}
