/*
 * Runs a named trigger for a domain as a BackgroundTask, through the Manager registered in the
 * Registry, and reports the outcome to a callback. launch stores the callback, trigger name and
 * domain name before calling start, so run and the completion hooks see this launch's values.
 * Completion and cancellation both call onFinished, and an error calls onError with the exception.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class TriggerRunTask extends BackgroundTask implements TriggerRunListener {
  private final EventContext context;
  
  private TriggerRunCallback callback;
  
  private String triggerName;
  
  private String domainName;
  
  /**
   * Registry key under which run looks up the Manager.
   */
  private static final String managerServiceKey = decodeString(stringToChars(""));
  
  public TriggerRunTask(BackgroundTaskView view, EventContext context) {
    super(view);
    Assert.notNull(context);
    this.context = context;
  }
  
  /**
   * All three arguments are asserted non-null. Each is stored before start, which makes launch the
   * required entry point rather than calling start directly.
   */
  public void launch(TriggerRunCallback callback, String triggerName, String domainName) {
    Assert.notNull(callback);
    this.callback = callback;
    Assert.notNull(triggerName);
    this.triggerName = triggerName;
    Assert.notNull(domainName);
    this.domainName = domainName;
    start();
  }
  
  protected void run() throws Exception {
    ((Manager)Registry.get(managerServiceKey)).runTrigger(this.triggerName, this.domainName);
  }
  
  protected void taskCompleted() {
    this.callback.onFinished(this);
  }
  
  protected void taskCancelled() {
    // Cancellation is reported exactly like completion, so the callback receives onFinished in
    // both cases.
    this.callback.onFinished(this);
  }
  
  protected void taskError(Exception e) {
    // The exception received here is handed to the callback together with this task.
    this.callback.onError(this, e);
  }


private static char[] stringToChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=76;return chars;}
// Undoes the XOR masking applied to string literals.
private static String decodeString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?19:(i%5==1?87:(i%5==2?62:(i%5==3?65:76))));}
  return new String(s).intern();}
}
