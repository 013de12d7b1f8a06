/*
 * Normalizes names and text for the transformation. transformName keeps a name as given when a
 * type in the injected TransformationContext has exactly that name, and lower-cases it otherwise.
 * makeNullIfEmpty maps empty text to null but rejects null itself.
 */
package com.syvilia.sct.uml2.transformation.util;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.sct.uml2.transformation.TransformationContext;

import java.util.Arrays;

import org.eclipse.uml2.uml.Type;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

public class StringExtension {

	@Inject
	private TransformationContext context;

	public final String LINE_BREAK = System.getProperty("line.separator");
	
	protected String _makeNullIfEmpty(String it) {
		boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(it);
		if (_isNullOrEmpty) {
			return null;
		} else {
			return it;
		}
	}

	/**
	 * Converts to String and re-enters the dispatcher, so an empty StringBuilder also yields null.
	 */
	protected String _makeNullIfEmpty(final CharSequence it) {
		return this.makeNullIfEmpty(it.toString());
	}

	
	public String transformName(String name) {
		String result = null;
		final String name1 = name;
		// Null or empty names return null before the context's types are read.
		boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(name);
		if (_isNullOrEmpty) {
			return null;
		}

		String result1 = null;
		Functions.Function1<Type, Boolean> _function = new Functions.Function1<Type, Boolean>() {
			@Override
			public Boolean apply(final Type t2) {
				String _name = t2.getName();
				boolean _equals = Objects.equal(_name, name1);
				return Boolean.valueOf(_equals);
			}
		};
		// Matching is case-sensitive: with a type named "Signal", "Signal" stays unchanged but
		// "SIGNAL" becomes "signal".
		boolean _exists = IterableExtensions.exists(this.context.getTypes(), _function);

		// Names of known types keep their case, all others are lower-cased
		if (_exists) {
			result1 = name;
		} else {
			result1 = name.toLowerCase();
		}

		result = result1;
		return result;
	}

	// Dispatches on the runtime type of the argument
	public String makeNullIfEmpty(final CharSequence it) {

		// A null argument fails every branch test and ends in the IllegalArgumentException.
		if (it instanceof String) {
			return _makeNullIfEmpty((String) it);
		} else if (it != null) {
			return _makeNullIfEmpty(it);
		} else {
			throw new IllegalArgumentException(new StringBuilder("Unhandled parameter types: ")
					.append(Arrays.asList(new Object[]{it}).toString()).toString());
		}

	}
}
