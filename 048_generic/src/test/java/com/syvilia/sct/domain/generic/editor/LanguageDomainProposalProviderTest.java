package com.syvilia.sct.domain.generic.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.PackageImport2URIMultiMapper;
import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.services.STextGrammarAccess;
import com.syvilia.sct.model.stext.stext.ImportScope;
import com.syvilia.sct.model.stext.stext.StextFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider;
import org.junit.jupiter.api.Test;

class LanguageDomainProposalProviderTest {

	static {
		// Registers Xtext's terminals and the statechart language's packages once per class load,
		// as outside OSGi, before any test builds an injector.
		TerminalsStandaloneSetup.doSetup();
		STextStandaloneSetup.registerPackages();
	}

	/**
	 * A language's imports: two headers, one in a workspace project and one in the file system.
	 */
	public static class Headers implements IPackageImport2URIMapper {
		@Override
		public Optional<PackageImport> findPackageImport(Resource context, String packageImport) {
			// Exact, case-sensitive name match. An unknown name gives an empty Optional. The
			// context resource is passed on, but the list does not depend on it.
			return getAllImports(context).stream().filter(i -> i.getName().equals(packageImport)).findFirst();
		}

		@Override
		public Set<PackageImport> getAllImports(Resource context) {
			// Insertion order is kept, so lamp.h always comes before limits.h. The last assertion
			// of the test relies on that order.
			return new LinkedHashSet<>(List.of(
					new PackageImport("lamp.h", URI.createPlatformResourceURI("/light/include/lamp.h", true), ""),
					new PackageImport("limits.h", URI.createFileURI("/usr/include/limits.h"), "")));
		}
	}

	/**
	 * A language domain's editor, as a domain's editor module provider makes it: the runtime module that
	 * adds the domain's import mapper, and the UI module that binds its content assist.
	 */
	static class HeaderDomainEditorModuleProvider extends EditorModuleProvider {
		@Override
		protected Module getLanguageRuntimeModule() {
			return new STextRuntimeModule() {
				@Override
				public void configureIPackageImport2URIMapper(Binder binder) {
					// Adds Headers to the named multibinding set rather than binding a single
					// mapper, so other contributions to the set stay.
					Multibinder.newSetBinder(binder, IPackageImport2URIMapper.class,
							Names.named(PackageImport2URIMultiMapper.MULTI_MAPPINGS)).addBinding().to(Headers.class);
				}
			};
		}

		@Override
		protected Module getLanguageUiModule() {
			return binder -> binder.bind(IContentProposalProvider.class).to(LanguageDomainProposalProvider.class);
		}
	}

	@Test
	void proposesTheDomainsImportsThatStartWithThePrefix() {
		Injector injector = Guice.createInjector(new HeaderDomainEditorModuleProvider().getModule());
		ImportScope scope = StextFactory.eINSTANCE.createImportScope();
		// Puts the scope in a resource, so the import mappers are given one as their context.
		new ResourceImpl(URI.createFileURI("/work/light/Light.sct")).getContents().add(scope);
		IContentProposalProvider provider = injector.getInstance(IContentProposalProvider.class);

		List<ICompletionProposal> proposals = new ArrayList<>();
		// The prefix is a quote followed by "LI". It matches limits.h but not lamp.h, so the match
		// ignores case and the leading quote.
		ContentAssistContext context = new ContentAssistContext(scope, "\"LI", 12,
				List.of(injector.getInstance(STextGrammarAccess.class).getImportScopeAccess().getImportsAssignment_3()));
		provider.createProposals(context, proposals::add);

		assertEquals(1, proposals.size());
		ConfigurableCompletionProposal limits = (ConfigurableCompletionProposal) proposals.get(0);
		// The replacement is written in quotes. The display shows the name, a dash and the path.
		assertEquals("\"limits.h\"", limits.getReplacementString());
		assertEquals("limits.h - /usr/include/limits.h", limits.getStyledDisplayString().getString());

		proposals.clear();
		// An empty prefix proposes every import, in the order the mapper returns them. The grammar
		// elements of the first context are reused.
		provider.createProposals(new ContentAssistContext(scope, "", 9, context.getFirstSetGrammarElements()), proposals::add);
		assertEquals(List.of("lamp.h - /light/include/lamp.h", "limits.h - /usr/include/limits.h"),
				proposals.stream().map(ICompletionProposal::getDisplayString).toList());
	}
}
