/*
 * Runs the domain auto-start step of the settings dialog. start() stores the page callback, reads
 * a DomainsAutoStart object from Registry under a fixed key, hands it to the panel and tells the
 * page the step is accepted. apply() and cancel() only report back to the page. revert() passes
 * the panel's current domains to a DomainsAutoStartTask, whose listener callbacks come back to
 * this class. start() must run first, because apply, cancel and both task callbacks use the stored
 * page.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsAutoStartTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsAutoStartListener;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;

public class AutoStartController implements SettingsStep, DomainsAutoStartListener {

  private final AutoStartPanel view;
  private final DomainsAutoStartTask operations;

  private SettingsCallback page;
  private DomainsAutoStart domains;

  /**
   * Builds the task from a busy dialog and an error reporter that are both created on the given
   * parent component.
   */
  public static AutoStartController create(Component parent, AutoStartPanel view) {
    return new AutoStartController(view,
        new DomainsAutoStartTask(
            new BusyDialog(parent),
            new ErrorReporter(parent)));
  }

  public AutoStartController(AutoStartPanel view, DomainsAutoStartTask operations) {
    Assert.notNull(view);
    this.view = view;
    
    Assert.notNull(operations);
    this.operations = operations;
  }

  public void start(SettingsCallback page) {
    Assert.notNull(page);

    this.page = page;

    loadDomains();
    populateView();
    page.onStepAccepted(this);
  }

  public void apply() {
    page.onStepApplied(this);
  }

  public void revert() {
    // The task gets this controller as its listener, so the outcome arrives in onCompleted or
    // onCancelled below.
    operations.begin(this, view.getDomains());
  }

  public void cancel() {
    page.onStepCancelled(this);
  }

  /**
   * When the task finishes, the page is told the step was reverted.
   */
  public void onCompleted(DomainsAutoStartTask task) {
    page.onStepReverted(this);
  }

  /**
   * When the task is cancelled, the page is told the step completed.
   */
  public void onCancelled(DomainsAutoStartTask task) {
    page.onStepCompleted(this);
  }

  private void loadDomains() {
    // The cast needs the registry entry under this key to be a DomainsAutoStart, or it throws
    // ClassCastException.
    domains = (DomainsAutoStart) Registry.get(registryKey);
  }

  private void populateView() {
    view.setDomains(domains);
  }

  private static final String registryKey = unscramble(toScrambled(""));

  /**
   * Only input shorter than two characters is changed; its first character is XORed with 'w'.
   */
  private static char[] toScrambled(String s) {
    char[] cs = s.toCharArray();
    if (cs.length < 2) {
      cs[0] ^= 'w';
    }

    return cs;
  }

  /**
   * XORs each character with one of five constants, chosen by its index modulo 5. Index 7 uses
   * case 2, for example. Because XOR undoes itself, the same mask at the same position restores
   * the input. The result is interned.
   */
  private static String unscramble(char[] cs) {
    int n = cs.length;
    for (int i = 0; n > i; i++) {
      char c = cs[i];
      switch (i % 5) {
      case 0:
        c ^= '6';
        break;
      case 1:
        c ^= 'D';
        break;
      case 2:
        c ^= 'e';
        break;
      case 3:
        c ^= '\\';
        break;
      default:
        c ^= 'w';
        break;
      }

      cs[i] = c;
    }

    return (new String(cs)).intern();
  }
}
