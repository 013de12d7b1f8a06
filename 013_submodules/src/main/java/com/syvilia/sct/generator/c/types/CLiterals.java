package com.syvilia.sct.generator.c.types;

import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.base.types.Enumerator;

/**
 * The literals of C as sc_types.h defines them.
 */
public class CLiterals extends Literals {

	@Override
	public String NULL_LITERAL() {
		return "sc_null";
	}

	public String TRUE_LITERAL() {
		return "bool_true";
	}

	public String FALSE_LITERAL() {
		return "bool_false";
	}

	/**
	 * As {@link Literals#asLiteral(Object)}, but a boolean is written as bool_true or bool_false and an
	 * enumerator, which C scopes globally, by its name alone.
	 */
	@Override
	public String asLiteral(Object it) {
		// This is checked before the general case, so a Boolean is always written as bool_true or
		// bool_false.
		if (it instanceof Boolean) {
			return ((Boolean) it) ? TRUE_LITERAL() : FALSE_LITERAL();
		}
		if (it instanceof Enumerator) {
			// The name is not qualified, so the generated code relies on the enumerator's name
			// alone being unique in C.
			return ((Enumerator) it).getName();
		}
		return super.asLiteral(it);
	}
}
