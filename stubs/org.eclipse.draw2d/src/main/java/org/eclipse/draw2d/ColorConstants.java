/*
 * Stand-in for Draw2d's colour constants (Draw2d is not served by Maven Central): only the called member.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;

public interface ColorConstants {

	Color white = new Color(255, 255, 255);
}
