package com.elrorio.util.gui.alloy;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.LFService;
import com.elrorio.util.gui.ThemeInfo;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Applies a theme of the look and feel: the theme's class is either a whole look and feel, which is set,
 * or a theme of the Metal family (to which the Alloy look and feel belongs), which is set as the current
 * theme before the look and feel in use is loaded again.
 */
public class AlloyThemeService {

    public void apply(ThemeInfo theme) throws Exception {
        Assert.notNull(theme);
        // Needs a public no-argument constructor; any reflection failure propagates as the thrown
        // exception.
        Object instance = Class.forName(theme.className).getDeclaredConstructor().newInstance();
        if (instance instanceof LookAndFeel) {
            UIManager.setLookAndFeel((LookAndFeel) instance);
        } else if (instance instanceof MetalTheme) {
            // A Metal theme takes effect only once a look and feel is set again.
            MetalLookAndFeel.setCurrentTheme((MetalTheme) instance);
            LookAndFeel current = UIManager.getLookAndFeel();
            // Reloads the look and feel in use by class name; with none, falls back to Metal.
            UIManager.setLookAndFeel(current != null ? current.getClass().getName() : MetalLookAndFeel.class.getName());
        } else {
            throw new IllegalArgumentException(theme.className);
        }
        new LFService().updateComponentTrees();
    }
}
