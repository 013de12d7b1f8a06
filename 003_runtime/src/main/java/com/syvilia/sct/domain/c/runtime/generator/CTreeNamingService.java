/*
 * Limits generated identifiers to 31 characters and escapes names that match a C keyword. Both
 * initialization entry points set the limit before delegating to the base service, so the limit is
 * in place before any names are built.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.google.inject.Singleton;
import com.syvilia.sct.generator.c.CKeywords;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.naming.tree.TreeNamingService;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.Arrays;

import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@Singleton
public class CTreeNamingService extends TreeNamingService {

	/**
	 * Length limit passed to the base service by both initializers.
	 */
	public static final int MAX_LENGTH = 31;

	@Override
	public void initializeNamingService(Statechart statechart) {
		// Must run before the super call, because the base initialization builds names under
		// whatever limit is set at that moment.
		setMaxLength(MAX_LENGTH);
		super.initializeNamingService(statechart);
	}

	@Override
	public void initializeNamingService(ExecutionFlow flow) {
		setMaxLength(MAX_LENGTH);
		super.initializeNamingService(flow);
	}

	/**
	 * A keyword gets the inherited separator and "ID" appended before identifier conversion, so a
	 * name matching a listed keyword no longer collides with it. A name that is not a keyword goes
	 * to asIdentifier unchanged.
	 */
	public String asEscapedIdentifier(String it) {
		String _xifexpression = null;
		boolean _isKeyword = this.isKeyword(it);
		if (_isKeyword) {
			StringBuilder _append = new StringBuilder(it);
			String _plus = (_append.toString() + Character.valueOf(this.separator));
			_xifexpression = (_plus + "ID");
		} else {
			_xifexpression = it;
		}
		final String temp = _xifexpression;
		return this.asIdentifier(temp);
	}

	/**
	 * The match ignores case, so if the list holds "int", then "INT" and "Int" also count as
	 * keywords.
	 */
	public boolean isKeyword(final String name) {
		final Functions.Function1<String, Boolean> _function = new Functions.Function1<String, Boolean>() {
			@Override
			public Boolean apply(final String it) {
				return Boolean.valueOf(it.equalsIgnoreCase(name));
			}
		};
		String _findFirst = IterableExtensions.<String> findFirst(
				Arrays.asList(CKeywords.C_KEYWORDS), _function);
		// findFirst returns null when no entry matches, which isNullOrEmpty turns into false.
		boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_findFirst);
		return !_isNullOrEmpty;
	}
}
