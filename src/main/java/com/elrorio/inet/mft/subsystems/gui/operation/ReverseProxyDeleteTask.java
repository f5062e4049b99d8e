/*
 * Deletes one named reverse proxy of a domain through the Manager service in the background. begin
 * stores the listener, domain and name and starts the task, and run issues deleteReverseProxy with
 * those values. A successful delete reports onCompleted. Cancellation, and closing the error
 * dialog raised by taskError, both report onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ReverseProxyDeleteTask extends BackgroundTask implements DetailedErrorDialog.Listener {
   /**
    * Builds the task with a BusyDialog on parent as its view and an ErrorReporter on the same
    * parent.
    */
   public static ReverseProxyDeleteTask create(Component parent) {
      BusyDialog busyView = new BusyDialog(parent);
      ErrorReporter errorHandler = new ErrorReporter(parent);
      return new ReverseProxyDeleteTask(busyView, errorHandler);
   }

   private final ErrorReporter errorHandler;
   private ReverseProxyDeleteListener listener;
   /**
    * domain and name are filled by begin for each run, and run reads them.
    */
   private String domain;
   private String name;

   public ReverseProxyDeleteTask(BackgroundTaskView view, ErrorReporter errorHandler) {
      super(view);
      Assert.notNull(errorHandler);
      this.errorHandler = errorHandler;
   }

   /**
    * Hides the error dialog and reports the failed delete as a cancellation.
    */
   public void onClose(DetailedErrorDialog dialog) {
      dialog.hide();
      listener.onCancelled(this);
   }

   /**
    * All three arguments are checked for null before start, so run always has a listener, a domain
    * and a name.
    */
   public void begin(ReverseProxyDeleteListener listener, String domain, String name) {
      Assert.notNull(listener);
      this.listener = listener;
      Assert.notNull(domain);
      this.domain = domain;
      Assert.notNull(name);
      this.name = name;
      start();
   }

   /**
    * The service lookup happens on every run rather than once, so the Registry entry current at
    * that moment is used.
    */
   protected void run() throws Exception {
      Manager service = (Manager)Registry.get(key);
      service.deleteReverseProxy(domain, name);
   }

   /**
    * Reached only when run returned without throwing.
    */
   protected void taskCompleted() {
      listener.onCompleted(this);
   }

   protected void taskCancelled() {
      listener.onCancelled(this);
   }

   /**
    * The error is recorded, then shown with this task as the listener, so closing the dialog leads
    * to onClose.
    */
   protected void taskError(Exception error) {
      errorHandler.report(error);
      errorHandler.show(this);
   }

   /**
    * Only an array with fewer than two chars has element 0 XORed with 0x26.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x26;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // Masks cycle 36, 95, 21, 55, 38 by i % 5; for example, index 4 gives 4 % 5 = 4, which
      // selects the default mask 38.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 36;
               break;
            case 1:
               mask = 95;
               break;
            case 2:
               mask = 21;
               break;
            case 3:
               mask = 55;
               break;
            default:
               mask = 38;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      return (new String(arr)).intern();
   }

   /**
    * Set during static initialization, so it is in place before run can look up the service.
    */
   private static final String key = decode(toChars(""));
}
