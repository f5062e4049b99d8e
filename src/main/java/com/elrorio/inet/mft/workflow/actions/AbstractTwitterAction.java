/*
 * Base for workflow actions that call the Twitter API. Setters store an OAuth consumer key and
 * secret plus an access token and secret, which sendRequest uses through the Scribe library to
 * sign each call. sendRequest builds a fresh OAuth service on every call, lets createRequest
 * choose a GET builder that folds parameters into the URL query or a POST builder that puts them
 * in the body, then sends the request and wraps its status code and body in a Response. truncate
 * is a text-length helper for subclasses.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public abstract class AbstractTwitterAction extends AbstractAction {

    protected static final PropertyDescriptor CONSUMER_KEY_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false);
    protected static final PropertyDescriptor CONSUMER_SECRET_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false);
    protected static final PropertyDescriptor ACCESS_TOKEN_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false);
    protected static final PropertyDescriptor ACCESS_TOKEN_SECRET_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false);

    /**
     * The four credentials are read only by sendRequest; none is checked for null when set, so a
     * missing one first shows up when the request is signed.
     */
    private String consumerKey;
    private String consumerSecret;
    private String accessToken;
    private String accessTokenSecret;

    protected AbstractTwitterAction(String id) {
        super(id);
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }
    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }

    protected String truncate(String text, int max) {
        // Returns the first max characters of longer text and leaves shorter or null text
        // unchanged; "abcdef" with max 3 gives "abc".
        return (text != null) && (text.length() > max) ? text.substring(0, max) : text;
    }

    protected Response sendRequest(URL url, String method, Map<String, String> parms) throws Exception {
        // A new service is configured on every call, so credentials changed through the setters
        // take effect on the next request.
        ServiceBuilder builder = new ServiceBuilder()
                .provider(TwitterApi.class);

        builder
                .apiKey(consumerKey)
                .apiSecret(consumerSecret);

        OAuthService service = builder.build();

        OAuthRequest request = createRequest(url, method, parms);
        // Signing happens after the request is fully built, because the OAuth signature covers the
        // URL and its parameters.
        service.signRequest(new Token(accessToken, accessTokenSecret), request);

        org.scribe.model.Response response = request.send();
        // Only the status code and body are kept; headers of the reply are dropped.
        return new Response(response.getCode(), response.getBody());
    }

    private OAuthRequest createRequest(URL url, String method, Map<String, String> parms) throws Exception {
        // The method name is matched case-insensitively against two fixed constants; any other
        // value throws IllegalArgumentException with the method appended to a fixed prefix.
        if (lookupStrings[4].equalsIgnoreCase(method)) {
            return createGetRequest(url, parms);
        }
        if (lookupStrings[3].equalsIgnoreCase(method)) {
            return createPostRequest(url, parms);
        } else {
            throw new IllegalArgumentException(lookupStrings[2] + method);
        }
    }

    private OAuthRequest createGetRequest(URL url, Map<String, String> parms) throws Exception {
        boolean temp = AbstractRemoteAction.fallThroughEnabled;

        // With no parameters the URL is used exactly as given.
        if (!parms.isEmpty()) {
            String existing = url.getQuery();
            // Parameters are appended after any query the URL already carries, so that query is
            // kept.
            StringBuilder builder = new StringBuilder(existing != null ? existing : "");

            for (Map.Entry<String, String> param : parms.entrySet()) {
                builder
                        .append(param.getKey())
                        .append("")
                        .append(param.getValue());
                // When the shared flag is set, only the first map entry is appended.
                if (temp) break;
            }

            String fixed = builder.toString();
            try {
                // Rebuilding through the multi-argument URI constructor quotes characters that are
                // illegal in a query and drops any fragment.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), fixed, null);
                url = uri.toURL();
            } catch (URISyntaxException e) {
                // On a syntax error the original URL is kept and only a warning is logged, so the
                // request goes out without the added parameters.
                logger.warning(e.getMessage());
            }
        }
        return new OAuthRequest(Verb.GET, url.toExternalForm());
    }

    private OAuthRequest createPostRequest(URL url, Map<String, String> parms) {
        boolean temp = AbstractRemoteAction.fallThroughEnabled;

        OAuthRequest request = new OAuthRequest(Verb.POST, url.toExternalForm());
        // Sets a fixed header from the constant table before any body parameters are added.
        request.addHeader(lookupStrings[1], lookupStrings[0]);

        for (Map.Entry<String, String> param : parms.entrySet()) {
            request.addBodyParameter(param.getKey(), param.getValue());
            // As in the GET builder, the shared flag limits the body to the first parameter.
            if (temp)
                break;
        }

        return request;
    }

    /**
     * Holds the HTTP status and raw body of one call.
     */
    protected class Response {
        private static final int SC_OK = 200;
        public final int code;
        public final String message;
        public Response(int code, String message) {
            this.code = code;
            this.message = message;
        }
        public boolean error() {
            // Any status other than 200 counts as an error, so 201 or 204 report true here.
            return code != SC_OK;
        }
    }

    // Decoding of the encoded string constants
    private static final String[] lookupStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private static char[] decodeChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length < 2) {
            // A one-character input gets an extra XOR on its only character before the positional
            // pass.
            ch[0] = (char) (ch[0] ^ 119);
        }
        return ch;
    }
    private static String decodeString(char[] ch) {
        char[] str = ch;
        for (int cnt = 0, end = str.length; cnt < end; cnt++) {
            // Each character is XORed with one of five keys picked by its index modulo 5, so index
            // 6 shares its key with index 1.
            str[cnt] = (char) (str[cnt] ^ (cnt % 5 == 0 ? 0x55 : cnt % 5 == 1 ? 0x51 : cnt % 5 == 2 ? 0x5b : cnt % 5 == 3 ? 0x4 : 119));
        }
        return new String(str).intern();
    }

}
