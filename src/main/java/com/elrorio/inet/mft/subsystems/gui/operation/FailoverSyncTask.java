/*
 * Asks the Manager service to sync server state from the peer described by a
 * FailoverServiceConfiguration, then polls until the sync reports completion. begin stores the
 * listener and configuration and starts the background task. run issues syncServerState and then
 * blocks in waitForSync. A sync that finishes with an error message becomes an Exception, which
 * reaches taskError and the error dialog. Closing that dialog and cancelling both report
 * onCancelled, while a clean finish reports onCompleted.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.FailoverSyncState;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.Timeout;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class FailoverSyncTask extends BackgroundTask implements DetailedErrorDialog.Listener {
   private final ErrorReporter errorHandler;
   private FailoverSyncListener listener;
   private FailoverServiceConfiguration config;

   public FailoverSyncTask(BackgroundTaskView view, ErrorReporter errorHandler) {
      super(view);
      Assert.notNull(errorHandler);
      this.errorHandler = errorHandler;
   }

   public void onClose(DetailedErrorDialog dialog) {
      dialog.hide();
      listener.onCancelled(this);
   }

   /**
    * Listener and config are null-checked and stored before start, because run reads the config
    * fields.
    */
   public void begin(FailoverSyncListener listener, FailoverServiceConfiguration config) {
      Assert.notNull(listener);
      this.listener = listener;
      Assert.notNull(config);
      this.config = config;
      start();
   }

   protected void run() throws Exception {
      Manager link = (Manager)Registry.get(key);

      // Passes the manager configuration's host, port, connection timeout, username and password,
      // followed by the IP substitutor and the force-start flag, in that order.
      link.syncServerState(config.getManagerConfiguration().getHost(), config.getManagerConfiguration().getPort(), config.getManagerConfiguration().getConnectionTimeout(), config.getManagerConfiguration().getUsername(), config.getManagerConfiguration().getPassword(), config.getIpSubstitutor(), config.isForceStart());
      // Returning from syncServerState does not mean the sync is finished; waitForSync holds this
      // background thread until the service reports completion.
      waitForSync(link);
   }

   protected void taskCompleted() {
      listener.onCompleted(this);
   }

   protected void taskCancelled() {
      listener.onCancelled(this);
   }

   /**
    * A sync error thrown from run lands here and is shown with this task as the listener, so
    * closing the dialog reaches onClose.
    */
   protected void taskError(Exception error) {
      errorHandler.report(error);
      errorHandler.show(this);
   }
   /**
    * Each pass calls Timeout.waitUntilExceeded(3000L) before getSyncState, so the state is never
    * read immediately after syncServerState returns.
    */
   private void waitForSync(Manager service) throws Exception {
      FailoverSyncState syncState;

      // Keep polling until the sync state is completed; there is no overall timeout.
      do {
         Timeout.waitUntilExceeded(3000L);
         syncState = service.getSyncState();
      } while (!syncState.isCompleted());

      // Checked only after the state reports completion, so an error is raised once the sync has
      // ended, never partway through.
      checkSyncError(syncState);
   }

   /**
    * A non-null error from the state becomes the message of a plain Exception; a null error means
    * success, and nothing is thrown.
    */
   private void checkSyncError(FailoverSyncState syncState) throws Exception {
      if (syncState.getError() != null) {
         throw new Exception(syncState.getError());
      }
   }

   /**
    * Element 0 is XORed with 0x73 only when the array has fewer than two chars.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x73;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // Masks cycle 102, 77, 122, 61, 115 by i % 5; for example, index 8 gives 8 % 5 = 3 and mask
      // 61.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 102;
               break;
            case 1:
               mask = 77;
               break;
            case 2:
               mask = 122;
               break;
            case 3:
               mask = 61;
               break;
            default:
               mask = 115;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      return (new String(arr)).intern();
   }

   /**
    * Built during static initialization, before any instance can call run.
    */
   private static final String key = decode(toChars(""));
}
