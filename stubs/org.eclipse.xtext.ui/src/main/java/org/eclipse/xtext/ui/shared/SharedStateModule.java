/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the module of the state that Xtext's
 * editors share in a workbench (the workspace's index and resource sets). Outside a workbench there
 * is no such state, so it binds nothing.
 */
package org.eclipse.xtext.ui.shared;

import com.google.inject.AbstractModule;

public class SharedStateModule extends AbstractModule {

	@Override
	protected void configure() {
	}
}
