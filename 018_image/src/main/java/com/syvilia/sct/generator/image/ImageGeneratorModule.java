package com.syvilia.sct.generator.image;

import com.google.inject.Binder;
import com.google.inject.name.Names;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.image.mock.MockDeprecatedTypeSystemAccess;
import com.syvilia.sct.generator.image.mock.MockLiterals;
import com.syvilia.sct.generator.image.mock.MockTypeSystemAccess;
import com.syvilia.sct.generator.image.renderer.CopyToImageUtil2;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;

/**
 * Guice module configuring bindings for the image generator infrastructure.
 *
 * <p>
 * This module wires {@link ImageGenerator} implementation to {@link ISGraphGenerator} and
 * provides rendering and mock type system bindings.
 *
 * <p>
 * Binding overview:
 * <ul>
 *   <li><code>ISGraphGenerator</code> -> {@link ImageGenerator}</li>
 *   <li><code>Boolean</code> named <em>skipValidation</em> -> <code>true</code> (validation skipped)</li>
 *   <li><code>CopyToImageUtil</code> -> {@link CopyToImageUtil2}</li>
 *   <li><code>ICodegenTypeSystemAccess</code> -> {@link MockTypeSystemAccess}</li>
 *   <li>deprecated <code>com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess</code> -> {@link MockDeprecatedTypeSystemAccess}</li>
 *   <li><code>Literals</code> -> {@link MockLiterals}</li>
 * </ul>
 */
public class ImageGeneratorModule implements IGeneratorModule {

	/**
	 * Configures Guice bindings for this generator module.
	 *
	 * @param entry source generator entry (unused)
	 * @param binder Guice binder receiving bindings
	 */
	public void configure(GeneratorEntry entry, Binder binder) {
		// Every generator built from this module creates images instead of code.
		binder.bind(ISGraphGenerator.class).to(ImageGenerator.class);
		// Validation is switched off through this named flag for this generator.
		binder.bind(Boolean.class).annotatedWith(Names.named("skipValidation")).toInstance(true);
		// Every injected CopyToImageUtil, including the renderer in ImageGenerator, receives the
		// CopyToImageUtil2 subclass.
		binder.bind(CopyToImageUtil.class).to(CopyToImageUtil2.class);
		// The type system bindings point to mock classes, since this generator emits no typed code
		// but the core still injects these interfaces.
		binder.bind(ICodegenTypeSystemAccess.class).to(MockTypeSystemAccess.class);
		// The older interface from the core types package is bound separately because it is a
		// distinct type from the one above.
		binder.bind(com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess.class).to(MockDeprecatedTypeSystemAccess.class);
		binder.bind(Literals.class).to(MockLiterals.class);
	}

}
