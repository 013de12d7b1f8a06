/*
 * Decides whether a deserialized execution context still fits: it resolves every cross-reference
 * of the context, then rejects it as soon as one active state is still an unresolved proxy. The
 * statechart argument is not read by this check.
 */
package com.syvilia.sct.simulation.snapshots.impl;

import com.google.inject.Inject;
import com.syvilia.sct.simulation.snapshots.IExecutionContextValidator;

import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.simulation.core.util.ExecutionContextExtensions;

public class DefaultExecutionContextValidator implements
		IExecutionContextValidator {

	@Inject
	private ExecutionContextExtensions contextExtensions;

	@Override
	public boolean isValid(ExecutionContext executionContext,
			Statechart statechart) {

		// Resolvable proxies are replaced by real states here, so a proxy left afterwards marks a
		// state that could not be found.
		EcoreUtil.resolveAll(executionContext);
		List<RegularState> allActiveStates = contextExtensions
				.getAllActiveStates(executionContext);
		// an active state that stays a proxy no longer exists in the statechart
		for (RegularState regularState : allActiveStates) {
			if (regularState.eIsProxy()) {
				return false;
			}
		}

		return true;
	}

}
