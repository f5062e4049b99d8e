/*
 * While a web app context is starting, checks a context attribute. If the attribute is unset and a
 * temp directory is already configured, passes that same directory to setTempDirectory again.
 * Other lifecycle callbacks keep the no-op behaviour of NoOpLifeCycleListener.
 */
package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

class TempDirectoryLifeCycle extends NoOpLifeCycleListener {

    /**
     * Name of the context attribute checked before acting, built once when the class loads.
     */
    private static final String attributeName = decode(toChars(""));
    final EmbeddedWebService service;

    TempDirectoryLifeCycle(EmbeddedWebService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void lifeCycleStarting(LifeCycle lifeCycle) {
        // The cast works only when this listener is registered on a WebAppContext. Any other
        // LifeCycle throws ClassCastException.
        ensureTempDirectory((WebAppContext) lifeCycle);
    }

    private void ensureTempDirectory(WebAppContext context) {
        // Skipped when the attribute is already present or no directory is set. Otherwise the
        // current directory goes back through the setter, so any work the setter does runs before
        // the app starts.
        if (context.getAttribute(attributeName) == null && context.getTempDirectory() != null) {
            context.setTempDirectory(context.getTempDirectory());
        }
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5. For example, index 4 gives key 88.
     * The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
