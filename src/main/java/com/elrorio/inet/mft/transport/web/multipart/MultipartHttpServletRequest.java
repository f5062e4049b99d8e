package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** A request whose multipart body has been split into parameters and files. */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    Iterator<String> getFieldNames();

    MultipartFile getFile(String name);

    MultipartFile[] getFileValues(String name);

    /**
     * Field name to its files; the upload handler treats an empty map as a request without files.
     */
    Map<String, MultipartFile[]> getFileMap();
}
