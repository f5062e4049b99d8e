/*
 * The editor of one weekday's access window: a selection flag, the day, the start and end times,
 * and feedback on the rule and on its range. A Listener is told of each change and of completion,
 * and onComplete answers with a boolean.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

/**
 * The view of the access hours of one day of the week.
 */
interface DayTimeAccessRuleView {

    boolean isSelected();

    void setSelected(boolean selected);

    int getDayOfWeek();

    void setDayOfWeek(int dayOfWeek);

    long getStartTime();

    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    void provideRuleError();

    void provideRuleSuccess();

    void showRangeError();

    boolean isCorrect();

    interface Listener {

        void onChange(DayTimeAccessRuleView view);

        boolean onComplete(DayTimeAccessRuleView view);
    }
}
