/*
 * Stand-in for the GMF notation model (not served by Maven Central): the value of one bendpoint of an
 * edge, given as its offsets from the edge's source and from its target. It is the instance class of
 * the RelativeBendpoint data type of model/notation.ecore, which holds RelativeBendpoints.points; the
 * generated NotationFactoryImpl converts it to and from the text "[sourceX, sourceY, targetX, targetY]".
 */
package org.eclipse.gmf.runtime.notation.datatype;

import java.util.Objects;

/**
 * An immutable bendpoint: its distance from the source end of the edge and from the target end.
 */
public final class RelativeBendpoint {

	private final int sourceX;
	private final int sourceY;
	private final int targetX;
	private final int targetY;

	public RelativeBendpoint(int sourceX, int sourceY, int targetX, int targetY) {
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.targetX = targetX;
		this.targetY = targetY;
	}

	/** Horizontal offset from the edge's source. */
	public int getSourceX() {
		return sourceX;
	}

	/** Vertical offset from the edge's source. */
	public int getSourceY() {
		return sourceY;
	}

	/** Horizontal offset from the edge's target. */
	public int getTargetX() {
		return targetX;
	}

	/** Vertical offset from the edge's target. */
	public int getTargetY() {
		return targetY;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof RelativeBendpoint)) {
			return false;
		}
		RelativeBendpoint that = (RelativeBendpoint) other;
		return sourceX == that.sourceX && sourceY == that.sourceY && targetX == that.targetX
				&& targetY == that.targetY;
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceX, sourceY, targetX, targetY);
	}

	/** The same text as the persisted form, for messages. */
	@Override
	public String toString() {
		return "[" + sourceX + ", " + sourceY + ", " + targetX + ", " + targetY + "]";
	}
}
