/*
 * Names execution steps and checks identifiers for TypeScript output, extending the default naming
 * service. prefix maps each kind of step to a fixed word, and isKeyword compares names against the
 * KEYWORDS list from TypescriptKeywords. The class is marked as a singleton, so a single instance
 * holds the naming state for the generation run.
 */
package com.syvilia.sct.generator.typescript;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.DefaultNamingService;

@Singleton
public class TypescriptNamingService extends DefaultNamingService implements TypescriptKeywords{

	@Inject
	@Extension
	private SExecExtensions sExecExtensions;
	
	@Override
	protected String prefix(Step it, char separator) {
		// The tests run in a fixed order and the first one that holds decides the prefix, so
		// reordering them changes the result for a step that passes more than one test. The
		// separator argument is ignored.
		String result = null;
		
		boolean matched = false;
		if (!matched) {
			if (sExecExtensions.isCheckFunction(it)) {
				matched = true;
				result = "check";
			}
		}
		if (!matched) {
			if (sExecExtensions.isEntryAction(it)) {
				matched = true;
				result = "entryAction";
			}
		}
		if (!matched) {
			if (sExecExtensions.isExitAction(it)) {
				matched = true;
				result = "exitAction";
			}
		}
		if (!matched) {
			if (sExecExtensions.isEffect(it)) {
				matched = true;
				result = "effect";
			}
		}
		if (!matched) {
			if (sExecExtensions.isEnterSequence(it)) {
				matched = true;
				result = "enterSequence";
			}
		}
		if (!matched) {
			if (sExecExtensions.isDeepEnterSequence(it)) {
				matched = true;
				result = "deepEnterSequence";
			}
		}
		if (!matched) {
			if (sExecExtensions.isShallowEnterSequence(it)) {
				matched = true;
				result = "shallowEnterSequence";
			}
		}
		if (!matched) {
			if (sExecExtensions.isExitSequence(it)) {
				matched = true;
				result = "exitSequence";
			}
		}
		if (!matched) {
			if (sExecExtensions.isReactSequence(it)) {
				matched = true;
				result = "react";
			}
		}				
		
		// Any step that matches none of the kinds gets an empty prefix, never null.
		if (!matched) {
			result = "";
		}
			
		return result;
	}
	
	/**
	 * The comparison ignores case, so a name that differs from a keyword only in letter case still
	 * counts as that keyword. findFirst returns null when nothing matches, and isNullOrEmpty turns
	 * that into false.
	 */
	public boolean isKeyword(String name) {
		boolean isNullOrEmpty = StringExtensions.isNullOrEmpty(IterableExtensions.findFirst(Arrays.<String>asList(KEYWORDS), (String keyword) -> 
		keyword.equalsIgnoreCase(name)));
		return !isNullOrEmpty;
	}

}
