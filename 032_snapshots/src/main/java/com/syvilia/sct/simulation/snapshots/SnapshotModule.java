/*
 * Guice module that binds the snapshot service, its execution-context validator and the
 * qualified-name provider to concrete classes, so an injector built from it gives
 * DefaultSnapshotService a DefaultExecutionContextValidator, whose own extensions field is
 * injected too.
 */
package com.syvilia.sct.simulation.snapshots;

import com.google.inject.AbstractModule;
import com.syvilia.sct.simulation.snapshots.impl.DefaultExecutionContextValidator;
import com.syvilia.sct.simulation.snapshots.impl.DefaultSnapshotService;

import org.eclipse.xtext.naming.IQualifiedNameProvider;
import com.syvilia.sct.model.stext.naming.StextNameProvider;

public class SnapshotModule extends AbstractModule {

	@Override
	protected void configure() {
	    bind(IQualifiedNameProvider.class).to(StextNameProvider.class);
		bind(ISnapshotService.class).to(DefaultSnapshotService.class);
		bind(IExecutionContextValidator.class).to(DefaultExecutionContextValidator.class);
	}
}
