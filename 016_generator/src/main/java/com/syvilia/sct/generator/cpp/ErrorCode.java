package com.syvilia.sct.generator.cpp;

/**
 * The error codes of generated C++ code with which a state machine tells that a callback of its
 * operations is not set: the mask, and the codes of the default interface, a named interface and the
 * internal scope, each the mask with its own bits.
 */
public enum ErrorCode {

	/**
	 * Each code is the mask with one extra bit, e.g. 0x4002 = 0x4000 | 0x0002.
	 */
	OCB_INIT_MASK("SC_OCB_INIT_MASK", 0x4000),

	OCB_DEFAULT_INIT("SC_OCB_DEFAULT_INIT", 0x4001),

	OCB_NAMED_INIT("SC_OCB_NAMED_INIT", 0x4002),

	OCB_INTERNAL_INIT("SC_OCB_INTERNAL_INIT", 0x4004);

	private final String name;

	private final int value;

	ErrorCode(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * The value as 16 binary digits.
	 */
	public String getBinaryValue() {
		// Pads on the left to 16 digits, e.g. 0x4004 gives "0100000000000100"; a value over 0xFFFF
		// would give more digits.
		return String.format("%16s", Integer.toBinaryString(value)).replace(' ', '0');
	}

	public String getHexValue() {
		// At least four upper-case hex digits, e.g. "0x4002".
		return String.format("0x%04X", value);
	}
}
