/*
 * Runs as a task that asks the server for a named service over a TransportClient. onStart
 * registers message numbers 5 and 6 with the session, and execute sends a service request and
 * reads one reply. Only a service-accept reply counts as success. A failure is stored through
 * onError rather than thrown to callers, who check isSuccessful and getError.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class ServiceRequest extends AbstractTask {

  /**
   * Both must be set through the setters before the task runs; isValid reports whether they are.
   */
  private String serviceName;
  private TransportClient session;
  private Throwable error;

  private static final String failureMessage = decodeString(decodeChars(""));

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    Assert.isValidString(serviceName);
    this.serviceName = serviceName;
  }

  public TransportClient getSession() {
    return session;
  }

  public void setSession(TransportClient session) {
    Assert.notNull(session);
    this.session = session;
  }

  public boolean isValid() {
    return serviceName != null && session != null;
  }

  /**
   * Reports true until onError records a failure, including before the task has run.
   */
  public boolean isSuccessful() {
    return error == null;
  }

  public Throwable getError() {
    return error;
  }

  /**
   * Registration happens before execute, so the session can map the reply's message number to
   * SshMsgServiceAccept.
   */
  protected void onStart() {
    super.onStart();
    // SSH_MSG_SERVICE_REQUEST and SSH_MSG_SERVICE_ACCEPT message numbers
    session.registerMessage(5, SshMsgServiceRequest.class);
    session.registerMessage(6, SshMsgServiceAccept.class);
  }

  protected void execute() throws Exception {
    SshMsgServiceRequest requestMessage = new SshMsgServiceRequest(serviceName);
    session.sendMessage(requestMessage);
    Message responseMessage = session.receiveMessage();
    // Any other reply, including a different registered type, ends the task with an IOException,
    // which onError then records.
    if (!(responseMessage instanceof SshMsgServiceAccept)) {
      throw new IOException(failureMessage);
    }
  }

  protected void onError(Throwable t) {
    error = t;
  }

  private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 66;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i += 1) {
      chars[i] ^=
        (i % 5 == 0) ? 78 :
          (i % 5 == 1) ? 119 :
            (i % 5 == 2) ? 87 :
              (i % 5 == 3) ? 22 :
                66;
    }
    return new String(chars).intern();
  }
}
