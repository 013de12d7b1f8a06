/*
 * Search page that collects a pattern, the element kinds to search and a scope, then runs a model
 * search query in the background. createControl builds the pattern combo, its hint or regex-error
 * label, the regex and case checkboxes, and the Search For and Scope groups. performAction wraps
 * the scope choice and the container's selection in a SearchSelection, then creates the query.
 * prepareFilter turns the checkbox state into a tree of class, feature, regex and cross-reference
 * filters that becomes the query's filter function. setContainer must have been called before
 * performAction, because the selection comes from that container.
 */
package com.syvilia.sct.search.ui;

import com.syvilia.base.expressions.expressions.impl.LiteralImpl;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sgraph.Pseudostate;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.search.core.IModelSearchEngine;
import com.syvilia.sct.search.core.filter.ClassesFilter;
import com.syvilia.sct.search.core.filter.FeatureFilter;
import com.syvilia.sct.search.core.filter.FeatureRegexFilter;
import com.syvilia.sct.search.core.filter.sct.CrossReferenceFilter;
import com.syvilia.sct.search.core.filter.sct.CrossReferenceTextFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

/**
 * Model Search Page.
 * 
 */
public class UIModelSearchPage extends DialogPage implements ISearchPage {

	/*
	 * The instruction text shown below the search string.
	 */
	private final String SEARCHBAR_TEXT = "(* = any string, ? = any character, \\ = escape for literals: * ? \\)";

	/*
	 * Fields
	 */
	private Combo fPattern;
	private Button fIsRegExCheckbox;
	private CLabel fSearchStringLabel;
	private ContentAssistCommandAdapter fPatterFieldContentAssist;

	/*
	 * The search page container
	 */
	private ISearchPageContainer searchContainer;

	/*
	 * Search For options for States, Declarations and Properties.
	 */
	private Button fRegionStatesBtn;
	private Button fDeclarationsBtn;
	private Button fPropertiesBtn;

	List<Resource> resources = new ArrayList<Resource>();

	/*
	 * Options for scopes (Workspace and Resource).
	 */
	private Button fWorkspaceBtn;
	private Button fResourceBtn;
	private Button fIsCaseSensitiveCheckbox;

	/*
	 * Used to init scopes (Workspace and Resource).
	 */
	private void addScopeControls(Composite optionComposite) {

		Composite scopeComposite = new Composite(optionComposite, SWT.NONE);
		scopeComposite.setFont(optionComposite.getFont());
		GridLayout scopeLayout = new GridLayout(2, false);
		scopeComposite.setLayout(scopeLayout);

		Group scopeGroup = new Group(scopeComposite, SWT.SHADOW_ETCHED_IN);
		scopeGroup.setLayout(new GridLayout(3, false));
		scopeGroup.setText("Scope");
		scopeGroup.setFont(scopeComposite.getFont());
		scopeGroup.setEnabled(true);

		fWorkspaceBtn = new Button(scopeGroup, SWT.RADIO);
		fWorkspaceBtn.setText("Workspace");
		fWorkspaceBtn.setVisible(true);
		fWorkspaceBtn.setEnabled(true);
		fWorkspaceBtn.setSelection(false);

		fResourceBtn = new Button(scopeGroup, SWT.RADIO);
		fResourceBtn.setText("Selected resources");
		fResourceBtn.setVisible(true);
		fResourceBtn.setEnabled(true);
		// Selected resources is the default scope, so a search without any scope change runs with
		// selection type 1.
		fResourceBtn.setSelection(true);

	}

	/*
	 * Initializes the Search String Bar and all controls in it.
	 */
	private void addSearchBarControls(Composite group) {

		Label label = new Label(group, SWT.LEFT);
		label.setText("Search string");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		label.setFont(group.getFont());

		// fPattern

		fPattern = new Combo(group, SWT.SINGLE | SWT.BORDER | SWT.DROP_DOWN);
		fPattern.setFont(group.getFont());

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint = convertWidthInCharsToPixels(50);
		fPattern.setLayoutData(data);

		// Runs on every edit. In regex mode it compiles the text only to validate it, clearing the
		// hint on success. Otherwise it restores the wildcard hint.
		fPattern.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				if (fIsRegExCheckbox.getSelection()) {

					try {
						Pattern.compile(fPattern.getText());
						fSearchStringLabel.setText("");
					} catch (PatternSyntaxException error) {

						// Only the first line of the syntax error is shown, so a multi-line
						// message fits in the one-line label. Example: "Unclosed group near index
						// 1" plus a caret line becomes just the first line.
						int indexOfNewline = error.getMessage().indexOf('\n');
						if (indexOfNewline == -1) {
							fSearchStringLabel.setText(error.getMessage());
						} else {
							fSearchStringLabel.setText(error.getMessage().substring(0, indexOfNewline));
						}
						fSearchStringLabel.setForeground(new Color(null, 255, 0, 0));
						// Returning here leaves the error text and its red colour in place until
						// the next valid edit.
						return;
					}
				} else {
					fSearchStringLabel.setText(SEARCHBAR_TEXT);
					fSearchStringLabel.setForeground(group.getForeground());
				}

			}
		});

		IControlContentAdapter contentAdapter = new ComboContentAdapter();
		// Supplies the regex proposals familiar from find/replace fields; the adapter is bound to
		// the combo and triggered by the content-assist command.
		IContentProposalProvider findProposer = new FindReplaceDocumentAdapterContentProposalProvider(true);
		fPatterFieldContentAssist = new ContentAssistCommandAdapter(fPattern, contentAdapter, findProposer,
				"org.eclipse.ui.edit.text.contentAssist.proposals", new char[0], true);
		// Proposals start disabled because the regex checkbox starts unchecked; the checkbox
		// listener keeps the two in step.
		fPatterFieldContentAssist.setEnabled(false);

		/*
		 * Pattern Hint
		 */
		fSearchStringLabel = new CLabel(group, SWT.LEFT);
		fSearchStringLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		fSearchStringLabel.setFont(group.getFont());
		fSearchStringLabel.setAlignment(SWT.LEFT);
		fSearchStringLabel.setText(SEARCHBAR_TEXT);

		fIsRegExCheckbox = new Button(group, SWT.CHECK);
		fIsRegExCheckbox.setText("Regular expression");
		fIsRegExCheckbox.setSelection(false);
		fIsRegExCheckbox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling regex mode re-validates the current text at once, so an already-typed
				// invalid pattern is flagged without another edit.
				fPatterFieldContentAssist.setEnabled(fIsRegExCheckbox.getSelection());
				if (fIsRegExCheckbox.getSelection()) {

					try {
						Pattern.compile(fPattern.getText());
						fSearchStringLabel.setText("");
					} catch (PatternSyntaxException error) {

						int indexOfNewline = error.getMessage().indexOf('\n');
						if (indexOfNewline == -1) {
							fSearchStringLabel.setText(error.getMessage());
						} else {
							fSearchStringLabel.setText(error.getMessage().substring(0, indexOfNewline));
						}
						fSearchStringLabel.setForeground(new Color(null, 255, 0, 0));
						return;
					}
				} else {
					fSearchStringLabel.setText(SEARCHBAR_TEXT);
					fSearchStringLabel.setForeground(group.getForeground());
				}

			}
		});
		fIsRegExCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		fIsRegExCheckbox.setFont(group.getFont());

		// Is Case Sensitive CheckBox
		fIsCaseSensitiveCheckbox = new Button(group, SWT.CHECK);
		fIsCaseSensitiveCheckbox.setText("Case sensitive");
		fIsCaseSensitiveCheckbox.setSelection(false);
		fIsCaseSensitiveCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		fIsCaseSensitiveCheckbox.setFont(group.getFont());

	}

	/*
	 * Used to init search for controls
	 */
	private void addSearchForControls(Composite optionComposite) {

		final Composite filterComposite = new Composite(optionComposite, SWT.NONE);
		filterComposite.setFont(optionComposite.getFont());
		GridLayout filterLayout = new GridLayout(3, false);
		filterComposite.setLayout(filterLayout);

		Group seachforGroup = new Group(filterComposite, SWT.SHADOW_ETCHED_IN);
		seachforGroup.setLayout(new GridLayout(3, false));
		seachforGroup.setText("Search For ");
		seachforGroup.setFont(filterComposite.getFont());
		seachforGroup.setEnabled(true);

		fRegionStatesBtn = new Button(seachforGroup, SWT.CHECK);
		fRegionStatesBtn.setText("States/Regions");
		fRegionStatesBtn.setVisible(true);
		fRegionStatesBtn.setEnabled(true);
		fRegionStatesBtn.setSelection(true);

		fDeclarationsBtn = new Button(seachforGroup, SWT.CHECK);
		fDeclarationsBtn.setText("Declarations");
		fDeclarationsBtn.setVisible(true);
		fDeclarationsBtn.setEnabled(true);
		fDeclarationsBtn.setSelection(true);

		fPropertiesBtn = new Button(seachforGroup, SWT.CHECK);
		fPropertiesBtn.setText("Properties");
		fPropertiesBtn.setVisible(true);
		fPropertiesBtn.setEnabled(true);
		fPropertiesBtn.setSelection(true);

	}

	/*
	 * Create the search page.
	 * @param parent
	 */
	public void createControl(Composite parent) {

		// Dialog units must be initialized before addSearchBarControls calls
		// convertWidthInCharsToPixels for the 50-character combo width.
		initializeDialogUnits(parent);

		Composite searchBar = new Composite(parent, SWT.FILL);
		searchBar.setFont(parent.getFont());
		GridLayout layout = new GridLayout(2, false);
		searchBar.setLayout(layout);
		searchBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		addSearchBarControls(searchBar);

		Composite optionComposite = new Composite(parent, SWT.FILL);
		optionComposite.setFont(parent.getFont());
		optionComposite.setLayout(new GridLayout(2, false));
		optionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		addSearchForControls(optionComposite);

		addScopeControls(optionComposite);

		setControl(parent);

	}

	public String getLabel() {
		return "Model Search Page";
	}

	private String getPattern() {
		return fPattern.getText();
	}
	

	@Override
	public boolean performAction() {
		// A value of -1 is passed on when neither scope radio button is selected.
		int selectionType = -1;

		// 0 = whole workspace, 1 = selected resources
		if (fWorkspaceBtn.getSelection()) {
			selectionType = 0;
		} else if (fResourceBtn.getSelection()) {
			selectionType = 1;
		}

		SearchSelection selection = new SearchSelection(selectionType, searchContainer.getSelection());

		UIModelSearchQuery searchQuery = new UIModelSearchQuery(selection);
		// The query label is the raw pattern in quotes, for example "Idle*" becomes "\"Idle*\"".
		searchQuery.setLabel("\"" + fPattern.getText() + "\"");
		prepareFilter(searchQuery);
		// The filter is installed before the query starts, so the background run sees the complete
		// filter tree.
		NewSearchUI.runQueryInBackground(searchQuery);
		return true;
	}
	
	public void prepareFilter(IModelSearchEngine.ModelSearchQuery searchQuery) {
		// Classes in preCRClassesFilter are searched through cross-references; classes in
		// featureClassesFilter are searched through their feature values.
		ClassesFilter preCRClassesFilter = new ClassesFilter();
		ClassesFilter featureClassesFilter = new ClassesFilter();
		FeatureFilter featureFilter = new FeatureFilter();
		
		if (fRegionStatesBtn.getSelection()) {
			preCRClassesFilter.addClass(State.class);
			preCRClassesFilter.addClass(Pseudostate.class);
			preCRClassesFilter.addClass(Region.class);
			
			featureClassesFilter.addClass(State.class);
			featureClassesFilter.addClass(Pseudostate.class);
			featureClassesFilter.addClass(Region.class);
			
			// Feature names for States/Regions and Declarations are added only in regex mode.
			// Example: with only States/Regions checked and regex off, featureClassesFilter holds
			// State, Pseudostate and Region, while featureFilter receives no names from this
			// block.
			if (fIsRegExCheckbox.getSelection()) {
				featureFilter.add("name");
				featureFilter.add("documentation");
				featureFilter.add("specification");
			}
		}

		if (fDeclarationsBtn.getSelection()) {
			preCRClassesFilter.addClass(LiteralImpl.class); 
			preCRClassesFilter.addClass(Transition.class); 
			preCRClassesFilter.addClass(Declaration.class);
			
			featureClassesFilter.addClass(LiteralImpl.class); 
			featureClassesFilter.addClass(Transition.class); 
			featureClassesFilter.addClass(Declaration.class);
			
			if (fIsRegExCheckbox.getSelection()) {
				featureFilter.add("name");
				featureFilter.add("documentation");
				featureFilter.add("specification");
			}
		}
		
		if (fPropertiesBtn.getSelection()) {
			// Properties adds classes only to the feature branch, never to the cross-reference
			// branch. Its features are documentation, value and description, whatever the regex
			// setting.
			featureClassesFilter.addClass(Transition.class);
			featureClassesFilter.addClass(State.class);
			featureFilter.add("documentation");
			
			featureClassesFilter.addClass(LiteralImpl.class);
			featureFilter.add("value");
						
			featureClassesFilter.addClass(Shape.class); 
			featureFilter.add("description");
		}
		
		// Cross-reference matching uses the query's candidates and the regex flag. Its third
		// argument is fixed to false, and it does not receive the case-sensitive checkbox.
		CrossReferenceFilter crossReferenceFilter = new CrossReferenceTextFilter(getPattern(), searchQuery.getCandidates(), false, fIsRegExCheckbox.getSelection());
		// Built from the pre-cross-reference class set, so results reached through
		// cross-references are narrowed again to the same classes.
		ClassesFilter postCRClassesFilter = new ClassesFilter(preCRClassesFilter.getClasses());
		
		
		// One regex filter, carrying both the case-sensitivity and regex flags, sits under the
		// feature branch and tests the values of the named features.
		FeatureRegexFilter regexFilter = new FeatureRegexFilter(getPattern(), fIsCaseSensitiveCheckbox.getSelection(), fIsRegExCheckbox.getSelection());
		featureFilter.addChild(regexFilter);
		featureClassesFilter.addChild(featureFilter);
		// Resulting chains: featureClassesFilter, then featureFilter, then regexFilter; and
		// preCRClassesFilter, then crossReferenceFilter, then postCRClassesFilter.
		preCRClassesFilter.addChild(crossReferenceFilter);
		crossReferenceFilter.addChild(postCRClassesFilter);
		
		Set<Class<?>> allClasses = preCRClassesFilter.getClasses();
		// The root admits the union of both branches' classes before passing elements to each
		// branch.
		allClasses.addAll(featureClassesFilter.getClasses());
		ClassesFilter root = new ClassesFilter(allClasses);
		root.addChild(featureClassesFilter);
		root.addChild(preCRClassesFilter);
		searchQuery.setFilterFunction(root);
	}

	@Override
	public void setContainer(ISearchPageContainer container) {
		// Stored for performAction, which reads the current workbench selection from this
		// container.
		this.searchContainer = container;
	}

}
