package com.syvilia.sct.model.stext.resource;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.inject.Inject;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.model.sgraph.ReactionProperty;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.SpecificationElement;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.services.STextGrammarAccess;
import com.syvilia.sct.model.stext.stext.StateSpecification;
import com.syvilia.sct.model.stext.stext.StatechartSpecification;
import com.syvilia.sct.model.stext.stext.TransitionReaction;
import com.syvilia.sct.model.stext.stext.TransitionSpecification;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.ecore.xmi.impl.XMISaveImpl;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.diagnostics.DiagnosticMessage;
import org.eclipse.xtext.diagnostics.ExceptionDiagnostic;
import org.eclipse.xtext.linking.ILinker;
import org.eclipse.xtext.linking.ILinkingDiagnosticMessageProvider;
import org.eclipse.xtext.linking.ILinkingService;
import org.eclipse.xtext.linking.impl.IllegalNodeException;
import org.eclipse.xtext.linking.impl.LinkingHelper;
import org.eclipse.xtext.linking.impl.XtextLinkingDiagnostic;
import org.eclipse.xtext.linking.lazy.LazyURIEncoder;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.resource.XtextSyntaxDiagnostic;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.resource.impl.ListBasedDiagnosticConsumer;

/**
 * A statechart file: XMI of the statechart model (and its GMF diagram) whose specification strings
 * are SText. Once the file is loaded, each specification is parsed into the transient features of its
 * element: a statechart's into its scopes, namespace and annotations, a state's into its scopes (local
 * reactions), a transition's into its trigger, effect and properties. Cross references in them are
 * linked lazily, as in an Xtext resource: they resolve through the SText linking service and scope
 * provider when first read. Syntax errors and unresolved references are errors of the resource and
 * are kept per specification element.
 * <p>
 * Setting a specification parses it again. Parsed elements that are changed (or made in code) are
 * written back into their specification by the SText serializer when the resource is saved, unless
 * the serializer is disabled. Parsed elements are never saved as XMI.
 */
public class StextResource extends XMIResourceImpl {

	@Inject
	protected IParser parser;

	@Inject
	protected STextGrammarAccess grammarAccess;

	@Inject
	protected ILinker linker;

	@Inject
	protected ILinkingService linkingService;

	@Inject
	protected LazyURIEncoder encoder;

	@Inject
	protected LinkingHelper linkingHelper;

	@Inject
	protected ILinkingDiagnosticMessageProvider.Extended diagnosticMessageProvider;

	@Inject
	protected ISerializer serializer;

	protected final Multimap<SpecificationElement, Diagnostic> syntaxDiagnostics = LinkedHashMultimap.create();

	protected final Multimap<SpecificationElement, Diagnostic> linkingDiagnostics = LinkedHashMultimap.create();

	/**
	 * Elements whose parsed elements changed since they were parsed or written.
	 */
	protected final Set<SpecificationElement> changedElements = new LinkedHashSet<>();

	/**
	 * The lazy links being resolved, to end cycles.
	 */
	protected final Set<String> resolving = new HashSet<>();

	protected boolean serializerEnabled = true;

	/**
	 * Set while the resource parses, links or writes specifications itself.
	 */
	protected boolean updating;

	public StextResource() {
		this(null);
	}

	public StextResource(URI uri) {
		super(uri);
		eAdapters().add(new SpecificationAdapter());
		// a transition's target is set from its own reference too, not only from the target's
		// incoming transitions, which a statechart file need not list
		getDefaultLoadOptions().put(OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
	}

	/**
	 * Whether changed parsed elements are written back into their specifications on save.
	 */
	public void setSerializerEnabled(boolean serializerEnabled) {
		this.serializerEnabled = serializerEnabled;
	}

	/**
	 * The syntax errors of each specification.
	 */
	public Multimap<SpecificationElement, Diagnostic> getSyntaxDiagnostics() {
		return syntaxDiagnostics;
	}

	/**
	 * The unresolved references of each specification found so far (references resolve lazily); the
	 * key is null for elements outside a specification.
	 */
	public Multimap<SpecificationElement, Diagnostic> getLinkingDiagnostics() {
		return linkingDiagnostics;
	}

	@Override
	protected boolean useUUIDs() {
		return true;
	}

	/**
	 * Parsed elements get no IDs: they are addressed by their path, which stays the same when the
	 * specification is parsed again.
	 */
	@Override
	public void setID(EObject eObject, String id) {
		if (id != null && isParsed(eObject)) {
			return;
		}
		super.setID(eObject, id);
	}

	// ------------------------------------------------------------------------------------------
	// parsing and linking

	/**
	 * Parses every specification of the resource again and links the results.
	 */
	public void parseSpecifications() {
		List<SpecificationElement> elements = new ArrayList<>();
		for (EObject root : getContents()) {
			elements.addAll(EcoreUtil2.eAllOfType(root, SpecificationElement.class));
		}
		boolean wasUpdating = updating;
		updating = true;
		try {
			for (SpecificationElement element : elements) {
				parse(element);
			}
			linkSpecifications();
		} finally {
			updating = wasUpdating;
		}
		changedElements.clear();
	}

	/**
	 * Parses the element's specification into its parsed features, replacing what they held.
	 */
	protected void parse(SpecificationElement element) {
		clearParsed(element);
		removeDiagnostics(syntaxDiagnostics, element);
		ParserRule rule = getParserRule(element);
		String specification = element.getSpecification();
		if (rule == null || specification == null || specification.isBlank()) {
			return;
		}
		IParseResult result = parser.parse(rule, new StringReader(specification));
		for (INode error : result.getSyntaxErrors()) {
			Diagnostic diagnostic = new XtextSyntaxDiagnostic(error);
			getErrors().add(diagnostic);
			syntaxDiagnostics.put(element, diagnostic);
		}
		if (result.getRootASTElement() != null) {
			install(element, result.getRootASTElement());
		}
	}

	protected ParserRule getParserRule(SpecificationElement element) {
		if (element instanceof Statechart) {
			return grammarAccess.getStatechartSpecificationRule();
		}
		if (element instanceof State) {
			return grammarAccess.getStateSpecificationRule();
		}
		if (element instanceof Transition) {
			return grammarAccess.getTransitionSpecificationRule();
		}
		return null;
	}

	/**
	 * Moves the parsed elements from the specification into the element.
	 */
	protected void install(SpecificationElement element, EObject specification) {
		if (element instanceof Statechart && specification instanceof StatechartSpecification) {
			Statechart statechart = (Statechart) element;
			StatechartSpecification spec = (StatechartSpecification) specification;
			statechart.setNamespace(spec.getNamespace());
			statechart.getAnnotations().addAll(new ArrayList<>(spec.getAnnotations()));
			statechart.getScopes().addAll(new ArrayList<>(spec.getScopes()));
		} else if (element instanceof State && specification instanceof StateSpecification) {
			Scope scope = ((StateSpecification) specification).getScope();
			if (scope != null) {
				((State) element).getScopes().add(scope);
			}
		} else if (element instanceof Transition && specification instanceof TransitionSpecification) {
			Transition transition = (Transition) element;
			TransitionReaction reaction = ((TransitionSpecification) specification).getReaction();
			if (reaction != null) {
				transition.setTrigger(reaction.getTrigger());
				transition.setEffect(reaction.getEffect());
				transition.getProperties().addAll(new ArrayList<>(reaction.getProperties()));
			}
		}
	}

	protected void clearParsed(SpecificationElement element) {
		if (element instanceof Statechart) {
			Statechart statechart = (Statechart) element;
			statechart.setNamespace(null);
			statechart.getAnnotations().clear();
			statechart.getScopes().clear();
		} else if (element instanceof State) {
			((State) element).getScopes().clear();
		} else if (element instanceof Transition) {
			Transition transition = (Transition) element;
			transition.setTrigger(null);
			transition.setEffect(null);
			transition.getProperties().clear();
		}
	}

	/**
	 * The parsed elements of the element, the roots of what its specification parses to.
	 */
	public List<EObject> getParsedElements(SpecificationElement element) {
		List<EObject> result = new ArrayList<>();
		if (element instanceof Statechart) {
			result.addAll(((Statechart) element).getAnnotations());
			result.addAll(((Statechart) element).getScopes());
		} else if (element instanceof State) {
			result.addAll(((State) element).getScopes());
		} else if (element instanceof Transition) {
			Transition transition = (Transition) element;
			if (transition.getTrigger() != null) {
				result.add(transition.getTrigger());
			}
			if (transition.getEffect() != null) {
				result.add(transition.getEffect());
			}
			result.addAll(transition.getProperties());
		}
		return result;
	}

	/**
	 * Installs lazy links for the cross references of all parsed elements, dropping those found
	 * before and their errors.
	 */
	protected void linkSpecifications() {
		removeDiagnostics(linkingDiagnostics, null);
		ListBasedDiagnosticConsumer consumer = new ListBasedDiagnosticConsumer();
		for (EObject content : EcoreUtil2.eAllContentsAsList(this)) {
			if (content instanceof SpecificationElement) {
				for (EObject parsed : getParsedElements((SpecificationElement) content)) {
					linker.linkModel(parsed, consumer);
				}
			}
		}
		getErrors().addAll(consumer.getResult(Severity.ERROR));
	}

	@Override
	public EObject getEObject(String uriFragment) {
		if (encoder != null && encoder.isCrossLinkFragment(this, uriFragment)) {
			Triple<EObject, EReference, INode> link;
			try {
				link = encoder.decode(this, uriFragment);
			} catch (RuntimeException e) {
				getErrors().add(new ExceptionDiagnostic(e));
				return null;
			}
			return resolve(uriFragment, link);
		}
		return super.getEObject(uriFragment);
	}

	/**
	 * The element that the lazy link refers to through the linking service; null and an error if
	 * there is none.
	 */
	protected EObject resolve(String uriFragment, Triple<EObject, EReference, INode> link) {
		if (!resolving.add(uriFragment)) {
			return null;
		}
		try {
			List<EObject> linked = linkingService.getLinkedObjects(link.getFirst(), link.getSecond(), link.getThird());
			if (linked.size() == 1 && link.getSecond().getEReferenceType().isInstance(linked.get(0))) {
				return linked.get(0);
			}
		} catch (IllegalNodeException e) {
			// an unresolved reference
		} finally {
			resolving.remove(uriFragment);
		}
		addLinkingDiagnostic(link);
		return null;
	}

	protected void addLinkingDiagnostic(Triple<EObject, EReference, INode> link) {
		ILinkingDiagnosticMessageProvider.ILinkingDiagnosticContext context = new ILinkingDiagnosticMessageProvider.ILinkingDiagnosticContext() {
			@Override
			public EObject getContext() {
				return link.getFirst();
			}

			@Override
			public EReference getReference() {
				return link.getSecond();
			}

			@Override
			public String getLinkText() {
				return linkingHelper.getCrossRefNodeAsString(link.getThird(), true);
			}
		};
		DiagnosticMessage message = diagnosticMessageProvider.getUnresolvedProxyMessage(context);
		if (message == null) {
			return;
		}
		Diagnostic diagnostic = new XtextLinkingDiagnostic(link.getThird(), message.getMessage(), message.getIssueCode(), message.getIssueData());
		SpecificationElement element = EcoreUtil2.getContainerOfType(link.getFirst(), SpecificationElement.class);
		if (linkingDiagnostics.put(element, diagnostic)) {
			getErrors().add(diagnostic);
		}
	}

	/**
	 * Removes the diagnostics of the element, or all of them for null, also from the errors.
	 */
	protected void removeDiagnostics(Multimap<SpecificationElement, Diagnostic> diagnostics, SpecificationElement element) {
		List<Diagnostic> removed = new ArrayList<>(element == null ? diagnostics.values() : diagnostics.get(element));
		if (element == null) {
			diagnostics.clear();
		} else {
			diagnostics.removeAll(element);
		}
		getErrors().removeAll(removed);
	}

	// ------------------------------------------------------------------------------------------
	// writing and saving

	/**
	 * Writes the parsed elements that changed back into their specifications.
	 */
	public void serializeChangedElements() {
		if (!serializerEnabled || changedElements.isEmpty()) {
			return;
		}
		boolean wasUpdating = updating;
		updating = true;
		try {
			for (SpecificationElement element : new ArrayList<>(changedElements)) {
				if (element.eResource() == this) {
					element.setSpecification(serialize(element));
				}
			}
			changedElements.clear();
		} finally {
			updating = wasUpdating;
		}
	}

	/**
	 * The specification of the element's parsed elements, as SText writes them: a statechart's and a
	 * state's parts on lines of their own, a transition's on one line.
	 */
	protected String serialize(SpecificationElement element) {
		List<String> parts = new ArrayList<>();
		if (element instanceof Statechart) {
			Statechart statechart = (Statechart) element;
			for (Annotation annotation : statechart.getAnnotations()) {
				parts.add(serialize(annotation));
			}
			if (statechart.getNamespace() != null && !statechart.getNamespace().isEmpty()) {
				parts.add("namespace " + statechart.getNamespace());
			}
			for (Scope scope : statechart.getScopes()) {
				parts.add(serialize(scope));
			}
		} else if (element instanceof State) {
			for (Scope scope : ((State) element).getScopes()) {
				parts.add(serialize(scope));
			}
		} else if (element instanceof Transition) {
			Transition transition = (Transition) element;
			if (transition.getTrigger() != null) {
				parts.add(serialize(transition.getTrigger()));
			}
			if (transition.getEffect() != null) {
				parts.add("/ " + serialize(transition.getEffect()));
			}
			if (!transition.getProperties().isEmpty()) {
				parts.add("#");
				for (ReactionProperty property : transition.getProperties()) {
					parts.add(serialize(property));
				}
			}
			return String.join(" ", parts);
		}
		return String.join("\n", parts);
	}

	/**
	 * The text of a parsed element; one that was parsed keeps its layout.
	 */
	protected String serialize(EObject parsed) {
		return serializer.serialize(parsed).strip();
	}

	@Override
	public void save(Map<?, ?> options) throws IOException {
		serializeChangedElements();
		super.save(options);
	}

	@Override
	public void doSave(OutputStream outputStream, Map<?, ?> options) throws IOException {
		serializeChangedElements();
		super.doSave(outputStream, options);
	}

	/**
	 * Saves the statechart model without the statechart's parsed annotations; the other parsed
	 * features are transient.
	 */
	@Override
	protected XMLSave createXMLSave() {
		return new XMISaveImpl(createXMLHelper()) {
			@Override
			protected boolean shouldSaveFeature(EObject o, EStructuralFeature f) {
				return !isParsedFeature(o, f) && super.shouldSaveFeature(o, f);
			}
		};
	}

	@Override
	protected XMLSave createXMLSave(Map<?, ?> options) {
		return createXMLSave();
	}

	// ------------------------------------------------------------------------------------------
	// parsed elements

	/**
	 * The feature of the element holds what its specification parses to.
	 */
	protected boolean isParsedFeature(EObject element, Object feature) {
		if (!(element instanceof SpecificationElement)) {
			return false;
		}
		return feature == SGraphPackage.Literals.SCOPED_ELEMENT__SCOPES || feature == SGraphPackage.Literals.REACTION__TRIGGER
				|| feature == SGraphPackage.Literals.REACTION__EFFECT || feature == SGraphPackage.Literals.REACTION__PROPERTIES
				|| feature == SGraphPackage.Literals.STATECHART__NAMESPACE
				|| (feature == TypesPackage.Literals.ANNOTATABLE_ELEMENT__ANNOTATIONS && element instanceof Statechart);
	}

	/**
	 * The element was parsed from a specification.
	 */
	protected boolean isParsed(EObject element) {
		return getParsingElement(element) != null;
	}

	/**
	 * The specification element that the element was parsed for, or null.
	 */
	protected SpecificationElement getParsingElement(EObject element) {
		for (EObject current = element; current != null && current.eContainer() != null; current = current.eContainer()) {
			if (isParsedFeature(current.eContainer(), current.eContainmentFeature())) {
				return (SpecificationElement) current.eContainer();
			}
		}
		return null;
	}

	/**
	 * Parses a specification again when it is set, and notes changes of parsed elements.
	 */
	protected class SpecificationAdapter extends EContentAdapter {

		private boolean parseWhenAttached;

		@Override
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			if (updating || isLoading() || notification.isTouch() || notification.getEventType() == Notification.RESOLVE
					|| notification.getEventType() == Notification.REMOVING_ADAPTER) {
				return;
			}
			Object notifier = notification.getNotifier();
			if (notifier == StextResource.this) {
				// Contents added to a resource that is not loaded make it loaded before they are attached to
				// it: their specifications are parsed when they are.
				if (notification.getFeatureID(Resource.class) == RESOURCE__IS_LOADED && notification.getNewBooleanValue()) {
					parseWhenAttached = true;
				}
				if (parseWhenAttached && getContents().stream().allMatch(content -> content.eResource() == StextResource.this)) {
					parseWhenAttached = false;
					parseSpecifications();
				}
				return;
			}
			if (!(notifier instanceof EObject)) {
				return;
			}
			Object feature = notification.getFeature();
			// the diagnostics of elements removed from the resource (not moved within it) go with them
			if (notification.getEventType() == Notification.REMOVE && notification.getOldValue() instanceof EObject
					&& ((EObject) notification.getOldValue()).eResource() != StextResource.this) {
				for (SpecificationElement removed : EcoreUtil2.eAllOfType((EObject) notification.getOldValue(), SpecificationElement.class)) {
					removeDiagnostics(syntaxDiagnostics, removed);
					removeDiagnostics(linkingDiagnostics, removed);
				}
			}
			if (notifier instanceof SpecificationElement && feature == SGraphPackage.Literals.SPECIFICATION_ELEMENT__SPECIFICATION) {
				updating = true;
				try {
					parse((SpecificationElement) notifier);
					linkSpecifications();
				} finally {
					updating = false;
				}
				changedElements.remove(notifier);
			} else if (isParsedFeature((EObject) notifier, feature)) {
				changedElements.add((SpecificationElement) notifier);
			} else {
				SpecificationElement element = getParsingElement((EObject) notifier);
				if (element != null) {
					changedElements.add(element);
				}
			}
		}

		/**
		 * Only the resource and its statechart model are watched, not the contents of proxies.
		 */
		@Override
		protected boolean resolve() {
			return false;
		}
	}
}
