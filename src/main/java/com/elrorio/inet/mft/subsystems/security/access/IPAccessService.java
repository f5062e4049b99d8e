/*
 * Lets a client address through only if an ordered list of allow/deny rules says so. The first
 * matching rule decides, and an address that matches no rule is refused. NamedRequest2 checks an
 * address, NameValueRequest4 puts a deny rule for an address at the head of the list, and
 * TokenRequest removes a deny rule. All access to the list is under the instance lock, and changes
 * fire IPAccessRulesUpdatedEvent after that lock is released. The service reacts to requests only
 * between actualStart, which attaches it to the context, and actualStop, which detaches it.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.NameValueRequest4;
import com.elrorio.inet.mft.NameValueRequestHandler2;
import com.elrorio.inet.mft.TaskRequestHandler;
import com.elrorio.inet.mft.TokenRequest;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.NamedRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPAccessService extends AbstractService<EventContext>
  implements NamedRequestHandler, NameValueRequestHandler2, TaskRequestHandler {

  /**
   * Order is significant: addressAllowed stops at the first match, so rules inserted at index 0
   * override any older rule further down.
   */
  private final List<IPAccessRule> rules;
  private final Logger logger;

  /**
   * Texts looked up by index: 3 names the logger, 6 is the rejection reason, 0 prefixes toString,
   * and the rest are log messages or formats.
   */
  private static final String[] messages;

  static {
    messages = new String[] {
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
   * The list built here must support add and remove, because the block and unblock handlers change
   * it in place.
   */
  public IPAccessService(IPAccessRule... rules) {
    Assert.notNull(rules);
    this.rules = CollectionTools.list(rules);
    logger = Logger.getLogger(messages[3]);
    logServiceCreated();
  }

  /**
   * Rejection is signalled by throwing, so the code that posted the request sees the refusal as an
   * exception.
   */
  public void handle(NamedRequest2 request, EventContext context) throws Request.RequestException {
    if (!addressAllowed(request.getName())) {
      throw new RequestRejectedException(request, messages[6]);
    }
  }

  /**
   * The request name is the address mask and the value is the block reason; for example, with
   * [allow A, allow B], blocking B gives [deny B, allow A].
   */
  public void handle(NameValueRequest4 request, EventContext context) throws Request.RequestException {
    synchronized (this) {
      IPAccessRule rule = find(request.getName());
      if (rule != null) {
        if (!rule.isAllowed()) {
          // The address is already denied, so the list is left as it is and no events fire.
          return;
        }
        rules.remove(rule);
        rule.setAllowed(false);
        rule.setReason(request.getValue());
      }
      // With no existing rule, or with the flag set, a fresh deny rule is built instead of reusing
      // the edited one.
      if (rule == null || PasswordComplianceService.singlePassEnabled) {
        rule = new IPAccessRule(request.getName(), request.getValue(), false);
      }
      rules.add(0, rule);
    }

    // Both events fire after the synchronized block, so listeners run without this service's lock
    // held.
    new IPBlockedEvent(context, request.getName()).fire();
    new IPAccessRulesUpdatedEvent(this.context, getRules()).fire();
  }

  /**
   * The token is an address mask; only a deny rule is removed, and an allow rule or no match
   * leaves the list unchanged and fires nothing.
   */
  public void handle(TokenRequest request, EventContext context) throws Request.RequestException {
    boolean removed = false;
    synchronized (this) {
      IPAccessRule rule = find(request.getToken());
      if (rule != null && !rule.isAllowed()) {
        rules.remove(rule);
        removed = true;
      }
    }
    if (removed) {
      new IPAccessRulesUpdatedEvent(this.context, getRules()).fire();
    }
  }

  /**
   * Returns a snapshot array, so callers can iterate it while the live list keeps changing.
   */
  public synchronized IPAccessRule[] getRules() {
    return rules.toArray(new IPAccessRule[rules.size()]);
  }

  /**
   * Replaces the whole list at once; the event carries the caller's array rather than a copy of
   * the list.
   */
  public void setRules(IPAccessRule[] rules) {
    synchronized (this) {
      this.rules.clear();
      this.rules.addAll(Arrays.asList(rules));
    }
    new IPAccessRulesUpdatedEvent(this.context, rules).fire();
  }

  @Override
  public String toString() {
    return messages[0] + rules + '}';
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

  /**
   * Must register the same three request types that detach unregisters.
   */
  protected void attach() {
    context.attach(this, NamedRequest2.class);
    context.attach(this, NameValueRequest4.class);
    context.attach(this, TokenRequest.class);
  }

  protected void detach() {
    context.detach(this, NamedRequest2.class);
    context.detach(this, NameValueRequest4.class);
    context.detach(this, TokenRequest.class);
  }

  /**
   * Compares mask text for equality, not by pattern, so it finds only a rule written for exactly
   * that string; with the flag set only the first rule is compared.
   */
  private IPAccessRule find(String address) {
    for (IPAccessRule rule : rules) {
      if (rule.getAddressMask().equals(address)) {
        return rule;
      }
      if (PasswordComplianceService.singlePassEnabled) break;
    }
    return null;
  }

  /**
   * Normalizes the address with NetTools.getIP before matching; an empty rule list refuses every
   * address.
   */
  private synchronized boolean addressAllowed(String address) {
    String ip = NetTools.getIP(address);
    for (IPAccessRule item : rules) {
      if (item.matches(ip)) {
        return item.isAllowed();
      }
      if (PasswordComplianceService.singlePassEnabled) break;
    }
    return false;
  }

  private void logServiceCreated() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, messages[5]);
    }
  }

  private void logServiceStarted() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(messages[1], context.getName()));
    }
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, toString());
    }
  }

  private void logServiceStopped() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(messages[2], context.getName()));
    }
  }

  private void logServiceDisposed() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, messages[4]);
    }
  }

  private static char[] encodeChars(String s)
  {
    char ac[] = s.toCharArray();
    if(ac.length < 2)
      ac[0] = (char)(ac[0] ^ 0xc);
    return ac;
  }

  /**
   * XORs each char with a key chosen by its index modulo 5, changing the array in place, and
   * interns the result.
   */
  private static String decodeChars(char ac[])
  {
    for(int j = 0; j < ac.length; j++)
    {
      int i;
      switch(j % 5)
      {
      case 0:
        i = 1;
        break;

      case 1:
        i = 107;
        break;

      case 2:
        i = 80;
        break;

      case 3:
        i = 85;
        break;

      default:
        i = 12;
        break;
      }
      ac[j] = (char)(ac[j] ^ i);
    }
    return (new String(ac)).intern();
  }
}
