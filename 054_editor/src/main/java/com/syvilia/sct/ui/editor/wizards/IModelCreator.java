package com.syvilia.sct.ui.editor.wizards;

/**
 * Makes the first content of a new statechart file (for the diagram editor's new-statechart wizard, which
 * is not in the build); a domain binds its own in its editor module.
 */
public interface IModelCreator {
}
