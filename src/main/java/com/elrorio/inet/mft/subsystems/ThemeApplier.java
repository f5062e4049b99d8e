package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

public interface ThemeApplier {

    void applyTheme(ThemeTarget themeTarget, WebTheme theme);

    void clearTheme(ThemeTarget themeTarget);
}
