/*
 * Renders the drop zone page as a JSTL view. render reads the DropZoneInfo that DropZoneFilter
 * stored on the request and builds the model: a logo URL, the zone id, the zone's forms, and a
 * null entry and a false entry under two further keys. It then takes the request's resource
 * properties and hands off to JstlView.render. loadForms gets the forms by posting a FormsRequest
 * through the web application's event context, and a failed request yields an empty list, so the
 * page still renders without forms.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequests;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DropZoneView extends JstlView {

    /**
     * Seven decoded constants: the model keys used in render, the format pattern at index 4 that
     * takes the servlet path and zone id, and the view path at index 6 that the constructor passes
     * to JstlView.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public DropZoneView() {
        super(strings[6]);
        setExposeDeferObjects();
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        boolean enabled = FormsRequest.enabled;
        DropZoneInfo dropZone = DropZoneRequests.getFormBean(request);
        // The stored logo value only decides whether a logo exists. The URL put in the model is
        // rebuilt from this request's servlet path and the zone id, and a missing logo gives an
        // empty string rather than null.
        String logoUrl = dropZone.getLogoUrl() != null? String.format(strings[4], request.getServletPath(), dropZone.getZoneId()) : "";
        addObject(strings[1], logoUrl);
        addObject(strings[3], dropZone.getZoneId());
        addObject(strings[2], loadForms(request));
        addObject(strings[5], null);
        addObject(strings[0], false);
        // Set before super.render so that rendering uses this request's properties.
        this.resources = DropZoneRequests.getProperties(request);
        super.render(request, response);
        if (enabled) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Uses the drop zone home and label stored on the request as the id and path of the
     * FormsRequest. The reply from post replaces the local request, and its forms list is
     * returned; a RequestException gives an immutable empty list.
     */
    private List<Form> loadForms(HttpServletRequest request) {
        try {
            String dropZoneId = DropZoneRequests.getDropZoneHome(request);
            String path = DropZoneRequests.getDropZoneLabel(request);
            FormsRequest formsRequest = new FormsRequest(dropZoneId, path);
            EventContext appContext = WebTools.getWebAppContext(request).getApplicationContext();
            formsRequest = appContext.post(formsRequest);
            return formsRequest.getForms();
        } catch (Request.RequestException e) {
            return Collections.emptyList();
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (2 > chars.length) {
            chars[0] ^= 55;
        }
        return chars;
    }

    // Second step of decoding an obfuscated string constant: XOR with a repeating five-value key.
    private static String decodeString(char[] buffer) {
        char[] chars;
        int length;
        chars = buffer;
        length = buffer.length;
        for (int i =0;length >  i; ++i) {
            
            switch (i %   5) {
                case 3:
                    chars[i] ^= 48;
                    break;
                case 4:
                    chars[i] ^= 55;
                    break;
                case 0:
                    chars[i] ^= 115;
                    break;
                case 2:
                    chars[i] ^= 54;
                    break;
                case 1:
                    chars[i] ^= 45;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
