/*
 * Shows one DayTimePanel per weekday, ordered by the default locale's week, and keeps them in the
 * views list in that same order. getRules creates a DayTimeAccessRule for each selected day.
 * setRules matches incoming rules to days by day of week, then selects and fills the matched days
 * and deselects the others. isCorrect validates only the selected days. The views list is filled
 * during construction through init and createWeekView, so every public method works on the full
 * set of day panels.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.security.access.DayTimeAccessRule;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.tools.EnablingController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class WeeklyAccessRulesPanel extends JPanel {
    private List<DayTimeAccessRuleView> views;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public WeeklyAccessRulesPanel() {
        this.views = new ArrayList();
        this.init();
    }

    public List<TimeAccessRule> getRules() {
        boolean skip = TimeAccessPanel.skipLoops;
        List<TimeAccessRule> rules = CollectionTools.newList();
        for (DayTimeAccessRuleView view : this.views) {
            if (view.isSelected()) {
                rules.add(this.newRule(view));
            }

            if (skip) {
                break;
            }
        }

        return rules;
    }

    /**
     * A day with no matching rule is deselected, so an empty list clears every day. The old start
     * and end times stay in that day panel and are not reset.
     */
    public void setRules(List<TimeAccessRule> rules) {
        boolean skip = TimeAccessPanel.skipLoops;
        for (DayTimeAccessRuleView view : this.views) {
            DayTimeAccessRule rule = this.findRule(view, rules);
            if (rule != null) {
                this.initView(view, rule);
                if (skip) {
                    view.setSelected(false);
                }
            } else {
                view.setSelected(false);
            }

            if (skip) {
                break;
            }
        }

    }

    /**
     * An unselected day is never validated, so invalid times on an unchecked day do not block
     * saving.
     */
    public boolean isCorrect() {
        boolean skip = TimeAccessPanel.skipLoops;
        for (DayTimeAccessRuleView view : this.views) {
            if (view.isSelected() && !view.isCorrect()) {
                return false;
            }

            if (skip) {
                break;
            }
        }

        return true;
    }

    /**
     * Every element must be a DayTimeAccessRule because of the cast. When a list holds two rules
     * for the same day, the first one wins and the later ones are ignored.
     */
    private DayTimeAccessRule findRule(DayTimeAccessRuleView view, List<TimeAccessRule> rules) {
        boolean skip = TimeAccessPanel.skipLoops;
        for (TimeAccessRule tar : rules) {
            DayTimeAccessRule rule = (DayTimeAccessRule)tar;
            if (rule.getDayOfWeek() == view.getDayOfWeek()) {
                return rule;
            }

            if (skip) {
                break;
            }
        }

        return null;
    }

    /**
     * The day panels are added in week order, and then the grid itself and its day panels are
     * handed to an EnablingController.
     */
    private void init() {
        boolean skip = TimeAccessPanel.skipLoops;
        this.setLayout(new MigLayout(strings[1], strings[0]));
        JPanel[] panels = this.createWeekView();

        for (JPanel panel : panels) {
            this.add(panel, strings[2]);
            if (skip) {
                break;
            }
        }

        new EnablingController(this, panels);
    }

    /**
     * Each day panel is appended both to views, which the rule methods use, and to the returned
     * array, which is used for layout. This keeps the two lists in the same order.
     */
    private JPanel[] createWeekView() {
        boolean skip = TimeAccessPanel.skipLoops;
        List<DayTimePanel> panels = new ArrayList();
        Integer[] days = this.getWeekInNaturalOrder(Locale.getDefault());

        for (Integer dayValue : days) {
            int day = dayValue;
            DayTimePanel panel = new DayTimePanel(day, new DayTimeAccessRulePresenter());
            this.views.add(panel);
            panels.add(panel);
            if (skip) {
                break;
            }
        }

        return (JPanel[])panels.toArray(new JPanel[panels.size()]);
    }

    /**
     * Field 7 is Calendar.DAY_OF_WEEK. When Monday comes first (first day 2), the loop collects 2,
     * 3, 4, 5, 6 and 7. roll then wraps 7 to 1 without changing larger fields, adds 1, and stops
     * when it returns to 2, giving [2, 3, 4, 5, 6, 7, 1].
     */
    private Integer[] getWeekInNaturalOrder(Locale locale) {
        List<Integer> days = new ArrayList();
        Calendar cal = Calendar.getInstance(locale);
        cal.set(7, cal.getFirstDayOfWeek());

        do {
            days.add(cal.get(7));
            cal.roll(7, 1);
        } while(cal.get(7) != cal.getFirstDayOfWeek());

        return (Integer[])days.toArray(new Integer[days.size()]);
    }

    /**
     * Copies the day, start time and end time from the panel into a new rule. The selection state
     * is not part of the rule.
     */
    private DayTimeAccessRule newRule(DayTimeAccessRuleView view) {
        DayTimeAccessRule rule = new DayTimeAccessRule();
        rule.setDayOfWeek(view.getDayOfWeek());
        rule.setStartTime(view.getStartTime());
        rule.setEndTime(view.getEndTime());
        return rule;
    }

    /**
     * The panel is selected first and then takes its day from the rule, which matches the panel's
     * own day because findRule compared them.
     */
    private void initView(DayTimeAccessRuleView view, DayTimeAccessRule rule) {
        view.setSelected(true);
        view.setDayOfWeek(rule.getDayOfWeek());
        view.setStartTime(rule.getStartTime());
        view.setEndTime(rule.getEndTime());
    }

    // Masks the first character of a single-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Removes the repeating XOR mask from an entry of the string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
