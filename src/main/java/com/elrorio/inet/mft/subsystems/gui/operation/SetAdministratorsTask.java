/*
 * Sends a new set of administrators to the Manager from a BackgroundTask and, once that call
 * returns, also stores the same set in the Registry under a second key. launch takes the listener
 * and the set and starts the task. The listener hears of completion or cancellation. An error is
 * reported and shown with this task as the error dialog's listener, and closing that dialog counts
 * as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.util.Set;

public class SetAdministratorsTask extends BackgroundTask implements DetailedErrorDialog.Listener {

  private final ErrorReporter errorReporter;

  private KeysLoadListener listener;

  /**
   * Holds the caller's Set itself, not a copy, so changes the caller makes before run executes are
   * what run sends.
   */
  private Set<Administrator> administrators;

  public SetAdministratorsTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
    super(backgroundTaskView);
    Assert.notNull(errorReporter);
    this.errorReporter = errorReporter;
  }

  public void launch(KeysLoadListener listener, Set<Administrator> administrators) {
    Assert.notNull(listener);
    this.listener = listener;
    Assert.notNull(administrators);
    this.administrators = administrators;
    start();
  }

  public void onClose(DetailedErrorDialog detailedErrorDialog) {
    detailedErrorDialog.hide();
    listener.onCancelled(this);
  }

  @Override
  protected void run() throws Exception {
    // lookupKeys[0] names the Manager, and lookupKeys[1] names the Registry entry that receives
    // the administrators.
    Manager manager = (Manager) Registry.get(lookupKeys[0]);
    manager.setAdministrators(administrators);
    // Runs only after setAdministrators returns, so if that call throws, this Registry entry is
    // not updated.
    Registry.set(lookupKeys[1], administrators);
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
      chars[0] = (char) (chars[0] ^ 0x77);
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
      int j = ca[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 119
          : 12 : 123
          : 126
          : 81);
      ca[i] = (char) j;
    }
    return new String(ca).intern();
  }

}
