/*
 * Stand-in for Xtext UI, which Maven Central does not serve: a language's content assist written
 * as Java methods. For each assignment that may follow at the cursor it calls the method
 * complete<Rule>_<Feature>(EObject model, Assignment assignment, ContentAssistContext context,
 * ICompletionProposalAcceptor acceptor) of the subclass, where there is one; an assignment of a cross
 * reference without such a method proposes the names of the reference's scope (lookupCrossReference), as
 * the methods that Xtext generates for them do.
 */
package org.eclipse.xtext.ui.editor.contentassist;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.xtext.AbstractElement;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.CrossReference;
import org.eclipse.xtext.GrammarUtil;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Strings;

import com.google.inject.Inject;

public abstract class AbstractJavaBasedContentProposalProvider implements IContentProposalProvider {

	@Inject
	private IScopeProvider scopeProvider;

	@Inject
	private IQualifiedNameConverter qualifiedNameConverter;

	@Override
	public void createProposals(ContentAssistContext context, ICompletionProposalAcceptor acceptor) {
		// Only assignments get proposals here, where Xtext also proposes keywords and calls
		// complete_<Rule> for rule calls.
		for (AbstractElement element : context.getFirstSetGrammarElements()) {
			if (element instanceof Assignment assignment) {
				String name = "complete" + GrammarUtil.containingRule(assignment).getName() + "_"
						+ Strings.toFirstUpper(assignment.getFeature());
				Method method = findMethod(getClass(), name);
				if (method != null) {
					invoke(method, context.getCurrentModel(), assignment, context, acceptor);
				} else if (assignment.getTerminal() instanceof CrossReference crossReference) {
					lookupCrossReference(crossReference, context, acceptor);
				}
			}
		}
	}

	private Method findMethod(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, EObject.class, Assignment.class, ContentAssistContext.class,
						ICompletionProposalAcceptor.class);
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		return null;
	}

	private void invoke(Method method, Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Proposes the name of each element in the scope of the cross reference's reference from the
	 * context's model.
	 */
	protected void lookupCrossReference(CrossReference crossReference, ContentAssistContext context,
			ICompletionProposalAcceptor acceptor) {
		for (IEObjectDescription element : scopeProvider
				.getScope(context.getCurrentModel(), GrammarUtil.getReference(crossReference)).getAllElements()) {
			String name = qualifiedNameConverter.toString(element.getName());
			ConfigurableCompletionProposal proposal = createCompletionProposal(name, new StyledString(name), null, context);
			if (proposal != null) {
				acceptor.accept(proposal);
			}
		}
	}

	/**
	 * A proposal that replaces the context's prefix, or null when the proposal does not start with
	 * the prefix (case ignored).
	 */
	protected ConfigurableCompletionProposal createCompletionProposal(String proposal, StyledString displayString,
			Image image, ContentAssistContext contentAssistContext) {
		String prefix = contentAssistContext.getPrefix();
		if (!proposal.regionMatches(true, 0, prefix, 0, prefix.length())) {
			return null;
		}
		return new ConfigurableCompletionProposal(proposal, contentAssistContext.getOffset() - prefix.length(),
				prefix.length(), displayString, image);
	}
}
