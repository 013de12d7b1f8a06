package com.syvilia.sct.generator.core.execution;

import com.google.inject.Module;

/**
 * A domain's generator module (the module the domain contributes for the feature
 * {@value GeneratorExecutorLookup#GENERATOR_FEATURE} and the generator's id) that extends the module of
 * the generator entry: its bindings override the generator's, e.g. the type system access of the
 * domain's types. The bindings of a domain module without this mark are defaults, which the generator's
 * bindings override.
 */
public interface IGeneratorEntryModuleExtension extends Module {

}
