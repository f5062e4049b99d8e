package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.inet.mft.subsystems.gui.ThemeSetting;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.DataFile;

import java.util.Locale;

public class UiConfigurationController implements SettingsStep {

  private final UiConfigurationView view;

  private final ThemeInfo[] themes;

  private final Locale[] locales;

  private final DataFile<ThemeSetting> dataFile;

  private final ThemeSetting defaultSettings;

  private SettingsCallback mediator;

  /**
   * Re-read from the data file on every start, falling back to the defaults when the read throws.
   */
  private ThemeSetting savedSettings;

  /**
   * Set only once, from the first saved settings, so later starts keep showing the values in
   * effect when this controller first started.
   */
  private ThemeSetting currentSettings;

  public UiConfigurationController(UiConfigurationView view, ThemeInfo[] themes, Locale[] locales, DataFile<ThemeSetting> dataFile, ThemeSetting defaultSettings) {
    Assert.notNull(view);
    this.view = view;
    Assert.notNull(themes);
    this.themes = themes;
    Assert.notNull(locales);
    this.locales = locales;
    Assert.notNull(dataFile);
    this.dataFile = dataFile;
    Assert.notNull(defaultSettings);
    this.defaultSettings = defaultSettings;
  }

  public void start(SettingsCallback mediator) {
    Assert.notNull(mediator);
    this.mediator = mediator;
    loadSettings();
    initCurrentSettings();
    applyToView();
    this.mediator.onStepAccepted(this);
  }

  public void apply() {
    mediator.onStepApplied(this);
  }

  public void revert() {
    saveSettings();
    mediator.onStepReverted(this);
  }

  public void cancel() {
    mediator.onStepCancelled(this);
  }

  private void applyToView() {
    view.setThemes(themes);
    view.showThemeName(currentSettings.theme);
    // Labels show the current values while the combos preselect the saved ones. A saved value that
    // is not in the combo list leaves the selection as it was.
    view.selectTheme(savedSettings.theme);
    view.setLocales(locales);
    view.showLocaleName(currentSettings.locale);
    view.selectLocale(savedSettings.locale);
  }

  private void loadSettings() {
    try {
      savedSettings = dataFile.read();
    } catch (Exception ex) {
      savedSettings = defaultSettings;
    }
  }

  private void initCurrentSettings() {
    if (currentSettings == null) {
      currentSettings = savedSettings;
    }
  }

  private void saveSettings() {
    try {
      // The first ThemeSetting argument is passed as null. Theme and locale come from whatever the
      // combos currently hold.
      ThemeSetting settings = new ThemeSetting(null, view.getSelectedTheme(), view.getSelectedLocale());
      dataFile.write(settings);
    } catch (Exception ignore) {
      // just skip
    }
  }
}
