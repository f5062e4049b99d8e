/*
 * Wraps a servlet request so that parameters and uploaded files are answered from maps built when
 * the multipart body was parsed, not from the wrapped request. Both maps are wrapped read-only at
 * construction. Single-value lookups return the first element of the stored array, and getFileMap
 * copies the file entries into a fresh read-only map.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper
        implements MultipartHttpServletRequest {

    private Map<String,String[]> parameters;
    private Map<String,MultipartFile[]> multipartFiles;

    public DefaultMultipartHttpServletRequest(HttpServletRequest request,
            Map<String,String[]> parameters, Map<String,MultipartFile[]> multipartFiles) {

        super(request);
        // These are read-only views: callers cannot change the maps through this wrapper, but
        // changes the caller makes to the passed-in maps still show through.
        this.parameters = Collections.unmodifiableMap(parameters);
        this.multipartFiles = Collections.unmodifiableMap(multipartFiles);
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        // Gives the first value, or null when the name is absent or maps to an empty array; for
        // example {"a","b"} yields "a".
        return values != null && values.length > 0 ? values[0] : null;
    }

    public Map<String,String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    public String[] getParameterValues(String name) {
        // Looks only in the parsed map, never in the wrapped request's own parameters.
        return parameters.get(name);
    }

    public Iterator<String> getFieldNames() {
        return multipartFiles.keySet().iterator();
    }

    public MultipartFile getFile(String name) {
        MultipartFile[] files = getFileValues(name);
        return files != null && files.length > 0 ? files[0] : null;
    }

    public MultipartFile[] getFileValues(String name) {
        return multipartFiles.get(name);
    }

    public Map<String,MultipartFile[]> getFileMap() {
        Map<String,MultipartFile[]> map = new HashMap<String,MultipartFile[]>();
        for (Iterator<String> iterator = getFieldNames(); iterator.hasNext(); ) {
            String name = iterator.next();
            // The arrays put here are the same ones held in the backing map, not copies.
            map.put(name, getFileValues(name));
        }
        return Collections.unmodifiableMap(map);
    }



}
