/*
 * Base controller that fetches the application EventContext in init and applies cache headers
 * before each request. It then asks the subclass's handleRequest for a View and renders it. init
 * must complete before requests are served, because subclasses reach the context through
 * getApplicationContext; destroy clears it again. The cache policy follows cacheSeconds: a
 * positive value allows caching for that long, zero forbids caching, and a negative value, which
 * is the default, adds no cache headers.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractController extends AbstractServlet implements Controller {

    private static final String METHOD_GET = decodeString(decodeChars(""));

    private static final String HEADER_PRAGMA = decodeString(decodeChars(""));

    private static final String METHOD_POST = decodeString(decodeChars(""));

    private static final String HEADER_EXPIRES = decodeString(decodeChars(""));

    private static final String HEADER_CACHE_CONTROL = decodeString(decodeChars(""));

    private static final String[] STRINGS = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public static int flowState;

    private EventContext applicationContext;

    private boolean useExpiresHeader;

    private boolean useCacheControlHeader;

    /**
     * For example, 60 allows caching for 60 seconds, 0 sends no-cache headers and -1 sends
     * nothing.
     */
    private int cacheSeconds;

    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }

    /**
     * Both header kinds are enabled and cacheSeconds starts at -1, so a subclass adds no cache
     * headers until it calls setCacheSeconds.
     */
    protected AbstractController(Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }

    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    public void setUseExpiresHeader(boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    public void setUseCacheControlHeader(boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The context is read from the ServletContext. A null result fails init with
        // ServletException, which keeps the container from putting this servlet into service.
        applicationContext = WebTools.getWebAppContext(config.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(STRINGS[0]);
        }
    }

    @Override
    public void destroy() {
        // The reference is dropped before super.destroy, so a late getApplicationContext call
        // returns null.
        applicationContext = null;
        super.destroy();
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Headers are set before handleRequest runs and before the view writes any output, because
        // headers added after the response is committed have no effect.
        applyCacheSeconds(response, cacheSeconds);
        // handleRequest must return a View, since render is called on it directly.
        View render = handleRequest(request, response);

        render.render(request, response);

    }


    /**
     * Traced: 60 goes to cacheForSeconds, 0 goes to preventCaching, and -1 matches neither branch,
     * so it leaves the response untouched.
     */
    protected final void applyCacheSeconds(HttpServletResponse response, int seconds) {
        if (seconds > 0) {
            cacheForSeconds(response, seconds);
        } else if (seconds == 0) {
            preventCaching(response);
        }
    }

    protected boolean isGetMethod(HttpServletRequest request) {
        return METHOD_GET.equals(request.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest request) {
        return METHOD_POST.equals(request.getMethod());
    }

    private void cacheForSeconds(HttpServletResponse response, int seconds) {
        if (isUseExpiresHeader()) {
            // The long literal 1000L keeps the product from overflowing int: 3,000,000 seconds
            // gives 3,000,000,000 ms, which is beyond int range.
            response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() + seconds * 1000L);
        }
        if (isUseCacheControlHeader()) {
            // The Cache-Control value is a fixed prefix with the seconds appended, so 60 yields
            // that prefix followed by "60".
            response.setHeader(HEADER_CACHE_CONTROL, STRINGS[1] + seconds);
        }
    }

    private void preventCaching(HttpServletResponse response) {
        response.setHeader(HEADER_PRAGMA, STRINGS[4]);
        if (isUseExpiresHeader()) {
            // An Expires time 1 ms after the epoch lies in the past, so the response is already
            // stale when it arrives.
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            // setHeader first replaces any earlier Cache-Control value, and addHeader then appends
            // a second one, so the header carries two directives.
            response.setHeader(HEADER_CACHE_CONTROL, STRINGS[3]);
            response.addHeader(HEADER_CACHE_CONTROL, STRINGS[2]);
        }
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key that cycles every five positions, and the string is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
