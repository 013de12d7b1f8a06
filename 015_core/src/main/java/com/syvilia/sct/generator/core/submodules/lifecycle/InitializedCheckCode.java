package com.syvilia.sct.generator.core.submodules.lifecycle;

/**
 * Generator submodule contract for the code that checks that a state machine is initialized before it
 * is used. A generator binds its implementation under this type; the members the life cycle code calls
 * come with the generator that calls them (the first commit calls none).
 */
public interface InitializedCheckCode {

}
