/*
 * Contract for a named WebDAV property with a typed value and, through XmlValue, an XML form. The
 * constants are the standard DAV property element names, such as getetag and lockdiscovery, that
 * implementations return from getName.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

public interface DavProperty<T> extends XmlValue {

    String NAMESPACE = "";

    String DISPLAY_NAME = "displayname";

    String CREATION_DATE = "creationdate";

    String GET_CONTENT_LANGUAGE = "getcontentlanguage";

    String GET_CONTENT_LENGTH = "getcontentlength";

    String GET_CONTENT_TYPE = "getcontenttype";

    String GET_ENTITY_TAG = "getetag";

    String GET_LAST_MODIFIED = "getlastmodified";

    String LOCK_DISCOVERY = "lockdiscovery";

    String RESOURCE_TYPE = "resourcetype";

    String SUPPORTED_LOCK = "supportedlock";

    String getName();

    T getValue();
}
