package com.elrorio.util.gui.filechooser.swing;

import java.io.File;
import java.util.Locale;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and the files with one of the given extensions
 * (given without the dot, matched whatever their case).
 */
public class ExtensionFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExtensionFilter(String description, String[] extensions) {
        this.description = description;
        // Copied, so later changes to the caller's array do not affect the filter.
        this.extensions = extensions.clone();
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            // Directories always pass, so the user can navigate into them.
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            // Dot included: 'txt' matches 'a.TXT' but not 'atxt'.
            if (name.endsWith('.' + extension.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
