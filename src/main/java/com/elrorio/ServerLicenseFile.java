package com.elrorio;

import com.elrorio.util.io.DataSource;

/**
 * The server's licence file: a signed properties file (see {@link PropertiesBagFile}) that
 * must also hold each of the licence's attributes; one that lacks any of them is refused.
 */
public class ServerLicenseFile extends PropertiesBagFile {

    private final String[] requiredKeys;

    public ServerLicenseFile(DataSource dataSource, DigitalSign signer, String... requiredKeys) {
        super(dataSource, signer);
        this.requiredKeys = requiredKeys;
    }

    @Override
    public AttributeBag read() throws java.io.IOException {
        AttributeBag attributes = super.read();
        for (String key : requiredKeys) {
            // Only a null value is refused; a key present with an empty value passes.
            if (attributes.getValue(key) == null) {
                // The check stops at the first missing key, so the message names only that one.
                throw new VerificationException2("licence attribute missing: " + key);
            }
        }
        return attributes;
    }
}
