/*
 * Maps a state enumeration type to the state enum of the statechart it originates from.
 */
package com.syvilia.sct.generator.cpp11.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.sct.generator.c.types.PlatformTypeMapping;
import com.syvilia.sct.generator.core.codemodel.StateEnum;

import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
public class Cpp11PlatformTypeMapping extends PlatformTypeMapping {
	@Inject
	@Extension
	protected StateEnum _stateEnum;

	/**
	 * The enumeration is used only to find its origin statechart; the state enum is then looked up
	 * from that statechart.
	 */
	public Type platformStateEnumeration(final Type enumeration) {
		return this._stateEnum.stateEnum(this._statechartUtil.getOriginStatechart(enumeration));
	}
}
