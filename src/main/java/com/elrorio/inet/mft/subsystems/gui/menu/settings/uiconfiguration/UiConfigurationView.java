package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.gui.tools.UITools;

import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class UiConfigurationView implements TabContent {

  /**
   * Built from strings[5] and used for every localized text in getTitle and setTexts.
   */
  private final Resources resources;

  private final JPanel panel;

  private final TitledBorder themeBorder;

  private final JLabel themeDescLabel;

  private final JLabel themeValueLabel;

  private final JLabel themeLabel;

  private final JComboBox themeCombo;

  private final TitledBorder localeBorder;

  private final JLabel localeDescLabel;

  private final JLabel localeValueLabel;

  private final JLabel localeLabel;

  private final JComboBox localeCombo;

  /**
   * Decoded when the class initialises, before any constructor runs. The view reads the entries by
   * index only, so reordering them changes which layout constraint or text key each use gets.
   */
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };

  public UiConfigurationView() {
    resources = new Resources(strings[5]);
    panel = new JPanel();
    // The title starts empty and is filled in by setTexts during initUi.
    themeBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
    themeDescLabel = new JLabel();
    themeValueLabel = new JLabel();
    themeLabel = new JLabel();
    themeCombo = new JComboBox<>();
    localeBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
    localeDescLabel = new JLabel();
    localeValueLabel = new JLabel();
    localeLabel = new JLabel();
    localeCombo = new JComboBox<>();
    // This must follow all field assignments, since the layout and text steps touch every
    // component.
    initUi();
  }

  public String getTitle() {
    return resources.getString(strings[0]);
  }

  public JComponent getComponent() {
    return panel;
  }

  public void setThemes(ThemeInfo[] themes) {
    // Clearing first keeps repeated calls from duplicating entries. With the default combo model,
    // the first item added becomes the selection.
    themeCombo.removeAllItems();
    for (ThemeInfo theme : themes) {
      themeCombo.addItem(theme);
    }
  }

  public void showThemeName(ThemeInfo theme) {
    // Reads the name field directly, so a null theme throws.
    themeValueLabel.setText(theme.name);
  }

  public void selectTheme(ThemeInfo theme) {
    // For a non-editable combo box, an item not in the list leaves the current selection
    // unchanged.
    themeCombo.setSelectedItem(theme);
  }

  public ThemeInfo getSelectedTheme() {
    // Returns null when the combo box is empty.
    return (ThemeInfo) themeCombo.getSelectedItem();
  }

  public void setLocales(Locale[] locales) {
    localeCombo.removeAllItems();
    for (Locale locale : locales) {
      localeCombo.addItem(locale);
    }
  }

  public void showLocaleName(Locale locale) {
    // Shows the language name localized for the default display locale rather than the locale's
    // code.
    localeValueLabel.setText(locale.getDisplayLanguage());
  }

  public void selectLocale(Locale locale) {
    localeCombo.setSelectedItem(locale);
  }

  public Locale getSelectedLocale() {
    return (Locale) localeCombo.getSelectedItem();
  }

  private void initUi() {
    setRenderers();
    layoutPanels();
    setTexts();
  }

  private void setRenderers() {
    // Each renderer is given this view.
    themeCombo.setRenderer(new ThemeCellRenderer(this));
    localeCombo.setRenderer(new LocaleCellRenderer(this));
  }

  private void layoutPanels() {
    // MigLayout takes layout, column and row constraints in that order. The inner group panels
    // reuse the same three entries.
    panel.setLayout(new MigLayout(strings[4], strings[1], strings[3]));
    // Both group panels get the same component constraint, strings[2].
    panel.add(buildThemePanel(), strings[2]);
    panel.add(buildLocalePanel(), strings[2]);
    panel.setBorder(UITools.createRecommendedBorder());
  }

  private void setTexts() {
    themeBorder.setTitle(resources.getString(strings[9]));
    themeDescLabel.setText(resources.getString(strings[10]));
    themeLabel.setText(resources.getString(strings[8]));
    localeBorder.setTitle(resources.getString(strings[12]));
    localeDescLabel.setText(resources.getString(strings[11]));
    localeLabel.setText(resources.getString(strings[13]));
  }

  private JComponent buildThemePanel() {
    JPanel themePanel = new JPanel(new MigLayout(strings[4], strings[1], strings[3]));
    themePanel.add(themeDescLabel);
    // The value label gets constraint strings[7] and the combo box gets strings[6], while the two
    // plain labels take the default cell flow.
    themePanel.add(themeValueLabel, strings[7]);
    themePanel.add(themeLabel);
    themePanel.add(themeCombo, strings[6]);
    // The titled etched border sits outside, and the padding from UITools sits inside it.
    themePanel.setBorder(BorderFactory.createCompoundBorder(themeBorder, UITools.createRecommendedBorder()));
    return themePanel;
  }

  private JComponent buildLocalePanel() {
    // Mirrors buildThemePanel for the locale widgets, using the same constraint entries so both
    // groups line up alike.
    JPanel localePanel = new JPanel(new MigLayout(strings[4], strings[1], strings[3]));
    localePanel.add(localeDescLabel);
    localePanel.add(localeValueLabel, strings[7]);
    localePanel.add(localeLabel);
    localePanel.add(localeCombo, strings[6]);
    localePanel.setBorder(BorderFactory.createCompoundBorder(localeBorder, UITools.createRecommendedBorder()));
    return localePanel;
  }

  // Single-character constants get an extra XOR before decoding.
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x37;
    }
    return chars;
  }

  // Decodes an encoded string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // The key is picked by i % 5, so index 9 gives 4 and falls to the default key 55.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 104;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 73;
          break;
        default:
          key = 55;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
