/*
 * Serves an image for the caller's authenticated domain and supports conditional requests. The
 * image name is taken from the path within the servlet mapping with its extension cut off, and the
 * bytes are fetched by dispatching a DataEvent. No name, no authentication or no data all end in a
 * 404. The last-modified time comes from the session's creation time, and the ETag comes from an
 * MD5 hash of the bytes. When the request's entity-tag and date headers both match, the response
 * is reset to 304; otherwise the bytes go out through an ImageView.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.DataEvent;
import com.elrorio.inet.mft.transport.web.UserInterface;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.ImageView;
import com.elrorio.inet.mft.transport.web.servlet.view.NullView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DomainImageController extends AbstractController {

    private static final String[] STRINGS = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Runs after super.init, so from then on cacheForSeconds and preventCaching never write
        // Expires, while Cache-Control still follows cacheSeconds.
        setUseExpiresHeader(false);
    }

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

        DomainImage domainImage = findImage(request);
        View result;
        if (domainImage == null) {
            // NullView is returned even on a 404, because doService always renders whatever View
            // comes back.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            result = new NullView();
        } else {
            if (!isBrowserCacheExpired(domainImage, request)) {
                // reset clears headers and buffered content set earlier, including the cache
                // headers from applyCacheSeconds, before the 304 status is set.
                response.reset();
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                result = new NullView();
            } else {
                result = new ImageView(domainImage.getData(), domainImage.getLastModified(), getETag(domainImage));
            }
        }
        return result;
    }

    private boolean isBrowserCacheExpired(DomainImage domainImage, HttpServletRequest request) {

        long lastModifiedHeader = request.getDateHeader(STRINGS[2]);
        Set<String> etagHeaders = parseEntities(request.getHeader(STRINGS[1]));
        // The cached copy is valid only if both headers are present, one tag matches and the dates
        // are equal. If the date header is missing, getDateHeader returns -1 and the image is
        // served again.
        return etagHeaders.isEmpty() || lastModifiedHeader == -1 || !isMatchEntity(domainImage, etagHeaders) ||
               isModifiedSince(domainImage, lastModifiedHeader);
    }

    private Set<String> parseEntities(String headerValue) {
        // An absent header gives an empty set, which isBrowserCacheExpired treats as expired.
        if (headerValue == null) {
            return Collections.emptySet();
        }

        String[] split = StringTools.split(headerValue, "", false);
        Set<String> etagHeaders = new HashSet<String>(split.length);
        for (String entity : split) {
            etagHeaders.add(entity.trim());
            if (flowState != 0) {
                break;
            }
        }

        return etagHeaders;
    }

    private boolean isModifiedSince(DomainImage domainImage, long lastModifiedHeader) {

        // Milliseconds are dropped because HTTP dates carry whole seconds; for example, 12,345,678
        // ms becomes 12,345,000 before the comparison.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(domainImage.getLastModified());
        cal.set(Calendar.MILLISECOND, 0);

        // Any difference, earlier or later, counts as modified; only exact equality keeps the
        // cached copy.
        return lastModifiedHeader != cal.getTimeInMillis();
    }

    private boolean isMatchEntity(DomainImage domainImage, Set<String> etagHeaders) {
        String etag = getETag(domainImage);
        for (String entity : etagHeaders) {
            if (etag.equals(entity)) {
                return true;
            }
            if (flowState != 0) {
                break;
            }
        }

        return false;
    }

    private String getETag(DomainImage domainImage) {
        // The tag is the MD5 hash of the image bytes placed into a format pattern. It is
        // recomputed on every call and changes whenever the bytes change.
        return String.format(STRINGS[0], new MD5(domainImage.getData()).getHash());
    }

    private byte[] getImageData(String imageName, HttpServletRequest httpRequest) {
        RequestContext request = new RequestContext(httpRequest);

        byte[] result = null;

        AuthToken authentication = request.getAuthentication();
        // Without authentication no event is dispatched and the result stays null, which findImage
        // turns into a 404.
        if (authentication != null) {
            // The last argument is true only when the request's user interface is the APPLET
            // constant.
            result = new DataEvent(getApplicationContext(), authentication.domain, imageName,
                    UserInterface.APPLET == request.getUserInterface()).dispatch().getData();
        }
        return result;
    }

    private String getImageName(HttpServletRequest request) {

        String name = new UrlPathHelper(request).getPathWithinServletMapping();
        if (name.startsWith("")) {
            name = name.substring(1);
        }
        // Only an extension after a dot past the first character is cut; for example, "logo.png"
        // becomes "logo", while ".png" keeps its dot.
        int index = name.lastIndexOf('.');
        if (index > 0) {
            name = name.substring(0, index);
        }
        // A name that StringTools.isValidString rejects becomes null, so findImage skips fetching
        // data entirely.
        return StringTools.isValidString(name) ? name : null;
    }

    private DomainImage findImage(HttpServletRequest request) {

        String name = getImageName(request);
        byte[] data = null;
        if (name != null) {
            data = getImageData(name, request);
        }
        if (data == null) {
            return null;
        }

        DomainImage domainImage = new DomainImage(name, data);
        // getSession(false) never creates a session. Without one, this method does not set the
        // image's last-modified time.
        HttpSession session = request.getSession(false);
        if (session != null) {
            domainImage.setLastModified(session.getCreationTime());
        }
        return domainImage;
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
