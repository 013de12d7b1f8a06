package com.syvilia.sct.domain.extension;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The elements contributed to an extension point: read from the extension registry in the OSGi host,
 * else from the plugin.xml files on the class path (tests and other plain Java runs).
 */
public final class PluginExtensions {

	/**
	 * An element contributed to an extension point.
	 */
	public interface Element {
		String getName();

		/**
		 * @return the value, or null if the element has no such attribute
		 */
		String getAttribute(String name);

		List<Element> getChildren();

		/**
		 * An instance of the class the attribute names. As in the extension registry, the value may be
		 * <code>class:data</code>: an {@link IExecutableExtension} gets the data, and an
		 * {@link IExecutableExtensionFactory} is asked for the object.
		 */
		Object createExecutableExtension(String attribute) throws Exception;
	}

	private PluginExtensions() {
	}

	/**
	 * The top-level elements contributed to the extension point, in contribution order.
	 */
	public static List<Element> getElements(String extensionPointId) {
		List<Element> result = new ArrayList<>();
		// Inside the OSGi host the registry is used; otherwise plugin.xml files are parsed
		// directly.
		if (Platform.isRunning()) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId)) {
				result.add(new RegistryElement(element));
			}
		} else {
			readPluginXmls(extensionPointId, result);
		}
		return result;
	}

	private static void readPluginXmls(String extensionPointId, List<Element> result) {
		ClassLoader loader = PluginExtensions.class.getClassLoader();
		try {
			// Finds every plugin.xml on the class path, one per jar or folder, in the class
			// loader's order.
			Enumeration<URL> urls = loader.getResources("plugin.xml");
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString())
						.getElementsByTagName("extension");
				for (int i = 0; i < extensions.getLength(); i++) {
					org.w3c.dom.Element extension = (org.w3c.dom.Element) extensions.item(i);
					if (extensionPointId.equals(extension.getAttribute("point"))) {
						// Only element children are taken; text and comments between them are
						// skipped.
						result.addAll(XmlElement.children(extension, loader));
					}
				}
			}
		} catch (Exception e) {
			// One unreadable plugin.xml fails the whole read instead of being skipped.
			throw new IllegalStateException("Cannot read the plugin.xml files on the class path", e);
		}
	}

	private static class RegistryElement implements Element {

		private final IConfigurationElement element;

		RegistryElement(IConfigurationElement element) {
			this.element = element;
		}

		/**
		 * Each call wraps the registry elements anew, so wrappers are not identical across calls.
		 */
		public String getName() {
			return element.getName();
		}

		public String getAttribute(String name) {
			return element.getAttribute(name);
		}

		public List<Element> getChildren() {
			List<Element> result = new ArrayList<>();
			for (IConfigurationElement child : element.getChildren()) {
				result.add(new RegistryElement(child));
			}
			return result;
		}

		public Object createExecutableExtension(String attribute) throws Exception {
			return element.createExecutableExtension(attribute);
		}
	}

	private static class XmlElement implements Element {

		private final org.w3c.dom.Element element;
		private final ClassLoader loader;

		XmlElement(org.w3c.dom.Element element, ClassLoader loader) {
			this.element = element;
			this.loader = loader;
		}

		static List<Element> children(org.w3c.dom.Element parent, ClassLoader loader) {
			List<Element> result = new ArrayList<>();
			for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof org.w3c.dom.Element) {
					result.add(new XmlElement((org.w3c.dom.Element) child, loader));
				}
			}
			return result;
		}

		public String getName() {
			return element.getTagName();
		}

		public String getAttribute(String name) {
			// null for an absent attribute, as in the extension registry
			return element.hasAttribute(name) ? element.getAttribute(name) : null;
		}

		public List<Element> getChildren() {
			return children(element, loader);
		}

		public Object createExecutableExtension(String attribute) throws Exception {
			String value = getAttribute(attribute);
			if (value == null) {
				throw new IllegalArgumentException("No attribute " + attribute + " in element " + getName());
			}
			// The split is at the first colon only, e.g. "a.B:x:y" gives class "a.B" and data
			// "x:y".
			int colon = value.indexOf(':');
			String className = colon < 0 ? value.trim() : value.substring(0, colon).trim();
			String data = colon < 0 ? null : value.substring(colon + 1).trim();
			// The class needs an accessible no-argument constructor and is initialized on loading.
			Object result = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
			// outside the host there is no configuration element to hand on
			if (result instanceof IExecutableExtension) {
				((IExecutableExtension) result).setInitializationData(null, attribute, data);
			}
			// The factory receives its initialization data before it is asked for the object.
			if (result instanceof IExecutableExtensionFactory) {
				result = ((IExecutableExtensionFactory) result).create();
			}
			return result;
		}
	}
}
