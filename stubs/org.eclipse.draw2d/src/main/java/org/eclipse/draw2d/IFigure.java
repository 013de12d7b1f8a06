/*
 * Stand-in for Draw2d's figure (Draw2d is not served by Maven Central): only the called member. The
 * stand-in's figures lay nothing out: the diagram rendering stand-in draws from the notation views.
 */
package org.eclipse.draw2d;

public interface IFigure {

	/**
	 * Lays out the figure and its children where they are invalid.
	 */
	void validate();
}
