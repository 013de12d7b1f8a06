package com.syvilia.sct.model.stext.naming;

import com.google.inject.Singleton;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.sgraph.naming.IdentifierConverter;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Qualified names of statechart elements. The statechart, its regions and their vertices are named by
 * their names as identifiers (see IdentifierConverter), each below its container: the state A in the
 * region "main region" of the statechart Light is Light.main_region.A. Everything else is named by its
 * name below the nearest named container: an event e of the interface sensor is Light.sensor.e, one of
 * the unnamed interface Light.e.
 */
@Singleton
public class StextNameProvider extends DefaultDeclarativeQualifiedNameProvider {

	protected QualifiedName qualifiedName(Statechart statechart) {
		// A statechart's name has no prefix, whatever contains it.
		return segment(null, statechart.getName());
	}

	protected QualifiedName qualifiedName(Region region) {
		return segment(region.eContainer(), region.getName());
	}

	protected QualifiedName qualifiedName(Vertex vertex) {
		// A vertex is named below its region: state B in region r of composite state A gives
		// Light.main_region.A.r.B.
		return segment(vertex.getParentRegion(), vertex.getName());
	}

	/**
	 * The container's name with the name as identifier appended; null for an element without name.
	 */
	protected QualifiedName segment(EObject container, String name) {
		// Null leaves the element without a qualified name.
		if (name == null || name.isEmpty()) {
			return null;
		}
		QualifiedName segment = QualifiedName.create(IdentifierConverter.toIdentifier(name));
		// An unnamed container adds nothing, so a state A in an unnamed region is just A.
		QualifiedName containerName = container == null ? null : getFullyQualifiedName(container);
		return containerName == null ? segment : containerName.append(segment);
	}
}
