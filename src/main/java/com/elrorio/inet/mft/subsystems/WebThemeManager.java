/*
 * Contract for applying a WebTheme to a WebThemePanel by object or by name, removing or resetting
 * it, and resolving a theme name.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

public interface WebThemeManager {

    void resetTheme(WebThemePanel panel);
  
    void applyTheme(WebThemePanel panel, WebTheme theme);

    void applyThemeName(WebThemePanel panel, String name);

    void removeTheme(WebThemePanel panel, WebTheme theme);

    String getThemeName(String theme);
}
