/*
 * Contract for what a controller returns: values are gathered through chainable addObject and
 * addModel calls, then written to the response by render.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface View {
    
    String DEFER_KEY_SUFFIX = ".defer";

    View addObject(String name, Object value);

    View addObject(Object value);

    View addModel(Map<String, Object> model);

    void render(HttpServletRequest request, HttpServletResponse response);
}
