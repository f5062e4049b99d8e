package com.elrorio.inet.mft.subsystems;

import com.elrorio.AttributeBag;
import com.elrorio.HostValidator;
import com.elrorio.LicenseException;
import com.elrorio.inet.HttpSession2;
import com.elrorio.inet.RequestClient;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.Map;

public class ServerLicenseHandler implements HostValidator {

    private static final int timeoutMillis = 10000;

    private final String                 licenseUrl;
    private final Map<String,AllowedValues> handlersByType;
    private static final String[] strings;

    public ServerLicenseHandler(String licenseUrl, AllowedValues ... allowedValues) {
        Assert.notNull(licenseUrl);
        this.licenseUrl = licenseUrl;
        this.handlersByType = CollectionTools.newMap();
        registerHandlers(allowedValues);
    }

    public void process(AttributeBag event) throws LicenseException {
        try {
            ServerLicense serverLicense = (ServerLicense)event;
            String type = serverLicense.getType();
            AllowedValues allowedValues = this.handlersByType.get(type);
            if (allowedValues != null) {
                allowedValues.checkAllowed(fetchLicenseBody());
            }
        } catch (Throwable t) {
            throw LicenseException.wrap(t);
        }
    }

    private String fetchLicenseBody() throws Exception {
        RequestClient client = new RequestClient();
        client.setTimeout(timeoutMillis);
        HttpSession2 session = new HttpSession2(client);
        return session.fetch(licenseUrl).getBody().trim();
    }

    public String toString() {
        return strings[0] + licenseUrl + '\'' + strings[1] + handlersByType + '}';
    }

    private void registerHandlers(AllowedValues[] allowedValues) {
        boolean bl = CipherConfig.stopFlag != 0;
        AllowedValues[] arrallowedValues = allowedValues;
        int n = arrallowedValues.length;
        int n2 = 0;
        while (n2 < n) {
            AllowedValues values = arrallowedValues[n2];
            handlersByType.put(values.name, values);
            ++n2;
            if (!bl) continue;
            break;
        }
    }

    // first step of decoding an obfuscated string constant
    private static char[] xorChars(String input) {
        char[] output = input.toCharArray();
        if (output.length < 2) {
            int n = 0;
            output[n] = (char)(output[n] ^ 11);
        }
        return output;
    }

    // second step: xor with a repeating five-character key
    private static String decrypt(char[] input) {
        int i = 0;
        for (int length = input.length; i < length; ++i) {
            char[] arrc = input;
            int n = i;
            arrc[n] = (char)(arrc[n] ^ (char)(i % 5 == 0 ? (char)'!' : (char)(i % 5 == 1 ? (char)'\u000f' : (char)(i % 5 == 2 ? 'V' : ((char)(i % 5 == 3 ? (char)'m' : '\u000b'))))));
        }
        return new String(input).intern();
    }

    static {
        strings = new String[]{decrypt(xorChars("")),
                decrypt(xorChars(""))};
    }
}
