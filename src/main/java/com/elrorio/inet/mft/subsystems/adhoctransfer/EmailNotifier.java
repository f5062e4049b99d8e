/*
 * Delivers an advice as an email. dispatch builds the body from the email configuration's
 * properties and a link URI, then posts an email request with the advice's sender, recipient and
 * subject. It stamps the dispatch time only after sending succeeds. Each configuration read,
 * base-URI lookup and send is a separate request posted on the event context, and request failures
 * reach the caller as AdHocTransferException.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.EmailRequest;
import com.elrorio.inet.mft.UriRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class EmailNotifier implements AdHocTransferNotifier {

    private final EventContext eventContext;

    public EmailNotifier(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    /**
     * Because this method is final and sendMessage is protected, subclasses can replace only the
     * sending step. An IOException from sending leaves the dispatch time unset.
     */
    @Override
    public final void dispatch(AdHocTransferAdvice advice, AdHocTransferDetails details)
            throws AdHocTransferException {

        try {
            sendMessage(advice, buildBody(advice.getAuthor(), advice, details));
            advice.setDispatchTime(System.currentTimeMillis());

        } catch (IOException e) {
            throw new AdHocTransferException(e);
        }

    }

    /**
     * RequestException becomes an IOException, so dispatch has a single failure type to wrap.
     */
    protected void sendMessage(AdHocTransferAdvice advice, String body)
            throws IOException {

        try {
            eventContext.post(new EmailRequest(advice.getSender(), advice.getRecipient(), advice.getSubject(), body));

        } catch (Request.RequestException e) {
            throw IOTools.ioException(e);
        }

    }

    /**
     * Loads the configuration properties on every call. The password handed to the body builder
     * comes from details, where the manager may have just generated it.
     */
    private String buildBody(String name, AdHocTransferAdvice advice, AdHocTransferDetails details)
            throws AdHocTransferException {

        DataProperties properties = new DataProperties(loadProperties());
        URI uri = resolveUri(properties, details);

        return new AdviceBodyBuilder(properties, uri, advice, name, details.getPassword()).build();

    }

    /**
     * Host and port come from two configured properties, with the details' server name and port as
     * defaults. If the host is still not a valid string, the details' name and port are used when
     * the name is valid; otherwise the base URI's host and port are used. Scheme and path always
     * come from the base URI, which the secure flag selects.
     */
    private URI resolveUri(DataProperties properties, AdHocTransferDetails details)
            throws AdHocTransferException {

        URI rawUri = loadBaseUri(details.isSecure());
        String host = properties.getProperty(STRINGS[1], details.getServerName());
        int pos = properties.getProperty(STRINGS[0], details.getServerPort());

        if (!StringTools.isValidString(host)) {
            if (StringTools.isValidString(details.getServerName())) {
                host = details.getServerName();
                pos = details.getServerPort();

            } else {

                host = rawUri.getHost();
                pos = rawUri.getPort();
            }
        }

        return buildUri(rawUri.getScheme(), host, pos, rawUri.getPath());

    }

    private Properties loadProperties()
            throws AdHocTransferException {

        try {
            EmailConfigRequest request = eventContext.post(new EmailConfigRequest());
            return request.getProperties();

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }

    }

    private URI loadBaseUri(boolean useTls)
            throws AdHocTransferException {

        try {
            UriRequest request = eventContext.post(new UriRequest(useTls));
            return request.getUri();

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }

    }

    private URI buildUri(String scheme, String host, int port, String path)
            throws AdHocTransferException {

        try {
            return new URI(scheme, null, host, port != 80 && port != 443 ? port : -1, path, null, null);

        } catch (URISyntaxException e) {
            throw new AdHocTransferException(e);
        }

    }

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String text) {
        char[] cArr2 = text.toCharArray();
        if (cArr2.length < 2) {
            cArr2[0] = (char) (cArr2[0] ^ ',');
        }
        return cArr2;
    }

    /**
     * Same scheme as the manager's decoder, but with its own five XOR values repeating by index
     * modulo 5.
     */
    private static String decode(char[] cArr) {
        int length = cArr.length;
        for (int i = 0; length > i; i++) {
            cArr[i] = (char) (cArr[i] ^ (switch (i % 5) {
                case 0 -> {
                    yield 'U';
                }
                case 1 -> {
                    yield ',';
                }
                case 2 -> {
                    yield 'N';
                }
                case 3 -> {
                    yield '\u0014';
                }
                default -> {
                    yield ',';
                }
            }));
        }
        return new String(cArr).intern();
    }
}
