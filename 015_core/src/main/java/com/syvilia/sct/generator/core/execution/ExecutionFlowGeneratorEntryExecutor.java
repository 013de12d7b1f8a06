package com.syvilia.sct.generator.core.execution;

import com.google.inject.Inject;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * Generates a statechart entry with the bound {@link IExecutionFlowGenerator}: the bound model sequencer
 * transforms the statechart into its execution flow, which the generator writes.
 */
public class ExecutionFlowGeneratorEntryExecutor extends AbstractGeneratorEntryExecutor {

	@Inject
	protected IModelSequencer sequencer;

	@Inject
	protected IExecutionFlowGenerator generator;

	@Override
	protected void generate(GeneratorEntry entry, ISCTFileSystemAccess fsa) {
		// The entry's element must be a Statechart. Otherwise the cast throws, and the generator
		// lookup reports that as the entry's error status.
		generator.generate(createExecutionFlow((Statechart) entry.getElementRef()), entry, fsa);
	}

	/**
	 * @throws IllegalStateException
	 *             if the sequencer reports an error, with its message
	 */
	protected ExecutionFlow createExecutionFlow(Statechart statechart) {
		ListBasedValidationIssueAcceptor acceptor = new ListBasedValidationIssueAcceptor();
		ExecutionFlow flow = sequencer.transform(statechart, acceptor);
		// The first error issue aborts, and the flow is not generated. Warnings and infos are
		// ignored.
		for (ValidationIssue issue : acceptor.getIssues()) {
			if (issue.getSeverity() == ValidationIssue.Severity.ERROR) {
				throw new IllegalStateException("'" + statechart.getName() + "' cannot be transformed: " + issue.getMessage());
			}
		}
		return flow;
	}
}
