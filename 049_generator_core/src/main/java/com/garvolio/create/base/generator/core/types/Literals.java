package com.garvolio.create.base.generator.core.types;

import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;

/**
 * The literals of a target language: how a value or a model element is written in code. The defaults
 * are those of the C family; a target language overrides what it writes differently (e.g. nullptr).
 */
public class Literals {

	public String NULL_LITERAL() {
		return "null";
	}

	/**
	 * What stands between an enumeration type and its enumerator.
	 */
	public String ENUM_SEPARATOR() {
		return ".";
	}

	/**
	 * What stands between the segments of a namespace.
	 */
	public String NAMESPACE_SEPARATOR() {
		return ".";
	}

	/**
	 * The value or element as written in code:
	 * <ul>
	 * <li>null: {@link #NULL_LITERAL()};</li>
	 * <li>a string: in double quotes, with backslash, quotes and control characters escaped;</li>
	 * <li>a boolean or number: its Java form (a float with the suffix f);</li>
	 * <li>an enumerator: its enumeration's literal, {@link #ENUM_SEPARATOR()} and its name;</li>
	 * <li>another named element (a type, a declaration): its name.</li>
	 * </ul>
	 * 
	 * @throws IllegalArgumentException
	 *             for anything else
	 */
	public String asLiteral(Object it) {
		if (it == null) {
			return NULL_LITERAL();
		}
		if (it instanceof String) {
			return stringLiteral((String) it);
		}
		// Float is checked before Number, because Float is also a Number and would otherwise lose
		// the suffix. For example, 1.5f gives "1.5f", while the Double 1.5 gives "1.5".
		if (it instanceof Float) {
			return it + "f";
		}
		if (it instanceof Boolean || it instanceof Number) {
			return it.toString();
		}
		// Enumerator comes before NamedElement so that it gets its enumeration prefix, e.g.
		// Color.RED; without an owning enumeration, only its name is used.
		if (it instanceof Enumerator) {
			Enumerator enumerator = (Enumerator) it;
			EnumerationType enumeration = enumerator.getOwningEnumeration();
			// The recursion ends at the NamedElement case, which gives the enumeration's name.
			return enumeration == null ? enumerator.getName() : asLiteral(enumeration) + ENUM_SEPARATOR() + enumerator.getName();
		}
		if (it instanceof NamedElement) {
			return ((NamedElement) it).getName();
		}
		// Any other type of value has no literal.
		throw new IllegalArgumentException("No literal for " + it);
	}

	protected String stringLiteral(String value) {
		StringBuilder result = new StringBuilder("\"");
		// Only the quote, backslash, newline, carriage return and tab are escaped; every other
		// character is copied as it is. For example, a"b gives "a\"b".
		for (char c : value.toCharArray()) {
			switch (c) {
			case '"':
				result.append("\\\"");
				break;
			case '\\':
				result.append("\\\\");
				break;
			case '\n':
				result.append("\\n");
				break;
			case '\r':
				result.append("\\r");
				break;
			case '\t':
				result.append("\\t");
				break;
			default:
				result.append(c);
			}
		}
		return result.append('"').toString();
	}
}
