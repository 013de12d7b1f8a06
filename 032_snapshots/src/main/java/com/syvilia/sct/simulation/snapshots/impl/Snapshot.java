/*
 * Implements a snapshot whose data lives in the attributes of a workspace marker: label, timestamp
 * in milliseconds, launch configuration type and the execution context as an XMI string. The
 * creating constructor makes the marker and writes all four attributes; the marker-only
 * constructor wraps an existing marker. Getters read attributes on demand, and the context is
 * parsed once and then cached in a field. Writes go nowhere when the marker no longer exists.
 */
package com.syvilia.sct.simulation.snapshots.impl;

import com.syvilia.sct.simulation.snapshots.ISnapshot;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Default implementation of a simulation snapshot. Is backed by {@link IMarker} to persist
 * snapshots in workspace.
 */
public class Snapshot implements ISnapshot {

	private static final String UTF_8 = "UTF-8";

	private IMarker marker;

	/**
	 * Cache for the parsed context; only getSnapshot fills it, while setContext writes the marker
	 * attribute and leaves this field untouched.
	 */
	private ExecutionContext context;

	protected static final String TIMESTAMP = "timestamp";
	protected static final String SNAPSHOT = "snapshot";
	protected static final String LABEL = "label";
	protected static final String CONFIG_TYPE = "configType";
	
	Snapshot(IMarker marker) {
		this.marker = marker;
	}

	Snapshot(String label, ExecutionContext executionContext, IFile file, String configType) {
		try {
			marker = file.createMarker(DefaultSnapshotService.MARKER_ID);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		setContext(executionContext);
		setTimestamp(System.currentTimeMillis());
		setLabel(label);
		setConfigType(configType);
	}

	protected void setValue(String key, String value) {
		// Values for a marker that no longer exists are dropped rather than written.
		if (!marker.exists()) {
			return;
		}
		try {
			marker.setAttribute(key, value);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	public void setConfigType(String configType) {
		setValue(CONFIG_TYPE, configType);
	}
	
	public void setTimestamp(long timestamp) {
		setValue(TIMESTAMP, String.valueOf(timestamp));
	}
	
	@Override
	public String getConfigType() {
		return marker.getAttribute(CONFIG_TYPE, "");
	}

	@Override
	public Date getTimestamp() {
		// The timestamp is stored as a decimal string of epoch milliseconds; if the attribute is
		// missing, the current time is returned instead.
		return new Date(Long.parseLong(marker.getAttribute(TIMESTAMP, String.valueOf(System.currentTimeMillis()))));
	}

	@Override
	public ExecutionContext getSnapshot() {
		if (context == null) {
			// A missing attribute gives an empty string, which parse cannot load; it then returns
			// null, and since null is not cached, the next call parses again.
			String model = marker.getAttribute(SNAPSHOT, "");
			context = parse(model);
		}
		return context;
	}

	@Override
	public String getLabel() {
		return marker.getAttribute(LABEL, "");
	}

	@Override
	public void setLabel(String label) {
		setValue(LABEL, label);
	}

	public void setContext(ExecutionContext copy) {
		setValue(SNAPSHOT, serialize(copy));
	}

	protected String serialize(EObject eObject) {
		StringWriter content = new StringWriter();
		URIConverter.WriteableOutputStream outstream = new URIConverter.WriteableOutputStream(content, "");

		try {
			Resource resource = new XMIResourceImpl();
			// A copy is saved because adding the live object to this resource would take it out of
			// its current container or resource.
			resource.getContents().add(EcoreUtil.copy(eObject));
			// with each object's type, so that an active state that its statechart no longer has is read as a
			// proxy of a state (the context's active states are typed EObject); without the context's type, the
			// execution flow, which is in no resource
			resource.save(outstream, Map.of(XMLResource.OPTION_SAVE_TYPE_INFORMATION, true, XMLResource.OPTION_PROCESS_DANGLING_HREF,
					XMLResource.OPTION_PROCESS_DANGLING_HREF_DISCARD));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException whatever had been written so far is returned, possibly an empty
		// string.
		return content.toString();
	}

	protected ExecutionContext parse(String model) {
		try {
			ResourceSet resourceSet = new ResourceSetImpl();
	
			// The URI only names the in-memory resource; its content comes from the given string
			// below, not from a file.
			Resource createResource = resourceSet.createResource(URI.createURI("test.xmi"));
			resourceSet.getResources().add(createResource);
			createResource.load(new URIConverter.ReadableInputStream(model, UTF_8), null);
			// References to states that cannot be found stay proxies, which is what the validator
			// checks for.
			EcoreUtil.resolveAll(createResource);
			// The single root saved by serialize is the execution context.
			return (ExecutionContext) createResource.getContents().get(0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public IMarker getMarker() {
		return marker;
	}

}
