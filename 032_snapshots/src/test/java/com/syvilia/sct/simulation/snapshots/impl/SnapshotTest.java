package com.syvilia.sct.simulation.snapshots.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.inject.Guice;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.sct.simulation.snapshots.IExecutionContextValidator;
import com.syvilia.sct.simulation.snapshots.SnapshotModule;

class SnapshotTest {

	@TempDir
	Path dir;

	/**
	 * A snapshot's active states refer to the statechart's file: one that the file no longer has makes the
	 * snapshot, as it is read back, invalid.
	 */
	@Test
	void aSnapshotIsInvalidOnceItsActiveStateIsGoneFromTheStatechart() throws IOException {
		// The registry is global; it lets files with the "xmi" extension be loaded when the
		// snapshot's references are resolved.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		IExecutionContextValidator validator = Guice.createInjector(new SnapshotModule()).getInstance(IExecutionContextValidator.class);
		Statechart statechart = SGraphFactory.eINSTANCE.createStatechart();
		Region region = SGraphFactory.eINSTANCE.createRegion();
		State on = SGraphFactory.eINSTANCE.createState();
		// An unnamed state comes first, so that once "on" is removed no other vertex moves into
		// its position and the reference cannot resolve to it.
		region.getVertices().add(SGraphFactory.eINSTANCE.createState());
		region.getVertices().add(on);
		statechart.getRegions().add(region);
		Resource file = new XMIResourceImpl(URI.createFileURI(dir.resolve("a.xmi").toString()));
		file.getContents().add(statechart);
		// Saved so that the active state has a file URI the serialized snapshot can refer to.
		file.save(null);
		ExecutionContext context = SRuntimeFactory.eINSTANCE.createExecutionContext();
		context.getActiveStates().add(on);
		Snapshot snapshot = new Snapshot(null);
		String xmi = snapshot.serialize(context);

		assertTrue(validator.isValid(snapshot.parse(xmi), statechart));
		// The same text is parsed again, this time against the saved file without "on".
		region.getVertices().remove(on);
		file.save(null);
		assertFalse(validator.isValid(snapshot.parse(xmi), statechart));
	}
}
