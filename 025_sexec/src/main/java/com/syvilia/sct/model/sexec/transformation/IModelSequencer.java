package com.syvilia.sct.model.sexec.transformation;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.validation.IValidationIssueAcceptor;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * Transforms a statechart into its execution flow.
 */
@ImplementedBy(ModelSequencer.class)
public interface IModelSequencer {

	/**
	 * Same as the two-argument form, but issues are collected into a list the caller never sees.
	 */
	ExecutionFlow transform(Statechart statechart);

	/**
	 * Reports what cannot be transformed (e.g. a region without initial entry) to the acceptor.
	 */
	ExecutionFlow transform(Statechart statechart, IValidationIssueAcceptor acceptor);
}
