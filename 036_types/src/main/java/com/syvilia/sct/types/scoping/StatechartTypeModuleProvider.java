package com.syvilia.sct.types.scoping;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.types.lib.StatechartLibrary;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

/**
 * The module that lets statecharts use other statecharts as types: the statechart library and the
 * statechart-to-type transformation, one of each per injector so that every statechart's type
 * description is made once.
 */
public class StatechartTypeModuleProvider implements IModuleProvider {

	@Override
	public Module getModule(String... options) throws IllegalArgumentException {
		return new AbstractModule() {
			@Override
			protected void configure() {
				bind(StatechartLibrary.class).in(Scopes.SINGLETON);
				bind(Statechart2TypeTransformation.class).in(Scopes.SINGLETON);
			}
		};
	}
}
