/*
 * Servlet filter that, for each multipart request, swaps in a parsed request from a pluggable
 * resolver, passes it down the chain and afterwards has the resolver clean up. init must run
 * first: it builds the resolver from a class name given as an init parameter, then sets the
 * resolver's temp directory and maximum upload size and checks the error page. A
 * MultipartException from parsing or from later in the chain is logged and, when an error page is
 * configured, the request is forwarded there; without one the error is only logged.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter extends OncePerRequestFilter {

    /**
     * Keys under which init reads its settings from the filter configuration.
     */
    private static final String MAX_UPLOAD_SIZE_PARAM = decodeString(encodeKey(""));
    private static final String RESOLVER_CLASS_PARAM = decodeString(encodeKey(""));
    private static final String ERROR_PAGE_PARAM = decodeString(encodeKey(""));
    private static final String UPLOAD_TMP_DIR_PARAM = decodeString(encodeKey(""));
    /**
     * strings[0] names the logger; strings[1] prefixes messages about an error page that has no
     * dispatcher.
     */
    private static final String[] strings = { decodeString(encodeKey("")), decodeString(encodeKey("")) };

    private Logger logger;
    private MultipartResolver resolver;
    private String errorPage;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        logger = Logger.getLogger(strings[0]);

        try {
            // The resolver class needs a public no-argument constructor. It must exist before the
            // helpers below, which call its setters; any failure here or in them is wrapped in a
            // ServletException, so the filter does not start.
            resolver = (MultipartResolver) Class.forName(filterConfig.getInitParameter(RESOLVER_CLASS_PARAM)).newInstance();

            initUploadTempDir(filterConfig);
            initMaxUploadSize(filterConfig);
            initErrorPage(filterConfig);
        }
        catch (Exception e) {
            throw new ServletException(e);
        }
    }

    @Override
    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain filterChain) throws IOException, ServletException {

        try {
            // Non-multipart requests pass through unchanged; otherwise the rest of the chain sees
            // the wrapped request.
            if (resolver.isMultipart(request)) {
                request = resolver.resolveMultipart(request);
            }
            filterChain.doFilter(request, response);
        }
        catch (MultipartException e) {
            // Catches a MultipartException thrown anywhere in the chain as well; other exceptions
            // propagate.
            handleError(e, request, response);
        }
        finally {
            // Runs after errors too. Because request was reassigned, it is the wrapped request
            // when parsing succeeded; if resolveMultipart threw, it is still the original and no
            // cleanup call is made.
            cleanupMultipart(request);
        }
    }

    private void handleError(MultipartException e, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        logError(e);

        if (errorPage != null) {
            RequestDispatcher dispatcher = request.getRequestDispatcher(errorPage);
            if (dispatcher != null) {
                dispatcher.forward(request, response);
            }
            else {
                // The path was checked at init, but the request's dispatcher lookup can still come
                // back null.
                throw new ServletException(strings[1] + errorPage);
            }
        }
    }

    private void cleanupMultipart(HttpServletRequest request) {
        if (request instanceof MultipartHttpServletRequest) {
            resolver.cleanupMultipart((MultipartHttpServletRequest) request);
        }
    }

    private void initUploadTempDir(FilterConfig filterConfig) {
        String tmpDir = filterConfig.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        if (tmpDir != null) {
            resolver.setUploadTempDir(new File(tmpDir));
        }
        else {
            // Without a configured directory, the container's temp directory found by WebTools is
            // used.
            resolver.setUploadTempDir(WebTools.getTempDirectory(filterConfig.getServletContext()));
        }
    }

    private void initMaxUploadSize(FilterConfig filterConfig) {
        String maxUploadSize = filterConfig.getInitParameter(MAX_UPLOAD_SIZE_PARAM);
        if (maxUploadSize != null) {
            // A non-numeric value makes parseLong throw NumberFormatException, which init wraps in
            // a ServletException; for example "1048576" sets 1048576.
            resolver.setMaxUploadSize(Long.parseLong(maxUploadSize));
        }
        else {
            resolver.setMaxUploadSize(-1L);
        }
    }

    private void initErrorPage(FilterConfig filterConfig) {
        String errorPage = filterConfig.getInitParameter(ERROR_PAGE_PARAM);
        if (errorPage != null) {
            ServletContext servletContext = filterConfig.getServletContext();
            // Checking the path at startup makes a bad value fail init rather than the first
            // failing upload.
            if (servletContext.getRequestDispatcher(errorPage) != null) {
                this.errorPage = errorPage;
            }
            else {
                throw new IllegalArgumentException(strings[1] + errorPage);
            }
        }
    }

    private void logError(Throwable e) {
        // At FINE the full stack trace is logged; otherwise only the message, as a warning.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, e.getMessage(), e);
        }
        else {
            logger.warning(e.getMessage());
        }
    }

    private static char[] encodeKey(String string) {
        // Input shorter than two characters has its first character XORed with 23; longer input
        // comes back as its characters unchanged.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 23;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char keyChar;
            // The key repeats every five positions; for example position 7 uses the position-2
            // key, since 7 % 5 = 2.
            switch (i % 5) {
                case 0: {
                    keyChar = 55;
                    break;
                }
                case 1: {
                    keyChar = 97;
                    break;
                }
                case 2: {
                    keyChar = 63;
                    break;
                }
                case 3: {
                    keyChar = 106;
                    break;
                }
                default: {
                    keyChar = 23;
                    break;
                }
            }
            chars[i] ^= keyChar;
        }
        return new String(chars).intern();
    }

}
