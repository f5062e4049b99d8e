/*
 * Accepts a license only when its product name is one of the names given at construction. process
 * casts the attribute bag to ServerLicense and checks its product. Any Throwable from the cast,
 * the getter or the check, including the rejection itself, goes through LicenseException.wrap, so
 * only a LicenseException leaves process.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.AttributeBag;
import com.elrorio.HostValidator;
import com.elrorio.LicenseException;
import com.elrorio.inet.mft.ServerLicense;

import java.util.Arrays;
import java.util.List;

public class ProductLicenseCheck implements HostValidator {
    private final List<String> products;

    public ProductLicenseCheck(String... products) {
        // Arrays.asList gives a fixed-size view of the argument array. With no arguments the list
        // is empty, and every product is rejected.
        this.products = Arrays.asList(products);
    }

    public void process(AttributeBag attrs) throws LicenseException {
        try {
            checkProduct(((ServerLicense) attrs).getProduct());
        } catch (Throwable e) {
            throw LicenseException.wrap(e);
        }
    }

    @Override
    public String toString() {
        // Prints a label followed by the accepted product list in List format, for example [a, b],
        // and then '}'.
        return strings[1] + products + '}';
    }

    /**
     * The match is exact and uses equals, so it is case-sensitive. A null product passes only if
     * null was among the constructor arguments.
     */
    private void checkProduct(String product) throws LicenseException {
        if (!products.contains(product)) {
            throw new LicenseException(strings[0]);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
        }

        return chars;
    }

    // Decodes an encoded string constant with a repeating five-byte XOR key
    private static String xorDecode(char[] value) {
        int i = 0;
        for (int len = value.length; i < len; i++) {
            value[i] ^= ((int) i % 5) == 0 ? 0x37 : ((int) i % 5) == 1 ? 0x22 : ((int) i % 5) == 2 ? 0x3B : ((int) i % 5) == 3 ? 0x24 : 0x3C;
        }

        return new String(value).intern();
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
