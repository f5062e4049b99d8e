/*
 * Shared base for servlet views: it holds a mutable model map, a content type and a logger, and
 * offers helpers that subclasses call while rendering. Model entries whose names end with the
 * deferral suffix (strings[0]) are placed in the HTTP session instead of the request. A later
 * render with deferred exposure switched on moves them into request attributes under the shortened
 * name. The static flag is read once per helper call and, when nonzero, cuts attribute exposure
 * short.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AbstractView implements View {

    protected final Logger logger;
    /**
     * Held by reference: addObject and addModel write straight into the map given to setModel or
     * the constructor.
     */
    private Map<String, Object> model;
    private String contentType;
    /**
     * False until setExposeDeferObjects is called, and nothing sets it back;
     * exposeDeferRequestAttributes does nothing while it is false.
     */
    private boolean exposeDeferObjects;
    public static int flag;
    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    protected AbstractView() {
        this(new HashMap<String, Object>());
    }

    protected AbstractView(Map<String, Object> model) {
        setModel(model);
        // Every view starts with the content type from the constants table; subclasses replace it
        // through setContentType.
        setContentType(strings[2]);
        logger = Logger.getLogger(strings[1]);
    }

    public View addObject(String name, Object value) {
        model.put(name, value);
        return this;
    }

    /**
     * Keys the value by its class's simple name with the first letter lowercased, so an ArrayList
     * is stored as arrayList; an empty collection is dropped rather than stored, and null fails
     * the assertion.
     */
    public View addObject(Object value) {
        Assert.notNull(value);

        if(!(value instanceof Collection)||(!((Collection)value).isEmpty()))
            addObject(getValueKey(value), value);

        return this;
    }

    public View addModel(Map<String, Object> attributes) {
        model.putAll(attributes);
        return this;
    }

    public Map<String, Object> getModel() {
        return model;
    }

    public void setModel(Map<String, Object> model) {
        Assert.notNull(model);
        this.model = model;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    public void setExposeDeferObjects() {
        exposeDeferObjects = true;
    }

    protected void exposeModelAsRequestAttributes(HttpServletRequest request) {
        // Copied once so a change to the shared static cannot alter this call midway. With flag 0,
        // deferred entries go only to the session, other non-null entries become request
        // attributes, and a null value removes any attribute of that name; with a nonzero flag
        // each attribute set is removed again and the loop stops after the first entry.
        int flag = AbstractView.flag;

        for (Map.Entry<String, Object> entry : model.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();

            if (isDeferredValue(name)) {
                deferModelValue(name, value, request);
                if (flag == 0) {
                    continue;
                }
            }
            if (value != null) {
                request.setAttribute(name, value);
                if (flag != 0) {
                    request.removeAttribute(name);
                }
            } else
                request.removeAttribute(name);
            if(flag != 0) {
                break;
            }
        }
    }

    protected void exposeDeferRequestAttributes(HttpServletRequest request) {
        int flag = AbstractView.flag;
        // getSession(false) avoids creating a session just to look for deferred values.
        HttpSession session = request.getSession(false);
        if (exposeDeferObjects && session != null) {
            // The names are copied into a list first, so removing session attributes inside the
            // loop does not disturb the session's own enumeration.
            for (Iterator iterator = Collections.list(session.getAttributeNames()).iterator(); iterator.hasNext(); ) {
                String sessionAttr = (String) iterator.next();

                if (isDeferredValue(sessionAttr)) {
                    // The value moves from session to request: a name made of base plus suffix is
                    // published under the base name and deleted from the session, so it is exposed
                    // once.
                    request.setAttribute(normalizeDeferName(sessionAttr), session.getAttribute(sessionAttr));
                    session.removeAttribute(sessionAttr);
                }
                if(flag != 0) {
                    break;
                }
            }
        }
    }

    protected boolean isDeferredValue(String objectName) {
        return (objectName != null) && objectName.endsWith(strings[0]);
    }

    /**
     * getSession() creates a session when none exists, so deferring a value can start one.
     */
    protected void deferModelValue(String objectName, Object obj, HttpServletRequest request) {
        request.getSession().setAttribute(objectName, obj);
    }

    protected String normalizeDeferName(String objectName) {
        // Precondition: the name must end with the suffix, as isDeferredValue checks; otherwise
        // lastIndexOf returns -1 and substring throws. Only the last occurrence is cut off.
        return objectName.substring(0, objectName.lastIndexOf(strings[0]));
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object value) {
        Class valueClass = value.getClass();

        if (valueClass.isArray())
            return getValueKey(valueClass.getComponentType());

        StringBuffer valueKey = new StringBuffer(valueClass.getSimpleName());

        valueKey.setCharAt(0, Character.toLowerCase(valueKey.charAt(0)));

        return valueKey.toString();
    }
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'L');
        }
        return chars;
    }
    // XOR-decodes an embedded string constant with a five-value rolling key
    private static String decodeString(char[] chars) {
        char[] source = chars;
        int length = source.length;
        char[] decoded = source;
        for(int i =0; i<(length=length); i++) {
            char[] buffer = decoded;
            int index = i;
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?56:(i%5==1?116:(i%5==2?94:(i%5==3?15:76)))));
        }
        return new String(decoded).intern();
    }
}
