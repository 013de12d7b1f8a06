package com.syvilia.sct.license.lmx.ui.driver;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

import com.syvilia.licmgmt.IEclipseLicenseManager;
import com.syvilia.licmgmt.IEclipseLicenseService;
import com.syvilia.licmgmt.ILicenseChangedListener;
import com.syvilia.licmgmt.ui.AbstractLicenseFeature;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.ide.driver.WorkbenchDriver;
import com.syvilia.sct.license.LicenseConstants;
import com.syvilia.sct.license.domain.ILicenseStatusLinkHandler;
import com.syvilia.sct.license.domain.LicenseDomainStatusProviders;
import com.syvilia.sct.license.lmx.ui.EditorReloadingOnLicenseChangedListener;
import com.syvilia.sct.license.lmx.ui.LicenseFeatureProfessionalEdition;
import com.syvilia.sct.license.lmx.ui.LicenseStatusLinkHandlerPro;
import com.syvilia.sct.license.pro.lmx.ui.ProLicenseLmxUiActivator;

/**
 * LicenseStatusIT's user: Run As &gt; Statechart Simulation on the statechart Sensor of the C domain
 * (project ctest), whose launch is refused with the domain's licence status (professional) in a dialog,
 * a click on its link "here", which opens the invalid-licence dialog, and closes both; checks the handler
 * that the extension point gives for the professional licence, that no simulation runs, the listener of
 * 023's activator at that feature's manager (the stand-in's, whose listeners it reads) and that the
 * domain is still refused; then what that listener does (see {@link #reopensEditorsOfStatechartsOfOtherDomains}).
 */
public class LicenseStatusDriver extends WorkbenchDriver {

	/**
	 * Also written as domainID into the statecharts that reopensEditorsOfStatechartsOfOtherDomains
	 * creates.
	 */
	private static final String C_DOMAIN = "com.syvilia.domain.c";

	@Override
	protected void run() throws Exception {
		// handler() is declared on the anonymous subclass only to call the inherited
		// getLicenseStatusLinkHandler with the professional licence's ID.
		Optional<ILicenseStatusLinkHandler> handler = new LicenseDomainStatusProviders.Professional() {
			Optional<ILicenseStatusLinkHandler> handler() {
				return getLicenseStatusLinkHandler(LicenseConstants.LICENSE_ID_PROFESSIONAL);
			}
		}.handler();
		// An empty Optional fails here too, and the message shows it.
		check(handler.orElse(null) instanceof LicenseStatusLinkHandlerPro, "the professional licence's handler: " + handler);

		runAs(openProject("ctest").getFile("Sensor.sct"), "Statechart Simulation");
		Shell refused = shell("Launching Sensor.sct");
		Link link = ui(() -> find(refused, Link.class));
		String text = ui(link::getText);
		check("No valid license found! Click <a>here</a> for more information.".equals(text), "the refusal: " + text);
		// The link's handler opens a modal dialog. Run inside ui(), the click would block until
		// that dialog closed, so it is queued and shell() waits for the dialog.
		workbench.getDisplay().asyncExec(() -> {
			Event click = new Event();
			click.text = "here";
			link.notifyListeners(SWT.Selection, click);
		});
		Shell dialog = shell("Invalid License");
		String message = ui(() -> texts(dialog));
		check(message.contains("com_syvilia_sct_professional 26.4"), "the dialog: " + message);
		ui(() -> {
			// The dialog opened from the link is closed first, then the refusal under it.
			dialog.close();
			refused.close();
			return null;
		});
		// waitFor ends on any non-null value, so false would count as done; "not yet" must be
		// null. seen keeps the last launch list for the timeout message.
		waitFor("no simulation", () -> (seen = List.of(DebugPlugin.getDefault().getLaunchManager().getLaunches()).toString()).equals("[]") ? true : null);

		AbstractLicenseFeature feature = new LicenseFeatureProfessionalEdition();
		IEclipseLicenseManager manager = IEclipseLicenseService.INSTANCE.getLicenseManager(feature.getLicenseFeatureId(),
				feature.getMinimalRequiredLicenseVersion());
		// getDeclaredField finds only fields declared in the manager's own class, not in its
		// superclasses.
		Field field = manager.getClass().getDeclaredField("listeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(manager);
		// Only the listener nested in ProLicenseLmxUiActivator counts; other
		// EditorReloadingOnLicenseChangedListeners at the same manager are skipped.
		ILicenseChangedListener listener = (ILicenseChangedListener) listeners.stream()
				.filter(l -> l instanceof EditorReloadingOnLicenseChangedListener && l.getClass().getEnclosingClass() == ProLicenseLmxUiActivator.class)
				.findFirst().orElseThrow(() -> new AssertionError("the manager's listeners: " + listeners));

		// Nothing may have granted the licence: nothing is checked out, and the C domain still
		// reports ERROR.
		check(!manager.isCheckedOut() && DomainRegistry.getDomain(C_DOMAIN).getDomainStatus().getSeverity() == DomainStatus.Severity.ERROR,
				"a licence granted");

		reopensEditorsOfStatechartsOfOtherDomains(listener);
	}

	/**
	 * The listener of 023's activator, told that the licence changed (which the stand-in never does),
	 * reopens the open editors of statechart files of a domain other than the default one.
	 */
	private void reopensEditorsOfStatechartsOfOtherDomains(ILicenseChangedListener listener) throws Exception {
		IProject project = openProject("p");
		Map<IFile, IEditorPart> editors = new LinkedHashMap<>();
		// c.sct is a C-domain statechart. default.sct has no domainID. c.txt has C content but is
		// not a statechart. Only c.sct may be reopened.
		for (String name : new String[] { "c.sct", "default.sct", "c.txt" }) {
			IFile file = project.getFile(name);
			String content = name.startsWith("c") ? "<s domainID=\"" + C_DOMAIN + "\"/>" : "<s/>";
			file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
			// All three are opened in the same text editor, so only the file's kind and domain
			// tell them apart.
			editors.put(file, ui(() -> page().openEditor(new FileEditorInput(file), "org.eclipse.ui.DefaultTextEditor")));
		}
		listener.licenseChanged();
		waitFor("the editor of c.sct alone reopened", () -> ui(() -> {
			List<String> changed = new ArrayList<>();
			editors.forEach((file, editor) -> {
				IEditorPart now = page().findEditor(new FileEditorInput(file));
				// A reopened editor is a new part. The same instance means untouched; null means
				// closed.
				if (now != editor) {
					changed.add(file.getName() + (now == null ? " closed" : " reopened"));
				}
			});
			seen = changed.toString();
			// The whole list is compared, so a change to default.sct or c.txt fails the wait as
			// well.
			return changed.equals(List.of("c.sct reopened")) ? true : null;
		}));
	}

	/**
	 * The shell of that title, once it is open.
	 */
	private Shell shell(String title) throws Exception {
		return waitFor("the dialog " + title, () -> ui(() -> {
			for (Shell shell : workbench.getDisplay().getShells()) {
				if (title.equals(seen = shell.getText())) {
					return shell;
				}
			}
			return null;
		}));
	}

	/**
	 * The texts of the control's labels.
	 */
	private static String texts(Control control) {
		// Label texts are joined with spaces depth-first, a parent before its children.
		String texts = control instanceof Label ? ((Label) control).getText() : "";
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			texts += " " + texts(child);
		}
		return texts;
	}

	private static void check(boolean condition, String what) {
		if (!condition) {
			throw new AssertionError(what);
		}
	}
}
