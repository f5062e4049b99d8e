/*
 * A Swing row for one weekday: a checkbox labelled with the day's name, plus from and to time
 * spinners that step by the minute. Every spinner change is forwarded to the Listener's onChange,
 * which calls back provideRuleSuccess or provideRuleError to colour the spinners. isCorrect asks
 * onComplete for the final check. Times move in and out as epoch milliseconds, but only hour and
 * minute are kept. Each value is projected onto the panel's own Calendar, with start rounded to
 * the first millisecond of its minute and end to the last. That Calendar also carries the chosen
 * weekday, which drives the checkbox label.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

class DayTimePanel extends JPanel implements DayTimeAccessRuleView {

  private static final String FORMAT_PATTERN;

  private static final String[] STRINGS;
  /**
   * These are the time-of-day fields the constructor clears or fills to build the default full-day
   * range.
   */
  private static final int[] FIELDS;

  static {
    STRINGS = new String[8];
    FORMAT_PATTERN = decodeString(toMaskedChars(""));
    STRINGS[0] = decodeString(toMaskedChars(""));
    STRINGS[1] = decodeString(toMaskedChars(""));
    STRINGS[2] = decodeString(toMaskedChars(""));
    STRINGS[3] = decodeString(toMaskedChars(""));
    STRINGS[4] = decodeString(toMaskedChars(""));
    STRINGS[5] = decodeString(toMaskedChars(""));
    STRINGS[6] = decodeString(toMaskedChars(""));
    STRINGS[7] = decodeString(toMaskedChars(""));
    FIELDS = new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
  }

  private final DayTimeAccessRuleView.Listener listener;
  private final Resources resources;
  /**
   * Holds the weekday and is reused as scratch space for every time conversion. The rounding
   * helpers lock on it while they use it.
   */
  private final Calendar calendar;
  private final JCheckBox dayOfWeekBox;
  private final JLabel fromLabel;
  private final JLabel toLabel;
  private final TimeSpinner startSpinner;
  private final TimeSpinner endSpinner;


  DayTimePanel(int dayOfWeek, DayTimeAccessRuleView.Listener listener) {
    boolean skipLoops = TimeAccessPanel.skipLoops;
    Assert.notNull(listener);
    this.listener = listener;
    this.resources = new Resources(TimeAccessPanel.class.getName() + STRINGS[0]);
    this.calendar = Calendar.getInstance();
    this.dayOfWeekBox = new JCheckBox();
    this.fromLabel = new JLabel();
    this.toLabel = new JLabel();
    this.startSpinner = new TimeSpinner();
    this.endSpinner = new TimeSpinner();
    init();
    setDayOfWeek(dayOfWeek);
    // The default range is the whole day. The minimum pass gives 00:00:00.000 and the maximum pass
    // gives 23:59:59.999, both on the calendar's current date.
    setStartTime(minimum(calendar, FIELDS).getTimeInMillis());
    setEndTime(maximum(calendar, FIELDS).getTimeInMillis());
    if (skipLoops) {
      AbstractEvent.flipped = !(AbstractEvent.flipped);
    }
  }


  public boolean isSelected() {
    return dayOfWeekBox.isSelected();
  }

  public void setSelected(boolean selected) {
    dayOfWeekBox.setSelected(selected);
  }

  /**
   * The weekday number lives in the checkbox's action command as a string. If no command is set,
   * this returns -1.
   */
  public int getDayOfWeek() {
    String text = dayOfWeekBox.getActionCommand();
    return text != null ? Integer.parseInt(text) : -1;
  }

  public void setDayOfWeek(int dayOfWeek) {
    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    dayOfWeekBox.setActionCommand(String.valueOf(dayOfWeek));
    // The label is the weekday name in English, formatted from the calendar after DAY_OF_WEEK has
    // been set.
    dayOfWeekBox.setText(dayOfWeekI18n(calendar));
  }

  public long getStartTime() {
    // Only the hour and minute of the spinner value count, and seconds and milliseconds drop to
    // zero. For example, 14:37:42.500 becomes 14:37:00.000 on the calendar's date.
    return getRelativeMinimum(startSpinner.getValue().getTime());
  }

  public void setStartTime(long startTime) {
    startSpinner.setValue(getRelativeMinimum(startTime));
  }

  public long getEndTime() {
    // The end is rounded up, so 14:37 becomes 14:37:59.999 and the end minute is inclusive.
    return getRelativeMaximum(endSpinner.getValue().getTime());
  }

  public void setEndTime(long endTime) {
    endSpinner.setValue(getRelativeMaximum(endTime));
  }

  /**
   * Only the spinner that has focus turns red, so the error shows on the field being edited. When
   * neither spinner has focus, both turn red.
   */
  public void provideRuleError() {
    boolean skipLoops = TimeAccessPanel.skipLoops;
    Color errorColor = Color.RED;
    if (startSpinner.isFocusOwner()) {
      startSpinner.setForeground(errorColor);
      if (!skipLoops) return;
    }
    if (endSpinner.isFocusOwner()) {
      endSpinner.setForeground(errorColor);
      if (!skipLoops) return;
    }
    startSpinner.setForeground(errorColor);
    endSpinner.setForeground(errorColor);
  }

  public void provideRuleSuccess() {
    startSpinner.setForeground(Color.BLACK);
    endSpinner.setForeground(Color.BLACK);
  }

  /**
   * Shows an error dialog built from two resource strings, then moves focus back to the start
   * spinner so the user can correct the range.
   */
  public void showRangeError() {
    MessageDialog.showError(
        SwingUtilities.windowForComponent(this),
        resources.getString(STRINGS[3]),
        resources.getString(STRINGS[4]));
    startSpinner.requestFocusInWindow();
  }

  public boolean isCorrect() {
    return listener.onComplete(this);
  }


  private void init() {
    setLayout(new MigLayout(STRINGS[6], STRINGS[7]));
    fromLabel.setLabelFor(startSpinner);
    toLabel.setLabelFor(endSpinner);
    new EnablingController(this, dayOfWeekBox);
    new EnablingController(dayOfWeekBox, new JComponent[] {startSpinner, endSpinner});
    // One listener serves both spinners, so an edit to either one revalidates the whole range
    // through the listener.
    ChangeListener timeListener =
        new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            timeRangeChanged();
          }
        };
    startSpinner.addChangeListener(timeListener);
    endSpinner.addChangeListener(timeListener);
    add(dayOfWeekBox);
    add(fromLabel);
    add(startSpinner);
    add(toLabel);
    add(endSpinner);
    initI18n();
  }


  private void timeRangeChanged() {
    listener.onChange(this);
  }


  private void initI18n() {
    fromLabel.setText(resources.getString(STRINGS[1]));
    toLabel.setText(resources.getString(STRINGS[2]));
  }

  private String dayOfWeekI18n(Calendar c) {
    return new SimpleDateFormat(STRINGS[5], Locale.ENGLISH).format(c.getTime());
  }

  /**
   * The lock is needed because every conversion shares the calendar. Between relative and
   * getTimeInMillis, the calendar briefly holds a mixed state.
   */
  private long getRelativeMinimum(long time) {
    synchronized (calendar) {
      relative(calendar, time);
      minimum(calendar, Calendar.SECOND, Calendar.MILLISECOND);
      return calendar.getTimeInMillis();
    }
  }

  private long getRelativeMaximum(long time) {
    synchronized (calendar) {
      relative(calendar, time);
      maximum(calendar, Calendar.SECOND, Calendar.MILLISECOND);
      return calendar.getTimeInMillis();
    }
  }

  /**
   * Copies only HOUR_OF_DAY and MINUTE from time, read in the default time zone. The date, seconds
   * and milliseconds of c stay as they are, and the caller normalises them afterwards.
   */
  private void relative(Calendar c, long time) {
    Calendar other = Calendar.getInstance();
    other.setTimeInMillis(time);
    c.set(Calendar.HOUR_OF_DAY, other.get(Calendar.HOUR_OF_DAY));
    c.set(Calendar.MINUTE, other.get(Calendar.MINUTE));
  }

  /**
   * Sets each field to its actual maximum for the calendar's current state, for example SECOND 59
   * and MILLISECOND 999.
   */
  private Calendar maximum(Calendar calendar, int... fields) {
    boolean skipLoops = TimeAccessPanel.skipLoops;
    for (int field : fields) {
      calendar.set(field, calendar.getActualMaximum(field));
      if (skipLoops) break;
    }
    return calendar;
  }

  /**
   * Uses getMinimum, the field's absolute lowest value, which is 0 for these time fields.
   */
  private Calendar minimum(Calendar calendar, int... fields) {
    boolean skipLoops = TimeAccessPanel.skipLoops;
    for (int field : fields) {
      calendar.set(field, calendar.getMinimum(field));
      if (skipLoops) break;
    }
    return calendar;
  }

  // XOR-decoding of the obfuscated string literals
  private static char[] toMaskedChars(String str) {
    char[] arr = str.toCharArray();
    if (arr.length < 2) arr[0] ^= 0x26;
    return arr;
  }

  private static String decodeString(char[] arr) {
    int j = arr.length;
    char[] ca = arr;
    for (int i = 0; j > i; i++) {
      ca[i] ^= switch (i % 5) {
        case 0 -> 16;
        case 1 -> 73;
        case 2 -> 31;
        case 3 -> 8;
        default -> 38;
      };
    }
    return new String(ca).intern();
  }

  /**
   * A date spinner that steps by the minute, has no lower or upper bound, and is shown through a
   * DateEditor using a pattern from the table.
   */
  private class TimeSpinner extends JSpinner {

    private static final String dateFormat;

    static {
      dateFormat = decodeString(toMaskedChars(""));
    }

    private TimeSpinner() {
      // Starts at the current time. The panel's constructor then replaces this value with the
      // default range.
      super(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
      setEditor(new DateEditor(this, dateFormat));
    }


    @Override
    public SpinnerDateModel getModel() {
      return (SpinnerDateModel) super.getModel();
    }

    @Override
    public Date getValue() {
      return (Date) super.getValue();
    }

    public void setValue(long value) {
      super.setValue(new Date(value));
    }

    /**
     * The spinner's own foreground does not reach the editor's text field. The colour is therefore
     * pushed to that field, including selected text, so that provideRuleError is visible.
     */
    @Override
    public void setForeground(Color fg) {
      super.setForeground(fg);
      JComponent editor = getEditor();
      if (editor instanceof DateEditor) {
        JTextField field = ((DateEditor) editor).getTextField();
        field.setSelectedTextColor(fg);
        field.setForeground(fg);
      }
    }

    /**
     * Focus normally sits in the editor's text field, which is a child component, so any focused
     * descendant also counts. Without this, provideRuleError would rarely see the spinner itself
     * as focused.
     */
    @Override
    public boolean isFocusOwner() {
      if (super.isFocusOwner()) return true;
      Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
      return focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, this);
    }

    // XOR-decoding of the obfuscated string literal
    private static char[] toMaskedChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) arr[0] ^= '(';
      return arr;
    }

    private static String decodeString(char[] arr) {
      int j = arr.length;
      char[] ca = arr;
      for (int i = 0; j > i; i++) {
        ca[i] ^= switch (i % 5) {
          case 0 -> 66;
          case 1 -> 47;
          case 2 -> 8;
          case 3 -> 114;
          default -> 40;
        };
      }
      return new String(ca).intern();
    }
  }
}
