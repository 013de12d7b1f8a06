package com.syvilia.sct.domain.validation;

import com.google.inject.Module;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.model.stext.validation.STextValidator;

import org.eclipse.xtext.service.SingletonBinding;
import org.eclipse.xtext.validation.Check;

/**
 * The locked test domain's statechart resources: the SText language with a validator of its own.
 */
public class LockedDomainModuleProvider extends ResourceModuleProvider {

	public static final String MSG_CHECKED = "Checked by the locked domain.";

	public static class LockedValidator extends STextValidator {
		@Check
		public void checkStatechart(Statechart statechart) {
			// A null feature puts the warning on the statechart itself, which the test reads as
			// "@Switch".
			warning(MSG_CHECKED, statechart, null);
		}
	}

	@Override
	protected Module getLanguageRuntimeModule() {
		return new STextRuntimeModule() {
			@Override
			@SingletonBinding(eager = true)
			public Class<? extends STextValidator> bindSTextValidator() {
				// LockedValidator extends the SText validator, so the SText checks still run
				// beside checkStatechart.
				return LockedValidator.class;
			}
		};
	}
}
