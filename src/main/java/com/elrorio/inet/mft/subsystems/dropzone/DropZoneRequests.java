/*
 * Static helpers that keep drop zone data for one servlet request and its session. setDropZone
 * stores a DropZoneInfo and DropZone pair as a request attribute, and the name, home, label and
 * path getters read fields of that DropZoneInfo, returning null when no pair was stored. Form data
 * lives in the HTTP session under an attribute name built from the drop zone name, so setDropZone
 * must run earlier in the same request before form data is read or written. computeKey derives a
 * short hex key from a session id and a host name.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.CallCounter;
import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.LocaleEvent;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneInfo;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

import javax.servlet.http.HttpServletRequest;

public class DropZoneRequests {

    private static final String ENCODING_KEY = xorDecode(toXorChars(""));
    private static final String FORM_ATTRIBUTE_FORMAT = xorDecode(toXorChars(""));
    private static final String PAIR_ATTRIBUTE = xorDecode(toXorChars(""));
    private static final int KEY_LENGTH = 8;
    private static final String KEY_FORMAT = xorDecode(toXorChars(""));

    public static int activeCount = 0;

    /**
     * Feeds the encoded session id, passed through CallCounter.transform, and then the encoded
     * host name into one CallCounter. It hex-formats the digest without separators and keeps the
     * first KEY_LENGTH (8) characters, so the hex string must be at least that long for substring
     * to succeed.
     */
    public static String computeKey(String sessionId, String hostName) {
        CallCounter ccrc = new CallCounter();
        ccrc.update(ccrc.transform(StringTools.encode(sessionId, ENCODING_KEY)));
        ccrc.update(StringTools.encode(hostName, ENCODING_KEY));
        String res = HexFormat.formatData(ccrc.digest(), "");
        res = res.substring(0, KEY_LENGTH);
        return res;
    }

    /**
     * Formats the eight-character key from computeKey with KEY_FORMAT.
     */
    public static String formatSessionKey(String sessionId, String hostName) {
        return String.format(KEY_FORMAT, computeKey(sessionId, hostName));
    }

    public static DropZone getDropZone(HttpServletRequest request) {
        Pair<DropZoneInfo, DropZone> pair = getPair(request);
        return (pair != null) ? pair.second : null;
    }

    /**
     * Replaces any pair already stored on this request.
     */
    public static void setDropZone(DropZoneInfo formBean, DropZone dropZone, HttpServletRequest request) {
        Pair<DropZoneInfo, DropZone> pair = new Pair<DropZoneInfo, DropZone>(formBean, dropZone);
        storePair(pair, request);
    }

    public static DropZoneInfo getFormBean(HttpServletRequest request) {
        Pair<DropZoneInfo, DropZone> pair = getPair(request);
        return (pair != null) ? pair.first : null;
    }

    public static String getDropZoneName(HttpServletRequest request) {
        DropZoneInfo formBean = getFormBean(request);
        return (formBean != null) ? formBean.getZoneId() : null;
    }

    public static String getDropZoneHome(HttpServletRequest request) {
        DropZoneInfo formBean = getFormBean(request);
        return (formBean != null) ? formBean.getDomain() : null;
    }
    
    /**
     * Home is null when no pair is stored; it is passed to LocaleEvent as it is, together with the
     * request locale.
     */
    public static TaggedProperties getProperties(HttpServletRequest request) {
        String home = getDropZoneHome(request);
        EventContext context = WebTools.getWebAppContext(request).getApplicationContext();
        return new LocaleEvent(context, home, request.getLocale(), false).dispatch().getProperties();
    }

    public static String getDropZoneLabel(HttpServletRequest request) {
       DropZoneInfo formBean = getFormBean(request);
        return (formBean != null) ? formBean.getZoneName() : null;
    }

    public static String getDropZonePath(HttpServletRequest request) {
        DropZoneInfo formBean = getFormBean(request);
        return (formBean != null) ? formBean.getLogoUrl() : null;
    }

    public static void removeFormData(HttpServletRequest request) {
        String dropZoneName = getDropZoneName(request);
        // getSession() creates a session when the request has none.
        request.getSession().removeAttribute(String.format(FORM_ATTRIBUTE_FORMAT, dropZoneName));
    }

    /**
     * The assertion requires a drop zone name from the stored pair; the result is null when
     * nothing was saved for that zone in this session.
     */
    public static FormData getFormData(HttpServletRequest request) {
        String dropZoneName = getDropZoneName(request);
        Assert.notNull(dropZoneName);
        return (FormData) request.getSession().getAttribute(String.format(FORM_ATTRIBUTE_FORMAT, dropZoneName));
    }

    /**
     * Entries are keyed by drop zone name, so different zones keep separate form data within one
     * session.
     */
    public static void setFormData(FormData formData, HttpServletRequest request) {
        String dropZoneName = getDropZoneName(request);
        Assert.notNull(dropZoneName);
        request.getSession().setAttribute(String.format(FORM_ATTRIBUTE_FORMAT, dropZoneName), formData);
    }

    /**
     * Request scope: the pair is gone when the request ends, while form data stays in the session.
     */
    private static void storePair(Pair<DropZoneInfo, DropZone> pair, HttpServletRequest request) {
        request.setAttribute(PAIR_ATTRIBUTE, pair);
    }

    /**
     * Unchecked cast; returns null when no pair was stored on this request.
     */
    private static Pair<DropZoneInfo, DropZone> getPair(HttpServletRequest request) {
        return (Pair<DropZoneInfo, DropZone>) request.getAttribute(PAIR_ATTRIBUTE);
    }


    /**
     * Not instantiable, as all members are static.
     */
    private DropZoneRequests() {
    }

    private static char [] toXorChars(String s) {
        // Subtraction binds tighter than XOR, so this is '1' ^ 0, which is '1' (0x31).
        int mask = '1' ^ 0x10 - 0x10;
        char [] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= mask;
        }
        return chars;
    }

    // Decodes a string constant masked with a repeating five-value XOR key.
    private static String xorDecode(char [] chars) {
        // Character i is XORed with the key value for i % 5, so for example i = 6 takes 29.
        for (int i = 0, l = chars.length; l > i; i++) {
            char c = chars[i];
            int d;
            switch (i % 5) {
                case 0: d = 62; break;
                case 1: d = 29; break;
                case 2: d = 14; break;
                case 3: d = 110; break;
                default: d = 49; break;
            }
            chars[i] = (char)(c ^ d);
        }
        return new String(chars).intern();
    }
}
