package com.syvilia.sct.generator.image.mock;

/**
 * {@link MockTypeSystemAccess} for the generator core's older interface, which it implements too.
 */
public class MockDeprecatedTypeSystemAccess extends MockTypeSystemAccess {

}
