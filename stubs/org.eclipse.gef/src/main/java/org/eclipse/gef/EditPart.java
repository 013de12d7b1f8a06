/*
 * Stand-in for GEF's edit part (GEF is not served by Maven Central): the controller of a model object
 * in a viewer, with the edit parts of its children. Only the called members.
 */
package org.eclipse.gef;

import java.util.List;

public interface EditPart {

	Object getModel();

	List<? extends EditPart> getChildren();

	/**
	 * Brings the children and the figure in line with the model.
	 */
	void refresh();
}
