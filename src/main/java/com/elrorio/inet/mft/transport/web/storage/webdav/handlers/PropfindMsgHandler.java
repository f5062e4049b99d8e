/*
 * Answers WebDAV property queries. The registration handler binds this object to PropfindMsg on a
 * connection context, and each message is then resolved to a virtual file, expanded into a list of
 * entries by the requested depth, and turned into DavResource objects. The request body, if any,
 * decides which PropertyCollector instances run, and each of them writes properties onto every
 * resource in turn. PropfindResponseWriter then emits a 207 multi-status body with a 200 group of
 * properties that were set and a 404 group of requested names that stayed unset. The FileSession
 * taken from the message job is shared by the entry lookup, the listing and lock discovery.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.DavResource;
import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;
import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.BaseDavProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.CreationDateProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.DavProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.DavResponseWriter;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.DisplayNameProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.GetContentLengthProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.GetContentTypeProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.GetEntityTagProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.GetLastModifiedProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.LockDiscoveryProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.MultiStatusElement;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.PropStatElement;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.ResourceTypeProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.ResponseElement;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.DomTools;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {

	/**
	 * Names used by position: [4] is the attribute key used at registration, [1] and [3] locate
	 * the request's root element, [2] is a child whose presence makes every collector run, and [0]
	 * is the child whose elements name the wanted properties.
	 */
	private static final String[] xmlNames = new String[] {
		decode(toMaskedChars("")), // 0
		decode(toMaskedChars("")), // 1
		decode(toMaskedChars("")), // 2
		decode(toMaskedChars("")), // 3
		decode(toMaskedChars("")) // 4
	};

	public PropfindMsgHandler(FileSystemProvider provider) {
		super(provider);
	}

	/**
	 * Registers this instance as the PropfindMsg handler on the connection context and records the
	 * message class under the key xmlNames[4].
	 */
	@Override
	public void handle(ResultEvent result) {
		ConnectionContext2 context = result.getPayload();
		context.setAttribute(xmlNames[4], PropfindMsg.class);
		context.bind(PropfindMsg.class, this);
	}

	/**
	 * Every failure maps to a status: FileNotFoundException, including the one raised for a
	 * missing entry, gives 404, SecurityException gives 403, and any other Throwable gives 500.
	 * The finally block marks the event handled on every path, so success and error both end it.
	 */
	@Override
	public void handle(PropfindMsg event) {
		HttpServletRequest request = event.getRequest();
		HttpServletResponse response = event.getResponse();
		try {
			FileSession context = getOperationContext(event.getJob());
			String resourcePath = getRelativePath(request);
			VirtualFile entry = operationService.getEntry(context, resourcePath);
			// Existence is checked up front so that a missing target becomes a 404 rather than a
			// multi-status body for a file that is not there.
			if (!entry.exists()) {
				throw new FileNotFoundException();
			}
			// Depth.Infinity is the default handed to getDepth, so when that default applies, the
			// whole subtree below a directory is listed.
			Depth depth = getDepth(request, Depth.Infinity);
			List<VirtualFile> resources = listResource(entry, depth, context);
			Set<String> requestedProperties = getRequestedProperties(request);
			Collection<PropertyCollector> propertyCollectors = propertyCollectors(requestedProperties, context, request.getSession().getServletContext());
			// An empty requested set means every collector runs and the writer reports no 404
			// entries.
			Collection<DavResource> foundResources = findProperties(resources, propertyCollectors, request);
			renderPropfindResponse(foundResources, requestedProperties, response);
		} catch (FileNotFoundException e) {
			sendError(response, 404);
		} catch (SecurityException e) {
			sendError(response, 403);
		} catch (Throwable e) {
			sendError(response, 500);
		} finally {
			event.setHandled();
		}
	}

	/**
	 * Builds one DavResource per listed file and keeps the listing order, which becomes the order
	 * of response elements in the multi-status body.
	 */
	private Collection<DavResource> findProperties(List<VirtualFile> targets, Collection<PropertyCollector> propertyCollectors, HttpServletRequest request) throws IOException {
		List<DavResource> result = new ArrayList<DavResource>();
		for (VirtualFile target : targets) {
			result.add(asResource(target, propertyCollectors, request));
		}
		return result;
	}

	/**
	 * For example, an empty set returns all six collectors, while a set naming two properties that
	 * GetMethodPropertyCollector both accepts adds that collector twice, so its collect runs twice
	 * per resource. Names that no collector accepts add nothing here but still show up as 404
	 * entries in the response. The order of the result follows the HashSet's iteration order.
	 */
	private Collection<PropertyCollector> propertyCollectors(Set<String> requestedProperties, FileSession context, ServletContext servletContext) {
		PropertyCollector[] allCollectors = allPropertyCollectors(context, servletContext);
		Collection<PropertyCollector> result = new ArrayList<PropertyCollector>();
		if (requestedProperties.isEmpty()) {
			return Arrays.asList(allCollectors);
		}
		for (String property : requestedProperties) {
			for (PropertyCollector spec : allCollectors) {
				if (spec.accept(property)) {
					result.add(spec);
				}
			}
		}
		return result;
	}

	/**
	 * Only local names are read, so the namespaces of the requested elements are ignored and
	 * duplicates collapse into one entry. A content length of zero or less, including -1 for
	 * unknown, yields the empty set without touching the body. The same happens when the
	 * xmlNames[1]/xmlNames[3] element is missing or holds an xmlNames[2] child. Parser
	 * configuration and SAX errors are rethrown as IOException, which handle reports as 500.
	 */
	private Set<String> getRequestedProperties(HttpServletRequest request) throws IOException {
		if (request.getContentLength() <= 0) {
			return Collections.emptySet();
		}
		ServletInputStream input = null;
		try {
			input = request.getInputStream();
			Document document = DomTools.parseDocument(request.getInputStream());
			Element propfindElement = DomTools.findSuccessor(document, xmlNames[1], xmlNames[3]);
			if (propfindElement == null || DomTools.hasChild(propfindElement, xmlNames[2])) {
				return Collections.emptySet();
			}
			Set<String> result = new HashSet<String>();
			Element propElement = DomTools.findSuccessor(propfindElement, xmlNames[0]);
			// Each direct child element of the xmlNames[0] element contributes its local name.
			for (Element requestedProperty : DomTools.getChildren(propElement)) {
				result.add(requestedProperty.getLocalName());
			}
			return result;
		} catch (ParserConfigurationException e) {
			throw IOTools.ioException(e);
		} catch (SAXException e) {
			throw IOTools.ioException(e);
		} finally {
			// Closes the stream fetched above on every path, including parse failures.
			IOTools.close(input);
		}
	}

	/**
	 * Fresh collectors are created per request, capturing the current session for lock lookups and
	 * the servlet context for MIME lookups. This order is the collector order whenever nothing
	 * specific is requested.
	 */
	private PropertyCollector[] allPropertyCollectors(FileSession context, ServletContext servletContext) {
		return new PropertyCollector[]{
			new ResourceTypePropertyCollector(),
			new CreationDatePropertyCollector(),
			new GetMethodPropertyCollector(servletContext),
			new DisplayNamePropertyCollector(),
			new EntityTagPropertyCollector(),
			new LockDiscoveryPropertyCollector(context)
		};
	}

	/**
	 * Example with directory a holding file b and directory c, where c holds d: Zero gives [a],
	 * Infinity gives [a, b, c, d], and any other depth gives [a, b, c]. A non-directory root
	 * yields only [root] at every depth.
	 */
	private List<VirtualFile> listResource(VirtualFile root, Depth depth, FileSession context) throws VfsException {
		List<VirtualFile> result = new ArrayList<VirtualFile>();
		if (Depth.Zero == depth) {
			result.add(root);
			return result;
		}
		result.add(root);
		if (root.isDirectory()) {
			boolean includeSubs = Depth.Infinity == depth;
			result.addAll(listFiles(root, includeSubs, context));
		}
		return result;
	}

	/**
	 * Depth-first listing in which each child is added before its own descendants. Entries named
	 * PathTools.currentDirName() are skipped, so a directory is not listed as its own child and
	 * recursion does not revisit it. Each child is fetched again through operationService.getEntry
	 * by its path instead of being used straight from parent.resolve.
	 */
	private List<VirtualFile> listFiles(VirtualFile parent, boolean includeSubs, FileSession context) throws VfsException {
		List<VirtualFile> result = new ArrayList<VirtualFile>();
		Collection<FileInfo> children = operationService.listChildren(context, parent);
		for (FileInfo child : children) {
			String name = child.getName();
			if (PathTools.currentDirName().equals(name)) {
				continue;
			}
			VirtualFile volume = parent.resolve(name);
			String path = volume.getPath();
			VirtualFile entry = operationService.getEntry(context, path);
			result.add(entry);
			if (includeSubs && entry.isDirectory()) {
				result.addAll(listFiles(entry, true, context));
			}
		}
		return result;
	}

	/**
	 * Directories become collection resources and files become non-collection ones. Every selected
	 * collector then writes onto the same resource in collection order.
	 */
	private DavResource asResource(VirtualFile file, Collection<PropertyCollector> propertyCollectors, HttpServletRequest request) throws IOException {
		URI resourceUri = resourceUri(request, file.getPath());
		DavResource resource = file.isDirectory() ? DavResource.collection(resourceUri) : DavResource.nonCollection(resourceUri);
		for (PropertyCollector collector : propertyCollectors) {
			collector.collect(resource, file);
		}
		return resource;
	}

	private void renderPropfindResponse(Collection<DavResource> resources, Set<String> requestedProperties, HttpServletResponse response) throws IOException {
		PropfindResponseWriter writer = new PropfindResponseWriter(resources, requestedProperties);
		writer.write(response);
	}

	/**
	 * accept says whether this collector handles a requested property local name, and collect sets
	 * its properties on the resource, possibly more than the one that was asked for.
	 */
	private interface PropertyCollector {

		boolean accept(String name);

		void collect(DavResource resource, VirtualFile file);

	}

	/**
	 * Reports whether the entry is a directory and matches one fixed property name.
	 */
	private class ResourceTypePropertyCollector implements PropertyCollector {

		private static final String propertyName = decode(toMaskedChars(""));

		@Override
		public boolean accept(String propertyName) {
			return ResourceTypePropertyCollector.propertyName.equals(propertyName);
		}

		@Override
		public void collect(DavResource resource, VirtualFile file) {
			resource.setProperty(new ResourceTypeProperty(file.isDirectory()));
		}

		// masks a single-character string
		private static char[] toMaskedChars(String s) {
			char[] a = s.toCharArray();
			if (a.length < 2) {
				a[0] = (char) (a[0] ^ 9);
			}
			return a;
		}

		// removes the repeating five-key XOR mask
		private static String decode(char[] a) {
			for (int i = 0, n = a.length; i < n; i++) {
				int t = i % 5;
				int k;
				if (t == 0) {
					k = 16;
				} else if (t == 1) {
					k = 110;
				} else if (t == 2) {
					k = 33;
				} else if (t == 3) {
					k = 115;
				} else {
					k = 9;
				}
				a[i] = (char) (a[i] ^ k);
			}
			return new String(a).intern();
		}

	}

	/**
	 * Fills the creation date from the file's last-modified time, since no separate creation time
	 * is read here.
	 */
	private class CreationDatePropertyCollector implements PropertyCollector {

		private static final String propertyName = decode(toMaskedChars(""));

		@Override
		public boolean accept(String propertyName) {
			return CreationDatePropertyCollector.propertyName.equals(propertyName);
		}

		@Override
		public void collect(DavResource resource, VirtualFile file) {
			resource.setProperty(new CreationDateProperty(new Date(file.getLastModified())));
		}

		// masks a single-character string
		private static char[] toMaskedChars(String s) {
			char[] a = s.toCharArray();
			if (a.length < 2) {
				a[0] = (char) (a[0] ^ 0x13);
			}
			return a;
		}

		// removes the repeating five-key XOR mask
		private static String decode(char[] a) {
			for (int i = 0, n = a.length; i < n; i++) {
				int t = i % 5;
				int k;
				if (t == 0) {
					k = 40;
				} else if (t == 1) {
					k = 80;
				} else if (t == 2) {
					k = 33;
				} else if (t == 3) {
					k = 21;
				} else {
					k = 19;
				}
				a[i] = (char) (a[i] ^ k);
			}
			return new String(a).intern();
		}

	}

	private class DisplayNamePropertyCollector implements PropertyCollector {

		private static final String propertyName = decode(toMaskedChars(""));

		@Override
		public boolean accept(String propertyName) {
			return DisplayNamePropertyCollector.propertyName.equals(propertyName);
		}

		@Override
		public void collect(DavResource resource, VirtualFile file) {
			String fileName = file.getName();
			// An empty name leaves the property unset, so if it was requested it is reported in
			// the 404 group.
			if (fileName.length() != 0) {
				resource.setProperty(new DisplayNameProperty(fileName));
			}
		}

		// masks a single-character string
		private static char[] toMaskedChars(String s) {
			char[] a = s.toCharArray();
			if (a.length < 2) {
				a[0] = (char) (a[0] ^ 0x4f);
			}
			return a;
		}

		// removes the repeating five-key XOR mask
		private static String decode(char[] a) {
			for (int i = 0, n = a.length; i < n; i++) {
				int t = i % 5;
				int k;
				if (t == 0) {
					k = 60;
				} else if (t == 1) {
					k = 64;
				} else if (t == 2) {
					k = 104;
				} else if (t == 3) {
					k = 115;
				} else {
					k = 79;
				}
				a[i] = (char) (a[i] ^ k);
			}
			return new String(a).intern();
		}

	}

	/**
	 * Only propertyNames[0] is matched, and propertyNames[1] is the format pattern that receives
	 * two long values.
	 */
	private class EntityTagPropertyCollector implements PropertyCollector {

		private static final String[] propertyNames = new String[] {
			decode(toMaskedChars("")), // 0
			decode(toMaskedChars("")) // 1
		};

		@Override
		public boolean accept(String propertyName) {
			return propertyNames[0].equals(propertyName);
		}

		@Override
		public void collect(DavResource resource, VirtualFile file) {
			// The tag combines the hash of resource.path with Date.hashCode of the modification
			// time, which XORs the low and high 32 bits of the millisecond value; for example,
			// lastModified 0 gives 0 as the second value. The same path and time always give the
			// same tag, while a change in either changes it unless the hashes collide.
			long resourceId = resource.path.hashCode();
			long fileId = new Date(file.getLastModified()).hashCode();
			String computedETag = String.format(propertyNames[1], resourceId, fileId);
			GetEntityTagProperty entityTagProperty = new GetEntityTagProperty(computedETag);
			resource.setProperty(entityTagProperty);
		}

		// masks a single-character string
		private static char[] toMaskedChars(String s) {
			char[] a = s.toCharArray();
			if (a.length < 2) {
				a[0] = (char) (a[0] ^ 0x69);
			}
			return a;
		}

		// removes the repeating five-key XOR mask
		private static String decode(char[] a) {
			for (int i = 0, n = a.length; i < n; i++) {
				int t = i % 5;
				int k;
				if (t == 0) {
					k = 25;
				} else if (t == 1) {
					k = 39;
				} else if (t == 2) {
					k = 21;
				} else if (t == 3) {
					k = 65;
				} else {
					k = 105;
				}
				a[i] = (char) (a[i] ^ k);
			}
			return new String(a).intern();
		}

	}

	private class LockDiscoveryPropertyCollector implements PropertyCollector {

		private static final String propertyName = decode(toMaskedChars(""));

		private FileSession operationContext;

		private LockDiscoveryPropertyCollector(FileSession operationContext) {
			this.operationContext = operationContext;
		}

		@Override
		public boolean accept(String propertyName) {
			return LockDiscoveryPropertyCollector.propertyName.equals(propertyName);
		}

		@Override
		public void collect(DavResource resource, VirtualFile file) {
			// Looks up a lock by file path within the request's session. When none is found the
			// property stays unset and, if requested, is reported as not found.
			Lock lock = operationService.findLock(operationContext, file.getPath());
			if (lock != null) {
				resource.setProperty(new LockDiscoveryProperty(lock));
			}
		}

		// masks a single-character string
		private static char[] toMaskedChars(String s) {
			char[] a = s.toCharArray();
			if (a.length < 2) {
				a[0] = (char) (a[0] ^ 0x43);
			}
			return a;
		}

		// removes the repeating five-key XOR mask
		private static String decode(char[] a) {
			for (int i = 0, n = a.length; i < n; i++) {
				int t = i % 5;
				int k;
				if (t == 0) {
					k = 19;
				} else if (t == 1) {
					k = 15;
				} else if (t == 2) {
					k = 73;
				} else if (t == 3) {
					k = 101;
				} else {
					k = 67;
				}
				a[i] = (char) (a[i] ^ k);
			}
			return new String(a).intern();
		}

	}

	/**
	 * Accepts three names and always sets last-modified. Content type and length are only set for
	 * files, so for a directory those two stay unset and, if requested, land in the 404 group.
	 */
	private class GetMethodPropertyCollector implements PropertyCollector {

		private ServletContext servletContext;

		private static final String[] propertyNames = new String[]{
			decode(toMaskedChars("")),
			decode(toMaskedChars("")),
			decode(toMaskedChars("")),
			decode(toMaskedChars(""))
		};

		private GetMethodPropertyCollector(ServletContext servletContext) {
			this.servletContext = servletContext;
		}

		@Override
		public boolean accept(String propertyName) {
			return propertyNames[1].equals(propertyName) || propertyNames[2].equals(propertyName) || propertyNames[3].equals(propertyName);
		}

		@Override
		public void collect(DavResource resource, VirtualFile file) {
			resource.setProperty(new GetLastModifiedProperty(new Date(file.getLastModified())));
			if (!file.isDirectory()) {
				resource.setProperty(new GetContentTypeProperty(mimeTypeOf(file)));
				resource.setProperty(new GetContentLengthProperty(file.getLength()));
			}
		}

		/**
		 * Falls back to propertyNames[0] when the servlet context knows no MIME type for the file
		 * name.
		 */
		private String mimeTypeOf(VirtualFile file) {
			String result = servletContext.getMimeType(file.getName());
			return result != null ? result : propertyNames[0];
		}

		// masks a single-character string
		private static char[] toMaskedChars(String s) {
			char[] a = s.toCharArray();
			if (a.length < 2) {
				a[0] = (char) (a[0] ^ 0x19);
			}
			return a;
		}

		// removes the repeating five-key XOR mask
		private static String decode(char[] a) {
			for (int i = 0, n = a.length; i < n; i++) {
				int t = i % 5;
				int k;
				if (t == 0) {
					k = 114;
				} else if (t == 1) {
					k = 16;
				} else if (t == 2) {
					k = 79;
				} else if (t == 3) {
					k = 89;
				} else {
					k = 25;
				}
				a[i] = (char) (a[i] ^ k);
			}
			return new String(a).intern();
		}

	}

	private class PropfindResponseWriter extends DavResponseWriter {

		private final Collection<DavResource> resources;
		/**
		 * Holds the client's requested names, not the collectors' names, and drives the not-found
		 * group.
		 */
		private final Set<String> propertyNames;

		private PropfindResponseWriter(Collection<DavResource> resources, Set<String> propertyNames) {
			super(207);
			this.resources = resources;
			this.propertyNames = propertyNames;
		}

		/**
		 * Builds one response element per resource in listing order, and a propstat group is added
		 * only when it is non-empty. A resource with no set properties and no missing ones
		 * therefore gets a response element with no groups. The found group lists every property
		 * the collectors set, which can include properties the client did not name.
		 */
		@Override
		protected void writeXmlBody(XMLWriter writer, String baseUri) {
			writer.writeXMLHeader();
			List<ResponseElement> responses = new ArrayList<ResponseElement>();
			for (DavResource resource : resources) {
				List<PropStatElement> propStats = new ArrayList<PropStatElement>();
				DavProperty[] foundProperties = foundPropertiesFor(resource);
				if (foundProperties.length != 0) {
					propStats.add(new PropStatElement(200, foundProperties));
				}
				DavProperty[] notFoundProperties = notFoundPropertiesFor(resource);
				if (notFoundProperties.length != 0) {
					propStats.add(new PropStatElement(404, notFoundProperties));
				}
				PropStatElement[] propStatsArray = propStats.toArray(new PropStatElement[propStats.size()]);
				responses.add(new ResponseElement(resource.path, propStatsArray));
			}
			ResponseElement[] responseArray = responses.toArray(new ResponseElement[responses.size()]);
			MultiStatusElement multiStatusElement = new MultiStatusElement(responseArray);
			multiStatusElement.write(baseUri, writer);
		}

		/**
		 * Copies every property currently set on the resource, whatever was requested.
		 */
		private DavProperty[] foundPropertiesFor(DavResource resource) {
			List<DavProperty> properties = new ArrayList<DavProperty>();
			Iterator<DavProperty<?>> iterator = resource.properties();
			while (iterator.hasNext()) {
				properties.add(iterator.next());
			}
			return properties.toArray(new DavProperty[properties.size()]);
		}

		/**
		 * Works from the requested names, so an empty request set never reports anything missing.
		 * Each missing name becomes a BaseDavProperty built from that name alone.
		 */
		private DavProperty[] notFoundPropertiesFor(DavResource resource) {
			List<DavProperty> notFoundProperties = new ArrayList<DavProperty>();
			for (String propertyName : propertyNames) {
				if (resource.getProperty(propertyName) == null) {
					notFoundProperties.add(new BaseDavProperty(propertyName));
				}
			}
			return notFoundProperties.toArray(new DavProperty[notFoundProperties.size()]);
		}

	}

	// masks a single-character string
	private static char[] toMaskedChars(String s) {
		char[] a = s.toCharArray();
		if (a.length < 2) {
			a[0] = (char) (a[0] ^ 0x19);
		}
		return a;
	}

	// removes the repeating five-key XOR mask
	private static String decode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			int t = i % 5;
			int k;
			if (t == 0) {
				k = 112;
			} else if (t == 1) {
				k = '%';
			} else if (t == 2) {
				k = '7';
			} else if (t == 3) {
				k = 'P';
			} else {
				k = 25;
			}
			a[i] = (char) (a[i] ^ k);
		}
		return new String(a).intern();
	}

}
