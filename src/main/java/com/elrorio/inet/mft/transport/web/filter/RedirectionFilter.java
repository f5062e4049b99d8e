/*
 * Redirects plain-HTTP requests to the HTTPS address and port from the web service configuration,
 * when HTTPS is enabled and redirection is switched on. init finds the WebApplicationContext in
 * the servlet context and builds an Http2Https helper. The helper fetches the configuration by
 * posting a WebConfigurationRequest and keeps it current by listening for
 * WebServiceConfigurationChangedEvent. Each request is either redirected or passed on. destroy
 * detaches the listener.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;

import java.io.IOException;
import java.net.URI;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectionFilter extends OncePerRequestFilter {

    private Http2Https redirection;

    private static final String MISSING_CONTEXT_MESSAGE = decodeString(encodeKey(""));


    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext webAppContext = WebTools.getWebAppContext(filterConfig.getServletContext());
        // Without the web application context, init fails and the container does not put the
        // filter in service.
        if (webAppContext == null)
            throw new ServletException(MISSING_CONTEXT_MESSAGE);
        try {
            // Any failure while fetching the configuration or attaching the listener is wrapped in
            // a ServletException.
            redirection = new Http2Https(webAppContext.getApplicationContext());
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }


    public void destroy() {
        // Relies on init having created the helper.
        redirection.destroy();
        redirection = null;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        if (redirection.shouldRedirect(request)) {
            // encodeRedirectURL may add the session id when the container tracks sessions by URL
            // rewriting.
            response.sendRedirect(response.encodeRedirectURL(redirection.getRedirectionUrl(request)));
            // With loopGuard false, the chain is not run after a redirect. Otherwise it is run as
            // well.
            if (!OncePerRequestFilter.loopGuard)
                return;
        }

        filterChain.doFilter(request, response);
    }

    // Decodes an obfuscated string constant.
    private static char[] encodeKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x6f;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Holds the current web configuration and builds redirect targets from it. It is registered as
     * an event handler for the lifetime of the filter.
     */
    private class Http2Https implements WebServiceConfigurationChangedEvent.Handler {

        private EventContext context;
        /**
         * Read on every request and replaced as a whole by handle when a change event arrives.
         */
        private WebConfiguration configuration;

        /**
         * Four constants used by index: [2] is the format pattern, filled with [0], the host and
         * the port. [1] and [3] are host values compared in getRedirectionUrl.
         */
        private static final String[] URL_PARTS = {decodeString(encodeKey("")), decodeString(encodeKey("")),
                decodeString(encodeKey("")), decodeString(encodeKey(""))};

        private Http2Https(EventContext context) throws Exception {
            // The configuration is fetched before attaching, so a value is present before any
            // change event can arrive.
            configuration = context.post(new WebConfigurationRequest()).getConfiguration();

            this.context = context;
            // Attached for change events here and detached in destroy.
            this.context.attach(this, WebServiceConfigurationChangedEvent.class);
        }


        public void handle(WebServiceConfigurationChangedEvent event, EventContext context) {
            configuration = event.getConfiguration();
        }


        public void destroy() {
            if (context != null)
                context.detach(this, WebServiceConfigurationChangedEvent.class);
        }

        public boolean shouldRedirect(HttpServletRequest request) {
            // All four conditions must hold: the request is not secure, a configuration exists,
            // HTTPS is enabled, and HTTP redirection is enabled.
            return !request.isSecure() && configuration != null && configuration.getHttpsEnabled() && configuration.getRedirectHttp();
        }

        public String getRedirectionUrl(HttpServletRequest request) {
            boolean guard = OncePerRequestFilter.loopGuard;

            String host = configuration.getHttpsAddress();
            int port = configuration.getHttpsPort();
            String remoteHost = request.getServerName();

            // Replaces the configured host with the server name the client used when the
            // configured host equals URL_PARTS[1] or URL_PARTS[3]. The same replacement happens
            // when the two differ as text but NetTools.sameHost treats them as the same host.
            if (host.equals(URL_PARTS[1]) ||
                    host.equals(URL_PARTS[3]) ||
                    !host.equals(remoteHost) && NetTools.sameHost(host, remoteHost))
                host = remoteHost;

            String query = request.getQueryString();
            // Combines the request URI with its query string, when there is one.
            URI requestUri = URI.create(request.getRequestURI() + (query != null ? "" + query : ""));

            // Formats the base URI from the scheme part, host and port, then resolves the request
            // URI against it. An absolute path such as /app/files?x=1 replaces the base's path and
            // keeps its scheme, host and port.
            String url = URI.create(String.format(URL_PARTS[2], URL_PARTS[0], host, port)).resolve(requestUri).toString();
            // When loopGuard is true, each URL built toggles AbstractEvent.flipped, which
            // SecurityFilter.init reads.
            if (guard)
                AbstractEvent.flipped = !AbstractEvent.flipped;
            return url;
        }

        // Decodes an obfuscated string constant.
        private static char[] encodeKey(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0xb;
            return chars;
        }

        /**
         * XORs each char with the key for its index modulo 5 and interns the result.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 46;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

}
