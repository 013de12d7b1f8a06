package com.syvilia.sct.generator.image.mock;

import com.garvolio.create.base.generator.core.types.Literals;

/**
 * The literals of the image generator, which writes no code: the defaults.
 */
public class MockLiterals extends Literals {

}
