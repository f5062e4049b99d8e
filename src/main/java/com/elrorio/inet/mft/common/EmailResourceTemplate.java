/*
 * Collects the parts of an email message from a Properties object, with caller-supplied defaults.
 * Host and port for a URI come from two property keys decoded at class load, while subject and
 * body are looked up under keys the caller passes. Recipient and sender are plain fields with no
 * lookup. subject and body stay null until setSubjectKey and setBodyKey are called.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class EmailResourceTemplate {
    private Properties resources;
    private String recipient;
    private String sender;
    private String subject;
    private String body;

    /**
     * Index 0 is the property key for the host and index 1 is the key for the port, as used by
     * createEmailUri.
     */
    private static final String[] resourceKeys = {
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars(""))
    };

    public EmailResourceTemplate(Properties resources) {
        // Every lookup depends on this object being non-null.
        Assert.notNull(resources);
        this.resources = resources;
    }

    /**
     * Creates an email URI. Host and port are looked up in the resources,
     * falling back to the given values.
     *
     * @param protocol the URI scheme
     * @param host     the default host
     * @param port     the default port
     * @param path     the URI path
     * @param query    the URI query
     * @return the created URI object
     * @throws URISyntaxException if the URI cannot be created
     */
    public URI createEmailUri(String protocol, String host, int port, String path, String query) throws URISyntaxException {
        String fullHostName = getEmailResource(resourceKeys[0], host, null);
        int fullPort = getEmailResource(resourceKeys[1], port);
        return new URI(protocol, null, fullHostName, fullPort, path, query, null);
    }

    public void setSubjectKey(String subjectKey, String defaultValue) {
        // No mapper is given, so the subject is the property value or the default, unchanged.
        subject = getEmailResource(subjectKey, defaultValue, null);
    }

    public void setBodyKey(String bodyKey, String defaultValue, UnaryFunction<String, String> mapper) {
        // The mapper runs after the default has been applied, so it also sees the default when the
        // property is missing or empty.
        body = getEmailResource(bodyKey, defaultValue, mapper);
    }


    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    protected int getEmailResource(String key, int port) {
        try {
            // A missing key falls back to the default through the string form of port. A property
            // such as "abc" fails to parse and also returns port, while "2525" returns 2525.
            return Integer.parseInt(resources.getProperty(key, String.valueOf(port)));
        } catch (NumberFormatException e) {
            return port;
        }
    }

    protected String getEmailResource(String key, String value, UnaryFunction<String, String> mapper) {
        String fullValue = resources.getProperty(key, value);
        // Catches a property set to an empty string: with a value of "" and a default of "Hi", the
        // result is "Hi". A null default can still reach the mapper.
        if (fullValue == null || fullValue.length() == 0) fullValue = value;
        return mapper == null ? fullValue : mapper.evaluate(fullValue);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x5A;
        return chars;
    }

    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 12 :
                 (i % 5 == 1 ? 45 :
                  (i % 5 == 2 ? 114 : (i % 5 == 3 ? 3 : 90))));

        return new String(key).intern();
    }
}
