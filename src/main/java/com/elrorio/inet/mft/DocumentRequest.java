/*
 * Asks a DocumentRequestHandler for a Document. The file is identified by a parent path, a file
 * name and a separate name, all checked with Assert.isValidString. accept returns true once the
 * handler returns, onNotHandled throws RequestNotHandledException, and getDocument stays null
 * until setDocument is called with a non-null document.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DocumentRequest implements Request<DocumentRequestHandler> {
	private final String name;
	private final String parentPath;
	private final String fileName;
	private Document document;

	/**
	 * Argument order is parentPath, fileName, name, which differs from the field order. All three
	 * are Strings, so swapped arguments still compile.
	 */
	public DocumentRequest(final String parentPath, final String fileName, final String name) {
		Assert.isValidString(parentPath);
		this.parentPath = parentPath;
		Assert.isValidString(fileName);
		this.fileName = fileName;
		Assert.isValidString(name);
		this.name = name;
	}

	public boolean accept(final DocumentRequestHandler handler, final EventContext context)
		throws RequestException {

		handler.handle(this, context);
		return true;
	}

	public void onNotHandled()
		throws RequestException {

		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getFileName() {
		return fileName;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(final Document document) {
		Assert.notNull(document);
		this.document = document;
	}
}
