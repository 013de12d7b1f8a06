/*
 * Guice module that extends the SText runtime module and binds each transformation interface, plus
 * the logger, to its default implementation. Those bindings let the transformation be wired by
 * plain injection, without the Equinox extension registry. Following the Xtext module convention,
 * each public bind method is read by reflection. The interface in its Class<? extends X> return
 * type becomes the key, and the returned class becomes the implementation. To swap in another
 * implementation, a subclass overrides the matching bind method.
 */
package com.syvilia.sct.uml2.transformation.module;

import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.uml2.transformation.IActionTransformation;
import com.syvilia.sct.uml2.transformation.IContextTransformation;
import com.syvilia.sct.uml2.transformation.ICustomTypeTransformation;
import com.syvilia.sct.uml2.transformation.IEventTransformation;
import com.syvilia.sct.uml2.transformation.IOperationTransformation;
import com.syvilia.sct.uml2.transformation.IPropertyTransformation;
import com.syvilia.sct.uml2.transformation.IRegionTransformation;
import com.syvilia.sct.uml2.transformation.IStatemachineTransformation;
import com.syvilia.sct.uml2.transformation.ITransitionTransformation;
import com.syvilia.sct.uml2.transformation.ITriggerTransformation;
import com.syvilia.sct.uml2.transformation.ITypeTransformation;
import com.syvilia.sct.uml2.transformation.IVertexTransformation;
import com.syvilia.sct.uml2.transformation.extensions.CustomTypeTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultActionTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultContextTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultEventTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultOperationTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultPropertyTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultRegionTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultStatemachineTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultTransitionTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultTriggerTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultTypeTransformation;
import com.syvilia.sct.uml2.transformation.impl.DefaultVertexTransformation;
import com.syvilia.sct.uml2.transformation.logging.ILogger;
import com.syvilia.sct.uml2.transformation.logging.impl.DefaultLogger;

/**
 * Use this class to register components to be used at runtime / without the Equinox extension registry.
 */
public class TransformationModule extends STextRuntimeModule {

	/**
	 * Binds IStatemachineTransformation, the key taken from the return type, to
	 * DefaultStatemachineTransformation.
	 */
	public Class<? extends IStatemachineTransformation> bindIStatemachineTransformation() {
		return DefaultStatemachineTransformation.class;
	}

	public Class<? extends IRegionTransformation> bindIRegionTransformation() {
		return DefaultRegionTransformation.class;
	}

	public Class<? extends ITransitionTransformation> bindITransitionTransformation() {
		return DefaultTransitionTransformation.class;
	}

	public Class<? extends IVertexTransformation> bindIVertexTransformation() {
		return DefaultVertexTransformation.class;
	}

	public Class<? extends ITriggerTransformation> bindITriggerTransformation() {
		return DefaultTriggerTransformation.class;
	}

	public Class<? extends IActionTransformation> bindIActionTransformation() {
		return DefaultActionTransformation.class;
	}

	/**
	 * This binding supplies DefaultEventTransformation to every injected IEventTransformation,
	 * including the field in ExpressionTransformation.
	 */
	public Class<? extends IEventTransformation> bindIEventTransformation() {
		return DefaultEventTransformation.class;
	}

	public Class<? extends IPropertyTransformation> bindIPropertyTransformation() {
		return DefaultPropertyTransformation.class;
	}

	public Class<? extends IContextTransformation> bindIContextTransformation() {
		return DefaultContextTransformation.class;
	}

	public Class<? extends IOperationTransformation> bindIOperationTransformation() {
		return DefaultOperationTransformation.class;
	}

	/**
	 * The key comes from the return type, not the method name, so this method binds
	 * ITypeTransformation to DefaultTypeTransformation.
	 */
	public Class<? extends ITypeTransformation> bindIEnumerationTransformation() {
		return DefaultTypeTransformation.class;
	}

	/**
	 * Unlike the other bindings, this implementation comes from the extensions package rather than
	 * impl.
	 */
	public Class<? extends ICustomTypeTransformation> bindICustomTypeTransformation() {
		return CustomTypeTransformation.class;
	}

	public Class<? extends ILogger> bindILogger() {
		return DefaultLogger.class;
	}
}
