/*
 * Loads one domain's DLP rules from the Manager service in the background and reports them to a
 * DlpRuleListener. begin stores the listener and domain, then calls start; BackgroundTask takes
 * over from there through the run and outcome hooks this class fills in. On success the listener
 * gets the rule list through onRules. On cancellation, or after the error dialog is closed, it
 * gets onCompleted instead. The service is looked up in the Registry under a key built when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.util.List;

public class DlpRulesLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {
   /**
    * The BusyDialog on parent serves as the task's view, and an ErrorReporter on the same parent
    * handles failures.
    */
   public static DlpRulesLoadTask create(Component parent) {
      BusyDialog busyView = new BusyDialog(parent);
      ErrorReporter errorHandler = new ErrorReporter(parent);
      return new DlpRulesLoadTask(busyView, errorHandler);
   }

   private final ErrorReporter errorHandler;
   /**
    * listener, domain and rules are set per run rather than in the constructor, so begin has to
    * supply them before start.
    */
   private DlpRuleListener listener;
   private String domain;
   private List<DlpRule> rules;

   public DlpRulesLoadTask(BackgroundTaskView view, ErrorReporter errorHandler) {
      super(view);
      Assert.notNull(errorHandler);
      this.errorHandler = errorHandler;
   }

   /**
    * Called once the error dialog from taskError is closed. It hides the dialog and ends the flow
    * through onCompleted, so the listener learns of a failure only as completion without rules.
    */
   public void onClose(DetailedErrorDialog dialog) {
      dialog.hide();
      listener.onCompleted(this);
   }

   /**
    * Both arguments are null-checked before start, so run never gets a missing domain and the
    * callbacks never a missing listener. A second call replaces both.
    */
   public void begin(DlpRuleListener listener, String domain) {
      Assert.notNull(listener);
      this.listener = listener;
      Assert.notNull(domain);
      this.domain = domain;
      start();
   }

   /**
    * Fetches the rules away from the UI and keeps the list in the rules field for taskCompleted to
    * pass on.
    */
   protected void run() throws Exception {
      Manager proxyService = (Manager)Registry.get(key);
      rules = proxyService.getDlpRules(domain);
   }

   protected void taskCompleted() {
      listener.onRules(this, rules);
   }

   /**
    * Cancellation reports onCompleted, which is the same signal used after an error.
    */
   protected void taskCancelled() {
      listener.onCompleted(this);
   }

   /**
    * Records the error, then shows it with this task as the dialog listener, so closing the dialog
    * leads to onClose.
    */
   protected void taskError(Exception error) {
      errorHandler.report(error);
      errorHandler.show(this);
   }

   /**
    * Element 0 is XORed with 0x1f only when the array has fewer than two chars.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x1f;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // Masks cycle 111, 8, 125, 124, 31 by i % 5; for example, index 3 gives 3 % 5 = 3 and mask
      // 124.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 111;
               break;
            case 1:
               mask = 8;
               break;
            case 2:
               mask = 125;
               break;
            case 3:
               mask = 124;
               break;
            default:
               mask = 31;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      return (new String(arr)).intern();
   }

   /**
    * Declared after the methods, but static initialization finishes before any instance exists, so
    * run always sees the built value.
    */
   private static final String key = decode(toChars(""));
}
