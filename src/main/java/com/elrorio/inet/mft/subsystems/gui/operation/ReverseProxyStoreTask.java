/*
 * Stores a reverse proxy, described by a ResourceDescriptor, for a domain through the Manager
 * service in the background. begin keeps the listener, domain and descriptor and starts the task,
 * and run calls storeReverseProxy. On success, the listener gets the same descriptor back through
 * onResourceLoaded. On cancellation, or once the error dialog is closed, it gets onCompleted
 * instead.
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
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.Component;

public class ReverseProxyStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {
   /**
    * A BusyDialog on parent becomes the task view, and an ErrorReporter on the same parent handles
    * errors.
    */
   public static ReverseProxyStoreTask create(Component parent) {
      BusyDialog busyView = new BusyDialog(parent);
      ErrorReporter errorHandler = new ErrorReporter(parent);
      return new ReverseProxyStoreTask(busyView, errorHandler);
   }

   private final ErrorReporter errorHandler;
   private ReverseProxyStoreListener listener;
   private String domain;
   /**
    * Held from begin through taskCompleted, which returns this same object to the listener.
    */
   private ResourceDescriptor descriptor;

   public ReverseProxyStoreTask(BackgroundTaskView view, ErrorReporter errorHandler) {
      super(view);
      Assert.notNull(errorHandler);
      this.errorHandler = errorHandler;
   }

   /**
    * Closing the error dialog hides it and ends the flow through onCompleted, with no descriptor
    * delivered.
    */
   public void onClose(DetailedErrorDialog dialog) {
      dialog.hide();
      listener.onCompleted(this);
   }

   /**
    * Null checks run before start, so run and taskCompleted always find a listener, a domain and a
    * descriptor.
    */
   public void begin(ReverseProxyStoreListener listener, String domain, ResourceDescriptor descriptor) {
      Assert.notNull(listener);
      this.listener = listener;
      Assert.notNull(domain);
      this.domain = domain;
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
      start();
   }

   /**
    * The whole descriptor is sent in one call; any exception it throws goes to taskError instead
    * of taskCompleted.
    */
   protected void run() throws Exception {
      Manager proxyService = (Manager)Registry.get(key);
      proxyService.storeReverseProxy(domain, descriptor);
   }

   /**
    * Hands back the descriptor given to begin, not a value read from the service.
    */
   protected void taskCompleted() {
      listener.onResourceLoaded(this, descriptor);
   }

   /**
    * A cancelled store reports onCompleted without a descriptor, the same as after an error.
    */
   protected void taskCancelled() {
      listener.onCompleted(this);
   }

   /**
    * Records the error and shows it with this task as the listener, so the dialog's close reaches
    * onClose.
    */
   protected void taskError(Exception error) {
      errorHandler.report(error);
      errorHandler.show(this);
   }

   /**
    * Element 0 is XORed with 0x51 only when the array has fewer than two chars.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x51;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // Masks cycle 116, 26, 62, 51, 81 by i % 5; for example, index 2 gives 2 % 5 = 2 and mask
      // 62.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 116;
               break;
            case 1:
               mask = 26;
               break;
            case 2:
               mask = 62;
               break;
            case 3:
               mask = 51;
               break;
            default:
               mask = 81;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      return (new String(arr)).intern();
   }

   /**
    * Declared last, but built during static initialization, before any instance can run.
    */
   private static final String key = decode(toChars(""));
}
