package com.syvilia.sct.generator.image.renderer;

import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;

/**
 * The renderer that the image generator binds for every {@link CopyToImageUtil}: GMF's, which draws the
 * diagram edit parts it makes into images.
 */
public class CopyToImageUtil2 extends CopyToImageUtil {

}
