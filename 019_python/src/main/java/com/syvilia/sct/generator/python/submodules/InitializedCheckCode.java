package com.syvilia.sct.generator.python.submodules;

/**
 * A Python state machine is initialized by its constructor, so no method checks that it was.
 */
public class InitializedCheckCode implements com.syvilia.sct.generator.core.submodules.lifecycle.InitializedCheckCode {

}
