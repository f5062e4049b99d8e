/*
 * Contract for applying a WebTheme to a StoreWebThemeTask or clearing it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

public interface ThemeApplier {

    void applyTheme(StoreWebThemeTask themeTarget, WebTheme theme);

    void clearTheme(StoreWebThemeTask themeTarget);
}
