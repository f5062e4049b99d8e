/*
 * Pushes a list of database driver names to the Manager from a BackgroundTask, then records the
 * same array in the Registry. launch copies the list into an array and starts the task. run uses
 * lookupKeys[1] for the Manager and lookupKeys[0] for the stored drivers, the reverse of
 * SetAdministratorsTask. Completion and cancellation go to the listener. An error is reported and
 * shown with this task as the dialog listener, and closing that dialog reports a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.util.List;

public class SetDbDriversTask extends BackgroundTask implements DetailedErrorDialog.Listener {

  private final ErrorReporter errorReporter;

  private KeyUsageListener listener;

  private String[] drivers;

  public SetDbDriversTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
    super(backgroundTaskView);
    Assert.notNull(errorReporter);
    this.errorReporter = errorReporter;
  }

  @Override
  public void onClose(DetailedErrorDialog detailedErrorDialog) {
    detailedErrorDialog.hide();
    listener.onCancelled(this);
  }

  /**
   * Only the listener is checked by Assert; a null list fails at toArray with a
   * NullPointerException.
   */
  public void launch(KeyUsageListener listener, List<String> drivers) {
    Assert.notNull(listener);
    this.listener = listener;
    // toArray fills a fresh array of exactly the list's size, so later edits to the list do not
    // reach run. An empty list gives an empty array.
    this.drivers = drivers.toArray(new String[drivers.size()]);
    start();
  }

  @Override
  protected void run() throws Exception {
    Manager manager = (Manager) Registry.get(lookupKeys[1]);
    manager.setDbDrivers(drivers);
    // Reached only when setDbDrivers returns without throwing, so the Registry holds drivers the
    // Manager accepted.
    Registry.set(lookupKeys[0], drivers);
  }

  @Override
  protected void taskCompleted() {
    listener.onCompleted(this);
  }

  @Override
  protected void taskCancelled() {
    listener.onCancelled(this);
  }

  @Override
  protected void taskError(Exception e) {
    errorReporter.report(e);
    errorReporter.show(this);
  }

  private static char[] xorChars(String lookupKey) {
    char[] chars = lookupKey.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char) (chars[0] ^ 0x53);
    }
    return chars;
  }

  private static final String[] lookupKeys = {
      decodeString(xorChars("")),
      decodeString(xorChars(""))
  };

  // XORs each char with a key that cycles through five values
  private static String decodeString(char[] ca) {
    for (int i = 0, n = ca.length; i < n; i++) {
      int j = ca[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 83
          : 88 : 7
          : 93
          : 15);
      ca[i] = (char) j;
    }
    return new String(ca).intern();
  }

}
