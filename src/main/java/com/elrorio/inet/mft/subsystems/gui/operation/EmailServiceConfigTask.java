/*
 * Pushes an EmailServiceDescriptor to the Manager service in the background and, after that call
 * succeeds, stores it in the Registry. begin sets the listener and configuration and starts the
 * task. A successful run reports onCompleted; cancellation and closing the error dialog shown by
 * taskError both report onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class EmailServiceConfigTask extends BackgroundTask implements DetailedErrorDialog.Listener {
   private final ErrorReporter errorHandler;
   private EmailServiceConfigListener listener;
   private EmailServiceDescriptor config;
   /**
    * keys[0] is the Registry entry for the Manager, and keys[1] is where the configuration is kept
    * afterwards.
    */
   private final static String[] keys = new String[]{
           decode(toChars("")),
           decode(toChars(""))
                                           };

   public EmailServiceConfigTask(BackgroundTaskView view, ErrorReporter errorHandler) {
      super(view);
      Assert.notNull(errorHandler);
      this.errorHandler = errorHandler;
   }

   /**
    * Closing the error dialog hides it and reports the failed run to the listener as cancelled.
    */
   public void onClose(DetailedErrorDialog dialog) {
      dialog.hide();
      listener.onCancelled(this);
   }

   /**
    * Null arguments are rejected before start, and both values are held for run and the callbacks.
    */
   public void begin(EmailServiceConfigListener listener, EmailServiceDescriptor config) {
      Assert.notNull(listener);
      this.listener = listener;
      Assert.notNull(config);
      this.config = config;
      start();
   }

   /**
    * The service update comes first, so a thrown exception skips Registry.set and leaves the
    * stored configuration as it was.
    */
   protected void run() throws Exception {
      Manager service = (Manager)Registry.get(keys[0]);
      service.setEmailServiceConfiguration(config);
      Registry.set(keys[1], config);
   }

   protected void taskCompleted() {
      listener.onCompleted(this);
   }

   protected void taskCancelled() {
      listener.onCancelled(this);
   }

   /**
    * The error is recorded and displayed, and this task is passed in so that the dialog's close
    * reaches onClose.
    */
   protected void taskError(Exception error) {
      errorHandler.report(error);
      errorHandler.show(this);
   }

   /**
    * Element 0 is XORed with 0x31 only for arrays shorter than two chars.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x31;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // Masks cycle 95, 105, 80, 97, 49 by i % 5; for example, index 5 gives 5 % 5 = 0 and mask
      // 95.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 95;
               break;
            case 1:
               mask = 105;
               break;
            case 2:
               mask = 80;
               break;
            case 3:
               mask = 97;
               break;
            default:
               mask = 49;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      return (new String(arr)).intern();
   }
}
