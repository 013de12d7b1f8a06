package com.syvilia.sct.ui.editor.wizards;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * Makes the first content of a new statechart file; a domain binds its own in its editor module.
 */
public interface IModelCreator {

	void create(Resource resource);
}
