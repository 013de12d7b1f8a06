/*
 * Compiles search text into a java.util.regex Pattern. The text is either used as a regex directly
 * or converted from plain text, in which * and ? are wildcards and a backslash escapes them. The
 * source text and the generated regex text are kept alongside the compiled pattern.
 */
package com.syvilia.sct.search.core.filter;

import java.util.regex.Pattern;

public class PatternBuilder {
	private Pattern pattern;
	private String patternText;
	private String sourceText;

	public static class NonRegexPatternHelper {
		/**
		 * Makes a single pass with an escaping flag that a lone backslash sets. An escaped * or ?
		 * stays literal, so "a\*b" gives a\*b, while "a*b?" gives a.*b. as a regex.
		 */
		public static String generateRegexTextPattern(String text) {
			StringBuffer stringBuffer = new StringBuffer();
			boolean escaping = false;
			for (int i = 0; i < text.length(); i++) {
				char singleChar = text.charAt(i);
				switch (singleChar) {
				case '\\':
					if (escaping) {
						// A doubled backslash emits an escaped backslash, which matches one
						// literal backslash.
						stringBuffer.append("\\\\");
					}
					escaping = !escaping;
					break;
				case '.':
				case '[':
				case ']':
				case '(':
				case ')':
				case '^':
				case '$':
				case '<':
				case '>':
				case '=':
				case '!':
				case '+':
				case '-':
				case '|':
				case '{':
				case '}':
					if (escaping) {
						// A backslash before a metacharacter is kept as a literal backslash before
						// the escaped character, so "\." gives \\\. and matches the two characters
						// "\.".
						stringBuffer.append("\\\\");
					}
					stringBuffer.append('\\');
					stringBuffer.append(singleChar);
					escaping = false;
					break;
				case '*':
					if (escaping) {
						stringBuffer.append('\\');
						stringBuffer.append(singleChar);
					} else {
						// An unescaped * matches any run of characters except line terminators,
						// because DOTALL is not set.
						stringBuffer.append(".*");
					}
					escaping = false;
					break;
				case '?':
					if (escaping) {
						stringBuffer.append('\\');
						stringBuffer.append(singleChar);
					} else {
						// An unescaped ? matches exactly one character other than a line
						// terminator.
						stringBuffer.append(".");
					}
					escaping = false;
					break;
				default:
					if (escaping) {
						stringBuffer.append("\\\\");
					}
					stringBuffer.append(singleChar);
					escaping = false;
					break;
				}
			}

			// A trailing lone backslash leaves escaping set and emits nothing, so "ab\" gives ab.
			return stringBuffer.toString();
		}
	}

	public PatternBuilder(String text) {
		this(text, true, false);
	}

	public PatternBuilder(String text, boolean isCaseSensitive, boolean isRegexFilter) {
		this.sourceText = text;
		// Regex text is compiled as given, so invalid syntax makes this constructor throw
		// PatternSyntaxException.
		if (!isRegexFilter) {
			this.patternText = NonRegexPatternHelper.generateRegexTextPattern(text);
		} else {
			this.patternText = text;
		}
		if (isCaseSensitive) {
			pattern = Pattern.compile(patternText);
		} else {
			// CASE_INSENSITIVE on its own folds only US-ASCII letters.
			pattern = Pattern.compile(patternText, Pattern.CASE_INSENSITIVE);
		}
	}

	public Pattern getPattern() {
		return pattern;
	}

	public String getPatternText() {
		return patternText;
	}

	public String getSourceText() {
		return sourceText;
	}

}
