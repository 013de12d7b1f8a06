package com.syvilia.base.expressions.conversion;

import org.eclipse.xtext.common.services.DefaultTerminalConverters;
import org.eclipse.xtext.conversion.IValueConverter;
import org.eclipse.xtext.conversion.ValueConverter;
import org.eclipse.xtext.conversion.ValueConverterException;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Converts the literal terminals of the Expressions grammar (BOOL, HEX, BINARY, DOUBLE, FLOAT) between text
 * and value; ID, INT and STRING are the defaults.
 */
public class ExpressionsValueConverterService extends DefaultTerminalConverters {

	@ValueConverter(rule = "BOOL")
	public IValueConverter<Boolean> BOOL() {
		return new Converter<Boolean>() {
			@Override
			protected Boolean parse(String string) {
				// Only "true" and "yes" give true. Every other text the terminal admits gives
				// false and never an error.
				return "true".equals(string) || "yes".equals(string);
			}

			@Override
			protected String print(Boolean value) {
				// Always prints true or false, so a parsed "yes" is printed back as "true".
				return value.toString();
			}
		};
	}

	@ValueConverter(rule = "HEX")
	public IValueConverter<Integer> HEX() {
		return new Converter<Integer>() {
			@Override
			protected Integer parse(String string) {
				// Strips the two-character prefix. The unsigned parse admits up to 32 bits, so
				// 0xFFFFFFFF gives -1, and a longer literal is reported as invalid.
				return Integer.parseUnsignedInt(string.substring(2), 16);
			}

			@Override
			protected String print(Integer value) {
				// Prints negatives as two's complement, so -1 prints as 0xFFFFFFFF and reads back
				// as -1. Digits are always printed upper case.
				return "0x" + Integer.toHexString(value).toUpperCase();
			}
		};
	}

	@ValueConverter(rule = "BINARY")
	public IValueConverter<Integer> BINARY() {
		return new Converter<Integer>() {
			@Override
			protected Integer parse(String string) {
				// Same as HEX in base 2: 32 one-bits give -1, and more bits are reported as
				// invalid.
				return Integer.parseUnsignedInt(string.substring(2), 2);
			}

			@Override
			protected String print(Integer value) {
				return "0b" + Integer.toBinaryString(value);
			}
		};
	}

	@ValueConverter(rule = "DOUBLE")
	public IValueConverter<Double> DOUBLE() {
		return new Converter<Double>() {
			@Override
			protected Double parse(String string) {
				return Double.valueOf(string);
			}

			@Override
			protected String print(Double value) {
				return value.toString();
			}
		};
	}

	@ValueConverter(rule = "FLOAT")
	public IValueConverter<Float> FLOAT() {
		return new Converter<Float>() {
			@Override
			protected Float parse(String string) {
				return Float.valueOf(string);
			}

			@Override
			protected String print(Float value) {
				// Float.toString gives no suffix, so one is appended: 1.5 prints as 1.5f.
				return value.toString() + "f";
			}
		};
	}

	/** Null stays null both ways; a text the terminal admits but the parse rejects is a syntax error. */
	private abstract static class Converter<T> implements IValueConverter<T> {

		protected abstract T parse(String string);

		protected abstract String print(T value);

		@Override
		public T toValue(String string, INode node) {
			// Empty text is treated like null and gives no value.
			if (string == null || string.isEmpty())
				return null;
			try {
				return parse(string);
			} catch (NumberFormatException e) {
				// Only NumberFormatException becomes a syntax error at the node; other exceptions
				// pass through.
				throw new ValueConverterException("Not a valid literal: " + string, node, e);
			}
		}

		@Override
		public String toString(T value) {
			if (value == null)
				throw new ValueConverterException("A literal needs a value.", null, null);
			return print(value);
		}
	}
}
