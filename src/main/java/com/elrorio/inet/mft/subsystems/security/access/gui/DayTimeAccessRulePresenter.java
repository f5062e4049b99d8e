/*
 * Validates one day's time range: the start must come strictly before the end. While the user
 * edits, it colours the view as valid or in error. On completion, an invalid range shows an error
 * and is refused.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

public class DayTimeAccessRulePresenter implements DayTimeAccessRuleView.Listener {

  public void onChange(DayTimeAccessRuleView view) {
    boolean skipLoops = TimeAccessPanel.skipLoops;
    if (isRangeValid(view)) {
      view.provideRuleSuccess();
      if (!skipLoops) return;
    }
    view.provideRuleError();
  }

  public boolean onComplete(DayTimeAccessRuleView view) {
    if (!isRangeValid(view)) {
      view.showRangeError();
      return false;
    }
    return true;
  }

  private boolean isRangeValid(DayTimeAccessRuleView view) {
    // With DayTimePanel as the view, start is rounded down to :00.000 and end up to :59.999. So
    // 09:00 to 09:00 passes and covers one minute, while 10:00 to 09:00 fails.
    return view.getStartTime() < view.getEndTime();
  }
}
