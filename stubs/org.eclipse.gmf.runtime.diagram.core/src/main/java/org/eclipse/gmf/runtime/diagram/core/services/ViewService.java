/*
 * Stand-in for GMF's view service (GMF is not served by Maven Central), which has the registered view
 * providers make the views of semantic elements: the stand-in has no providers and makes a plain node of
 * the semantic hint's type for the element, a child of the container.
 */
package org.eclipse.gmf.runtime.diagram.core.services;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;

public final class ViewService {

	private ViewService() {
	}

	public static Node createNode(View container, EObject element, String semanticHint, PreferencesHint preferencesHint) {
		// Hint unused; GMF styles new views from it.
		Node node = NotationFactory.eINSTANCE.createNode();
		node.setType(semanticHint);
		node.setElement(element);
		container.insertChild(node);
		return node;
	}
}
