/*
 * Counts failed logins per client IP and blocks an IP once its AuthorizationLimit is exceeded. It
 * blocks by posting a NameValueRequest4, the same request IPAccessService handles by adding a deny
 * rule. On each CurrentTimeEvent it first sweeps the counters, blocking exceeded IPs and dropping
 * timed-out ones. It then posts a TokenRequest for each blocked IP whose restoring time has
 * passed, which lifts the block. Counters and the blocked set change only under the instance lock.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.TokenRequest;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.NameValueRequest4;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPAuthorizationService extends AbstractService<EventContext> implements UserLoginEvent.Handler, CurrentTimeEvent.Handler {

  /**
   * maxAttempts and maxTimeout are passed to every new AuthorizationLimit; restoringTimeout is in
   * milliseconds, and 0 turns automatic unblocking off.
   */
  private final int maxAttempts;
  private final long maxTimeout;
  private final long restoringTimeout;

  /**
   * Failure counters keyed by the IP as normalized by NetTools.getIP.
   */
  private final Map<String, AuthorizationLimit> attemptsMap;
  /**
   * Blocked IPs awaiting release; equality is by IP, so re-adding an IP keeps its earlier release
   * time.
   */
  private final Set<DisabledIp> disabledIps;
  private final Logger logger;

  /**
   * Sent as the value of the block request, so it becomes the reason stored on the deny rule.
   */
  private static final String IP_BLOCK_REASON;
  private static final String[] messages;

  static {
    IP_BLOCK_REASON = decodeChars(encodeChars(""));
    messages = new String[] {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars(""))
    };
  }

  /**
   * All three limits must be zero or more; a negative value fails here with the matching message.
   */
  public IPAuthorizationService(int maxAttempts, long maxTimeout, long restoringTimeout) {
    Assert.greaterOrEqual(maxAttempts, 0L, messages[12]);
    this.maxAttempts = maxAttempts;
    Assert.greaterOrEqual(maxTimeout, 0L, messages[11]);
    this.maxTimeout = maxTimeout;
    Assert.greaterOrEqual(restoringTimeout, 0L, messages[13]);
    this.restoringTimeout = restoringTimeout;
    attemptsMap = CollectionTools.newMap();
    disabledIps = CollectionTools.newSet();
    logger = Logger.getLogger(messages[14]);
    logServiceCreated();
  }

  /**
   * A success clears the IP's counter and returns, unless the flag is set. A failure creates a
   * counter on first use, increments it, and blocks the IP as soon as the limit reports it is
   * exceeded.
   */
  public void handle(UserLoginEvent event) {
    String ip = NetTools.getIP(event.getClientIP());
    synchronized (this) {
      if (event.isSuccess())
        attemptsMap.remove(ip);
      if (event.isSuccess() && !PasswordComplianceService.singlePassEnabled)
        return;
      AuthorizationLimit limit = attemptsMap.get(ip);
      if (limit == null) {
        limit = new AuthorizationLimit(maxAttempts, maxTimeout);
        attemptsMap.put(ip, limit);
      }
      limit.incrementAttempts();
      if (limit.isExceeded())
        blockIP(ip);
    }
  }

  /**
   * Blocking runs before releasing, and both run under the lock the login handler uses.
   */
  public void handle(CurrentTimeEvent event) {
    synchronized (this) {
      disableExceededIps();
      enableDisabledIps();
    }
  }

  @Override
  public String toString() {
    return messages[9] + maxAttempts + messages[8] + maxTimeout + messages[7] + restoringTimeout + messages[6] + attemptsMap + messages[10] + disabledIps + '}';
  }

  @Override
  protected void actualStart() throws Exception {
    logServiceStarted();
    attach();
  }

  @Override
  protected void actualStop() {
    detach();
    logServiceStopped();
  }

  @Override
  protected void actualDispose() {
    logServiceDisposed();
  }

  protected void attach() {
    context.bind(UserLoginEvent.class, this);
    context.bind(CurrentTimeEvent.class, this);
  }

  protected void detach() {
    context.unbind(UserLoginEvent.class, this);
    context.unbind(CurrentTimeEvent.class, this);
  }

  private void disableExceededIps() {
    for (Iterator iterator = attemptsMap.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      AuthorizationLimit limit = (AuthorizationLimit) entry.getValue();
      boolean exceeded = limit.isExceeded();
      if (exceeded)
        blockIP((String) entry.getKey());
      // A counter that is not exceeded and whose timeout has passed is discarded, so the IP starts
      // counting from zero on its next failure.
      if ((!exceeded || PasswordComplianceService.singlePassEnabled) && limit.isTimeoutExceeded())
        iterator.remove();
      if (PasswordComplianceService.singlePassEnabled) break;
    }
  }

  private void enableDisabledIps() {
    // Zero means no IP was ever registered for release, so there is nothing to check.
    if (restoringTimeout == 0L) return;
    for (Iterator iterator = disabledIps.iterator(); iterator.hasNext(); ) {
      DisabledIp disabledIp = (DisabledIp) iterator.next();
      if (!disabledIp.enablingAllowed())
        continue;
      // If posting fails, the entry stays in the set and is tried again on the next time event.
      try {
        disabledIp.enable(context);
        iterator.remove();
      } catch (Exception e) {
        logError(messages[0], e);
      }
      if (PasswordComplianceService.singlePassEnabled) break;
    }
  }

  /**
   * The counter is dropped first, so failures after a block start a new count.
   */
  private void blockIP(String ip) {
    attemptsMap.remove(ip);
    try {
      context.post(new NameValueRequest4(ip, IP_BLOCK_REASON));
      // Registration happens only if the post succeeded, so an IP that was never blocked is not
      // scheduled for release.
      registerDisabledIp(ip);
    } catch (Exception e) {
      logError(messages[2], e);
    }
  }

  private void registerDisabledIp(String ip) {
    if (restoringTimeout > 0L)
      disabledIps.add(new DisabledIp(ip, restoringTimeout));
  }

  private void logServiceCreated() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, messages[4]);
    }
  }

  private void logServiceStarted() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(messages[3], context.getName()));
    }
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, toString());
    }
  }

  private void logServiceStopped() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(messages[1], context.getName()));
    }
  }

  private void logServiceDisposed() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, messages[5]);
    }
  }

  private void logError(String message, Exception e) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.log(Level.WARNING, message, e);
    }
  }

  private static char[] encodeChars(String s)
  {
    char ac[] = s.toCharArray();
    if(ac.length < 2)
      ac[0] = (char)(ac[0] ^ 0x7b);
    return ac;
  }

  private static String decodeChars(char ac[])
  {
    for(int j = 0; j < ac.length; j++)
    {
      int i;
      switch(j % 5)
      {
      case 0:
        i = 123;
        break;

      case 1:
        i = 11;
        break;

      case 2:
        i = 8;
        break;

      case 3:
        i = 105;
        break;

      default:
        i = 123;
        break;
      }
      ac[j] = (char)(ac[j] ^ i);
    }
    return (new String(ac)).intern();
  }

  /**
   * A blocked IP plus its release time; for example, a timeout of 600000 registered at time T
   * becomes releasable once the clock reaches T + 600000.
   */
  private static class DisabledIp {
    private final String ip;
    private final long enablingTime;

    private static final String[] messages;

    static {
      messages = new String[] {
              decodeChars(encodeChars("")),
              decodeChars(encodeChars(""))
      };
    }

    private DisabledIp(String ip, long timeout) {
      this.ip = ip;
      this.enablingTime = System.currentTimeMillis() + timeout;
    }

    public boolean enablingAllowed() {
      return enablingTime <= System.currentTimeMillis();
    }

    /**
     * The TokenRequest carries the IP, which IPAccessService treats as an exact mask when removing
     * a deny rule.
     */
    public void enable(EventContext context) throws Exception {
      context.post(new TokenRequest(ip));
    }

    /**
     * Only the IP counts, so the release time plays no part in set membership.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      DisabledIp that = (DisabledIp) o;
      return ip.equals(that.ip);
    }

    @Override
    public int hashCode() {
      return ip.hashCode();
    }

    @Override
    public String toString() {
      return messages[1] + ip + '\'' + messages[0] + enablingTime + "";
    }

    private static char[] encodeChars(String s)
    {
      char ac[] = s.toCharArray();
      if(ac.length < 2)
        ac[0] = (char)(ac[0] ^ 0x3b);
      return ac;
    }

    private static String decodeChars(char ac[])
    {
      for(int j = 0; j < ac.length; j++)
      {
        int i;
        switch(j % 5)
        {
        case 0:
          i = 115;
          break;

        case 1:
          i = 19;
          break;

        case 2:
          i = 114;
          break;

        case 3:
          i = 7;
          break;

        default:
          i = 59;
          break;
        }
        ac[j] = (char)(ac[j] ^ i);
      }
      return (new String(ac)).intern();
    }
  }
}
