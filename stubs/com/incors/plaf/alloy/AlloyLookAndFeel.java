// Stand-in for the Alloy look and feel (not served by any registry): it keeps its properties
// and otherwise behaves as the cross-platform Metal look and feel.
package com.incors.plaf.alloy;

import java.util.Properties;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties properties = new Properties();

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }
}
