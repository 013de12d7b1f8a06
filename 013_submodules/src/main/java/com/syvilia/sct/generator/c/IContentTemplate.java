package com.syvilia.sct.generator.c;

import com.syvilia.sct.model.sexec.ExecutionFlow;

/**
 * A file of the C generator: its content for a state machine's flow.
 */
public interface IContentTemplate extends com.syvilia.sct.generator.core.artifacts.IContentTemplate<ExecutionFlow> {

}
