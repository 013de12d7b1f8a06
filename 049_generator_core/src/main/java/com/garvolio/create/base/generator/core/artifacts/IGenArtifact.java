package com.garvolio.create.base.generator.core.artifacts;

/**
 * An artifact a generator writes, e.g. one source file. What the artifact is made of is said by its
 * kind (a content template produces its text from a model object); generators register their artifacts
 * under a file name and an outlet and write them in one go.
 */
public interface IGenArtifact {

}
