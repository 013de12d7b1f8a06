package com.syvilia.sct.domain.c.modules;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.c.runtime.CSTextRuntimeModule;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;
import com.syvilia.sct.domain.c.runtime.resource.C99StdTypeMapper;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderIncludeUriMapper;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderToPackageImportVisitor;
import com.syvilia.sct.domain.c.runtime.resource.Cpp11StdTypeMapper;
import com.syvilia.sct.domain.c.runtime.resource.headless.DelegatingQualifiedNameProvider;
import com.syvilia.sct.domain.c.runtime.resource.headless.DelegatingResourceDescriptionStrategy;
import com.syvilia.sct.domain.c.runtime.resource.headless.HeadlessCHeaderIncludeUriMapper;
import com.syvilia.sct.domain.c.runtime.resource.headless.HeadlessCHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.headless.HeadlessCHeaderToPackageImportVisitor;
import com.syvilia.sct.domain.c.runtime.resource.headless.HeadlessProxyBuilder;
import com.syvilia.sct.domain.c.runtime.resource.transform.ICToModelTrafo;
import com.syvilia.sct.domain.c.runtime.resource.transform.ProxyBuilder;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeNaming;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;
import com.syvilia.sct.domain.c.runtime.resource.transform.cpp.CPPToModelTrafo;
import com.syvilia.sct.domain.c.runtime.resource.transform.cpp.CPPTypeNaming;
import com.syvilia.sct.domain.c.runtime.resource.transform.cpp.CPPTypeUtils;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;

import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.resource.IDefaultResourceDescriptionStrategy;

public class CDomainResourceModuleProvider extends ResourceModuleProvider {

	@Override
	public Module getModule(String... options) {
		Module module = super.getModule(options);
		// With no options the plain base module is returned unchanged.
		if (options.length >= 1) {
			if (isHeadless(options)) {
				// Headless bindings override the base module; applying the C++ override afterwards
				// lets C++ bindings win where both bind the same key.
				module = Modules.override(module).with(getHeadlessModule());
			}
			if (isCPP(options)) {
				module = Modules.override(module).with(getCPPModule());
			}
		}
		return module;
	}

	protected boolean isCPP(String[] options) {
		// The CDT C++ project nature as an option switches to C++ type naming, transformation and
		// standard type mapping.
		return IDomain.isOptionDefined("org.eclipse.cdt.core.ccnature", options);
	}

	@Override
	protected Module getLanguageRuntimeModule() {
		return new CSTextRuntimeModule();
	}

	protected Module getHeadlessModule() {
		// Replaces the header resource, include mapping, import visiting and proxy building with
		// headless variants and delegates description and naming.
		return new Module() {
			@Override
			public void configure(Binder binder) {
				binder.bind(Resource.Factory.class).to(HeadlessCHeaderResourceFactory.class);
				binder.bind(IDefaultResourceDescriptionStrategy.class).to(DelegatingResourceDescriptionStrategy.class);
				binder.bind(IQualifiedNameProvider.class).to(DelegatingQualifiedNameProvider.class);
				// Headless resources register the C++ file extension list under this name, so
				// injection points asking for it get that list whatever the project nature.
				binder.bind(new TypeLiteral<List<String>>() {
				}).annotatedWith(Names.named("com.syvilia.sct.resource.file.ext"))
						.toInstance(CDomainFileExtensions.CPP_FILE_EXTENSIONS);

				binder.bind(CHeaderIncludeUriMapper.class).to(HeadlessCHeaderIncludeUriMapper.class);
				binder.bind(CHeaderToPackageImportVisitor.class).to(HeadlessCHeaderToPackageImportVisitor.class);
				binder.bind(CHeaderResource.class).to(HeadlessCHeaderResource.class);
				binder.bind(ProxyBuilder.class).to(HeadlessProxyBuilder.class);
			}
		};
	}
	protected Module getCPPModule() {
		return new Module() {
			@Override
			public void configure(Binder binder) {
				// Each C implementation is redirected to its C++ subclass, so code injecting the C
				// types receives C++ behaviour.
				binder.bind(CTypeNaming.class).to(CPPTypeNaming.class);
				binder.bind(ICToModelTrafo.class).to(CPPToModelTrafo.class);
				binder.bind(C99StdTypeMapper.class).to(Cpp11StdTypeMapper.class);
				binder.bind(CTypeUtils.class).to(CPPTypeUtils.class);
			}
		};
	}

}
