package com.syvilia.sct.generator.core.extensions;

import com.syvilia.sct.model.sexec.transformation.config.DefaultFlowConfiguration;

/**
 * The execution semantics the code generators implement: those the statechart's annotations declare.
 * A generator binds it as the flow configuration of its model sequencer, or a subclass that decides
 * otherwise.
 */
public class CoreFlowConfiguration extends DefaultFlowConfiguration {

}
