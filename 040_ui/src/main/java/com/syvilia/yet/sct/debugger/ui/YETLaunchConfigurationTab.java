/*
 * Eclipse launch-configuration tab for statechart trace settings: an instance name, a choice of
 * trace provider (file, UDP or TCP), the settings for each provider, and a console-log switch.
 * createControl must build the widgets before initializeFrom fills them from the configuration's
 * attributes, falling back to defaults derived from the "filename" attribute. performApply writes
 * them back under the same keys. The field traceProvider holds the chosen provider; the radio
 * listeners and setTraceProviderSelection change it, and updateSectionVisibility shows only the
 * matching section. Every text edit and selection calls updateLaunchConfigurationDialog so the
 * surrounding dialog refreshes.
 */
package com.syvilia.yet.sct.debugger.ui;

import com.syvilia.yet.core.config.IYETConfigParameters;
import com.syvilia.yet.sct.debugger.util.StatechartNameParser;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class YETLaunchConfigurationTab extends AbstractLaunchConfigurationTab implements IYETConfigParameters {

	private static final String SCT_EXTENSION = "sct";
	private static final String TRACING_EXTENSION = "yet";

	/**
	 * Holds "YET_PROVIDER_FILE", "YET_PROVIDER_UDP" or "YET_PROVIDER_TCP" and is written unchanged
	 * to the YET_PROVIDER attribute; it stays null until initializeFrom or a radio selection sets
	 * it.
	 */
	private String traceProvider;

	private Composite rootComposite;

	private Text instanceName;

	private Button yetFileButton;

	private Button yetUDPButton;

	private Button yetTCPButton;

	private Composite fileSection;

	private Text filePath;

	private Composite udpSection;

	private Text udpAddress;

	private Text udpPort;

	private Composite tcpSection;

	private Text tcpPort;

	private Button consoleLogButton;

	@Override
	public void createControl(Composite parent) {
		rootComposite = new Composite(parent, SWT.None);
		singleColumn(gridLayout(rootComposite));
		setControl(rootComposite);
		// Sections are added in this order, so the one-column grid stacks them top to bottom, with
		// the logging checkbox last.
		createMainSection(rootComposite);
		createFileSection(rootComposite);
		createUDPSection(rootComposite);
		createTCPSection(rootComposite);
		createLoggingSection(rootComposite);
	}

	protected void createMainSection(Composite parent) {
		// The group attaches to rootComposite, which createControl also passes in as parent.
		Group mainGroup = new Group(rootComposite, SWT.None);
		mainGroup.setText("Statechart Remote Tracing options");
		fillGridHorizontal(mainGroup);
		singleColumn(gridLayout(mainGroup));
		Group instanceGroup = createStandardGroup(mainGroup, "Instance name");
		instanceName = createText(instanceGroup);
		Group optionsGroup = createStandardGroup(mainGroup, "Trace provider");
		createMainOptions(optionsGroup);
	}

	protected void createMainOptions(Composite parent) {
		yetFileButton = new Button(parent, SWT.RADIO);
		yetUDPButton = new Button(parent, SWT.RADIO);
		yetTCPButton = new Button(parent, SWT.RADIO);
		yetFileButton.setText("Read trace from file");
		yetUDPButton.setText("Read trace from UDP socket");
		yetTCPButton.setText("Read trace from TCP socket");
		// Each radio listener records its provider string, shows the matching section, then
		// notifies the dialog so the new provider counts as an unsaved change.
		yetFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == yetFileButton) {
					traceProvider = "YET_PROVIDER_FILE";
					updateSectionVisibility();
					updateLaunchConfigurationDialog();
				}
			}
		});
		yetUDPButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == yetUDPButton) {
					traceProvider = "YET_PROVIDER_UDP";
					updateSectionVisibility();
					updateLaunchConfigurationDialog();
				}
			}
		});
		yetTCPButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == yetTCPButton) {
					traceProvider = "YET_PROVIDER_TCP";
					updateSectionVisibility();
					updateLaunchConfigurationDialog();
				}
			}
		});
	}

	protected void createFileSection(Composite parent) {
		fileSection = createGroup(parent, "File");
		fillGridHorizontal(fileSection);
		singleColumn(gridLayout(fileSection));
		Group pathGroup = createStandardGroup(fileSection, "Path");
		// Replaces the fill layout set by createStandardGroup with two grid columns, putting the
		// path text and the Search button side by side.
		pathGroup.setLayout(new GridLayout(2, false));
		filePath = createText(pathGroup);
		Button btnBrowseTracingFile = new Button(pathGroup, SWT.FLAT);
		btnBrowseTracingFile.setText("Search");
		btnBrowseTracingFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(),
						new BaseWorkbenchContentProvider());
				// Non-file elements such as projects and folders always pass, so the tree stays
				// navigable; files pass only with a ".yet" ending, matched case-insensitively, so
				// "Run.YET" is shown.
				dialog.addFilter(new ViewerFilter() {

					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						if (element instanceof IFile) {
							return ((IFile) element).getName().toLowerCase().endsWith("." + TRACING_EXTENSION);
						} else {
							return true;
						}

					}
				});
				dialog.setTitle("Select trace file");
				dialog.setMessage("Please select the trace (." + TRACING_EXTENSION + ") file you want to execute.");
				dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
				// A folder picked as the first result fails the instanceof check and leaves the
				// path unchanged; otherwise the workspace full path is stored, for example
				// "/demo/trace.yet".
				if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile) {
					Object[] files = dialog.getResult();
					IFile file = (IFile) files[0];
					filePath.setText(file.getFullPath().toString());
				}
			}
		});
	}

	protected void createUDPSection(Composite parent) {
		udpSection = createGroup(parent, "UDP");
		fillGridHorizontal(udpSection);
		singleColumn(gridLayout(udpSection));
		Group udpAddressGroup = createStandardGroup(udpSection, "Multicast address (optional)");
		udpAddress = createText(udpAddressGroup);

		Group udpPortGroup = createStandardGroup(udpSection, "Port");
		udpPort = createText(udpPortGroup);
	}

	protected void createTCPSection(Composite parent) {
		tcpSection = createGroup(parent, "TCP");
		fillGridHorizontal(tcpSection);
		singleColumn(gridLayout(tcpSection));

		Group tcpGroup = createStandardGroup(tcpSection, "Port");
		tcpPort = createText(tcpGroup);

	}

	protected void createLoggingSection(Composite parent) {
		// The checkbox sits directly in the root grid, not inside a titled group.
		consoleLogButton = new Button(parent, SWT.CHECK);
		consoleLogButton.setText("Log to console");
		consoleLogButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
	}

	@Override
	public String getName() {
		return "Statechart Trace";
	}

	/**
	 * Left empty; defaults come from the getAttribute fallbacks in initializeFrom and from the
	 * values YETLaunchShortcut saves.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

	}

	/**
	 * Sets exactly one radio button to match traceProvider; a null or unknown value is replaced by
	 * the UDP provider and the method calls itself once, which then takes the UDP branch.
	 */
	protected void setTraceProviderSelection() {
		if ("YET_PROVIDER_FILE".equals(traceProvider)) {
			yetFileButton.setSelection(true);
			yetUDPButton.setSelection(false);
			yetTCPButton.setSelection(false);
		} else if ("YET_PROVIDER_UDP".equals(traceProvider)) {
			yetFileButton.setSelection(false);
			yetUDPButton.setSelection(true);
			yetTCPButton.setSelection(false);
		} else if ("YET_PROVIDER_TCP".equals(traceProvider)) {
			yetFileButton.setSelection(false);
			yetUDPButton.setSelection(false);
			yetTCPButton.setSelection(true);
		} else {
			// unknown provider: fall back to UDP
			traceProvider = "YET_PROVIDER_UDP";
			setTraceProviderSelection();
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// The statechart file path, if present, supplies the defaults: "/demo/model.sct" gives
			// projectName "demo", the parsed statechart name and a default trace path of
			// "demo/trace.yet". An empty filename gives "/trace.yet" and an empty instance name.
			String fileName = configuration.getAttribute("filename", "");
			String projectName = "";
			String statechartName = "";
			if (!"".equals(fileName)) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fileName));
				if (SCT_EXTENSION.equals(file.getFileExtension())) {
					statechartName = StatechartNameParser.parse(file);
				}
				projectName = file.getProject().getName();
			}
			// A stored LaunchInstance always wins; the parsed statechart name is only the
			// fallback.
			instanceName.setText(configuration.getAttribute("LaunchInstance", statechartName));
			traceProvider = configuration.getAttribute("YET_PROVIDER", "YET_PROVIDER_UDP");
			setTraceProviderSelection();
			filePath.setText(configuration.getAttribute("YET_PROVIDER_FILE_PATH", projectName + "/trace." + TRACING_EXTENSION));
			udpAddress.setText(configuration.getAttribute("YET_PROVIDER_UDP_ADDRESS", ""));
			udpPort.setText(configuration.getAttribute("YET_PROVIDER_UDP_PORT", "4444"));
			tcpPort.setText(configuration.getAttribute("YET_PROVIDER_TCP_PORT", "8444"));
			// The flag is stored as a string; the Boolean constructor yields true only for "true",
			// ignoring case, and false for anything else.
			consoleLogButton.setSelection(new Boolean(configuration.getAttribute("YET_CONSOLE_LOG", "true")));
		} catch (CoreException e) {
			// On failure the widgets not yet set keep their previous contents.
			e.printStackTrace();
		}
		// Runs outside the try, so the sections match the radio state even after an exception.
		updateSectionVisibility();
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		return super.isValid(launchConfig);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Every value is stored as raw text, with ports unchecked; "filename" is not written here,
		// so it keeps whatever the shortcut saved.
		configuration.setAttribute("LaunchInstance", instanceName.getText());
		configuration.setAttribute("YET_PROVIDER", traceProvider);
		configuration.setAttribute("YET_PROVIDER_FILE_PATH", filePath.getText());
		configuration.setAttribute("YET_PROVIDER_UDP_ADDRESS", udpAddress.getText());
		configuration.setAttribute("YET_PROVIDER_UDP_PORT", udpPort.getText());
		configuration.setAttribute("YET_PROVIDER_TCP_PORT", tcpPort.getText());
		configuration.setAttribute("YET_CONSOLE_LOG", "" + consoleLogButton.getSelection());
	}

	/**
	 * The three checks are independent; radio exclusivity means at most one matches, and if none
	 * is selected the visibility stays as it was. pack then resizes the root after the exclude
	 * flags change.
	 */
	protected void updateSectionVisibility() {
		if (yetFileButton.getSelection()) {
			setVisible(fileSection, true);
			setVisible(udpSection, false);
			setVisible(tcpSection, false);
		}
		if (yetUDPButton.getSelection()) {
			setVisible(fileSection, false);
			setVisible(udpSection, true);
			setVisible(tcpSection, false);
		}
		if (yetTCPButton.getSelection()) {
			setVisible(fileSection, false);
			setVisible(udpSection, false);
			setVisible(tcpSection, true);
		}
		rootComposite.pack();
	}

	/**
	 * The exclude flag takes effect only when the layout data is GridData, which
	 * fillGridHorizontal gives all three provider sections.
	 */
	protected void setVisible(Composite composite, boolean visible) {
		composite.setVisible(visible);
		Object layoutData = composite.getLayoutData();
		if (layoutData instanceof GridData) {
			GridData gridData = (GridData) layoutData;
			// hidden sections take no space in the grid
			gridData.exclude = !visible;
		}
	}

	/**
	 * Gives a titled group that stretches across its parent's grid and lays its children out in a
	 * horizontal fill layout.
	 */
	protected Group createStandardGroup(Composite parent, String label) {
		Group group = createGroup(parent, label);
		horizontal(fillLayout(fillGridHorizontal(group)));
		return group;
	}

	protected Group createGroup(Composite parent, String label) {
		Group group = new Group(parent, SWT.None);
		group.setText(label);
		return group;
	}

	protected Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		updateLaunchConfigurationOnChange(text);
		return text;
	}

	/**
	 * Returns the widget so calls can be chained; each Modify event, including programmatic
	 * setText in initializeFrom, refreshes the dialog.
	 */
	protected <T extends Widget> T updateLaunchConfigurationOnChange(T widget) {
		widget.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateLaunchConfigurationDialog();
			}
		});
		return widget;
	}

	/**
	 * These layout helpers return their argument or the new layout so they can be nested, as in
	 * createStandardGroup.
	 */
	protected GridLayout gridLayout(Composite comp) {
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		return layout;
	}

	protected GridLayout singleColumn(GridLayout layout) {
		layout.numColumns = 1;
		return layout;
	}

	protected FillLayout fillLayout(Composite comp) {
		FillLayout layout = new FillLayout();
		comp.setLayout(layout);
		return layout;
	}

	protected FillLayout horizontal(FillLayout layout) {
		layout.type = SWT.HORIZONTAL;
		return layout;
	}

	protected <T extends Control> T fillGridHorizontal(T control) {
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return control;
	}

}
