/*
 * Status line panel with a left label and a detail panel, which holds a vertical separator and a
 * second label and stays hidden until it has text. Both panels use MigLayout with constraint
 * strings from a static table, and paintComponent draws shaded lines along the top and bottom
 * edges.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.StringTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class StatusBar
    extends JPanel {

  private final JLabel messageLabel = new JLabel();
  private final JPanel detailPanel = new JPanel();
  private final JLabel titleLabel = new JLabel();

  public StatusBar() {
    initLayout();
  }

  /**
   * Puts the text in the detail panel's label, and shows that panel only when
   * StringTools.isValidString accepts the message, otherwise hides it.
   */
  public void setMessage(String message) {
    titleLabel.setText(message);
    detailPanel.setVisible(StringTools.isValidString(message));
  }

  /**
   * Sets the left label, which this class never hides.
   */
  public void setTitle(String title) {
    messageLabel.setText(title);
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    // Rows 0 to 3 get four tones, then rows height−3, height−2 and height−1 get three more; at the
    // preferred height of 23 those are rows 20, 21 and 22.
    int y = 0;
    g.setColor(new Color(156, 154, 140));
    g.drawLine(0, y, getWidth(), y);
    y += 1;
    g.setColor(new Color(196, 194, 183));
    g.drawLine(0, y, getWidth(), y);
    y += 1;
    g.setColor(new Color(218, 215, 201));
    g.drawLine(0, y, getWidth(), y);
    y += 1;
    g.setColor(new Color(233, 231, 217));
    g.drawLine(0, y, getWidth(), y);
    y = getHeight() - 3;
    g.setColor(new Color(233, 232, 218));
    g.drawLine(0, y, getWidth(), y);

    y += 1;
    g.setColor(new Color(233, 231, 216));
    g.drawLine(0, y, getWidth(), y);
    y = getHeight() - 1;
    g.setColor(new Color(221, 221, 220));
    g.drawLine(0, y, getWidth(), y);
  }

  private void initLayout() {
    initDetailPanel();
    initMainPanel();
  }

  private void initMainPanel() {
    setLayout(new MigLayout(encodedStrings[1]));
    // getWidth is still zero during construction, so only the 23-pixel height is a real
    // preference.
    setPreferredSize(new Dimension(getWidth(), 23));

    add(messageLabel, encodedStrings[0]);
    add(detailPanel, encodedStrings[2]);
  }

  private void initDetailPanel() {
    detailPanel.setLayout(new MigLayout(encodedStrings[4]));
    detailPanel.setOpaque(false);
    // Hidden from the start, so the separator stays out of view until setMessage gets text.
    detailPanel.setVisible(false);

    detailPanel.add(new JSeparator(JSeparator.VERTICAL), encodedStrings[3]);
    detailPanel.add(titleLabel);
  }

  private static char[] toXorChars(String s) {
    final char[] chars = s.toCharArray();

    if (chars.length < 2) {
      chars[0] ^= 6;
    }

    return chars;
  }

  private static final String[] encodedStrings = {
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars(""))
  };

  private static String decodeStrings(final char[] s) {
    final int len = s.length;
    final char[] out = s;

    for (int i = 0; i < len; ++i) {
      out[i] ^= i % 5 == 0 ? 78 :
          i % 5 == 1 ? 117 :
              i % 5 == 2 ? 55 :
                  i % 5 == 3 ? 2 :
                      6;
    }

    return new String(out).intern();
  }

}
