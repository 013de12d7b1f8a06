package com.syvilia.sct.model.sgraph.naming;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Qualified names of the statechart structure: the statechart's namespace segments and name,
 * then the names of the regions and vertices down to the element, each turned into an identifier.
 * State "Blink" in region "r" of state "On" in region "main region" of statechart "Light" in
 * namespace "a.b" is "a.b.Light.main_region.On.r.Blink".
 */
public class SGraphShortNameProvider extends IQualifiedNameProvider.AbstractImpl {

	/**
	 * Null for elements without a name and for anything that is not a statechart, region or
	 * vertex. An unnamed region or state adds no segment to the names below it.
	 */
	@Override
	public QualifiedName getFullyQualifiedName(EObject obj) {
		if (obj instanceof Statechart) {
			return statechartName((Statechart) obj);
		}
		if (obj instanceof Region || obj instanceof Vertex) {
			String name = ((NamedElement) obj).getName();
			// Returning null here lets parentName skip the element, so the names below it attach
			// to the next named container.
			if (name == null || name.isEmpty()) {
				return null;
			}
			// Only region and vertex names are converted. The statechart name and namespace
			// segments are used as they are.
			QualifiedName segment = QualifiedName.create(IdentifierConverter.toIdentifier(name));
			QualifiedName parent = parentName(obj.eContainer());
			return parent == null ? segment : parent.append(segment);
		}
		return null;
	}

	protected QualifiedName statechartName(Statechart statechart) {
		String name = statechart.getName();
		if (name == null || name.isEmpty()) {
			return null;
		}
		String namespace = statechart.getNamespace();
		if (namespace == null || namespace.isEmpty()) {
			return QualifiedName.create(name);
		}
		// The namespace "a.b" gives the segments "a" and "b", and the name comes after them.
		return QualifiedName.create(namespace.split("\\.")).append(name);
	}

	/**
	 * The name of the nearest container that has one.
	 */
	protected QualifiedName parentName(EObject container) {
		// Containers that are not a statechart, region or vertex also give null and are passed
		// over.
		while (container != null) {
			QualifiedName name = getFullyQualifiedName(container);
			if (name != null) {
				return name;
			}
			container = container.eContainer();
		}
		return null;
	}
}
