package com.syvilia.sct.generator.c.typesystem;

import com.syvilia.base.types.typesystem.GenericTypeValueProvider;

/**
 * Default values of C types: those of their generic super types (bool as boolean, unsigned integer as
 * integer, float and double as real, a C enumeration its first enumerator), null for pointers and
 * other types.
 */
public class CTypeValueProvider extends GenericTypeValueProvider {
}
