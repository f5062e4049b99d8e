/*
 * Keeps a map from host address to the set of key fingerprints accepted for that host, with
 * methods to add, remove, list and test entries. removeKey drops a host whose set becomes empty,
 * so hosts removed that way do not linger with no keys. isKnownKey is the lookup the fingerprint
 * verifier relies on.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SshHostKeys
  implements Serializable
{ 

  private Map<InetAddress, Set<String>> keysByHost;

  /**
   * Uses the given map directly, so changes made through this object also change the caller's map.
   */
  public SshHostKeys(Map<InetAddress, Set<String>> keysByHost)
  {
    Assert.notNull(keysByHost);
    this.keysByHost = keysByHost;
  }

  public SshHostKeys()
  {
    this(new HashMap()); 
  }

  public SshHostKeys(SshHostKeys other)
  {
    // Copies only the outer map; the per-host sets are shared with other, so adding or removing a
    // fingerprint for a host already present changes both objects.
    this(new HashMap(other.keysByHost));
  }

  public void addKey(InetAddress host, String fingerprint)
  {
    Set keys = (Set)keysByHost.get(host);
    if (keys == null)
    {
      keys = new HashSet();
      keysByHost.put(host, keys);
    }
    // Adding the same fingerprint twice has no effect because each host's keys form a set.
    keys.add(fingerprint);
  }

  public void removeKey(InetAddress host, String fingerprint)
  {
    Set keys = (Set)keysByHost.get(host);
    if (keys != null)
    {  
      keys.remove(fingerprint);
      if (keys.isEmpty())
        keysByHost.remove(host);
    }
  }

  public void clear()
  {
    keysByHost.clear();
  }

  public Iterator getHosts()
  {
    // Iterates the map's live key set rather than a snapshot.
    return keysByHost.keySet().iterator();
  }

  public Iterator<String> getKeys(InetAddress host)
  {
    // An unknown host yields an empty iterator instead of null, so callers can loop without a
    // check.
    Set keys = (Set)keysByHost.get(host);
    if (keys != null)
      return keys.iterator();
    else
      return Collections.EMPTY_SET.iterator();
  }

  public boolean isKnownKey(InetAddress host, String fingerprint)
  {
    // An unknown host is never known, whatever the fingerprint.
    Set keys = (Set)keysByHost.get(host);
    if (keys != null)
      return keys.contains(fingerprint);
    else
      return false;
  }

  public String toString()
  {
    return new StringBuffer().append(toStringPrefix).append(keysByHost).append('}').toString();
  }


  // toStringPrefix

  private static final String toStringPrefix = decodeString(decodeChars(""));
  
  private static char[] decodeChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= '\035';
    return chars;
  }
  
  private static String decodeString(char[] chars)
  {
    int i = 0;
    for (int length = chars.length; i < length; ++i)
    {
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          c ^= 'G';
          break;
 
        case 1:
          c ^= '0';
          break;
 
        case 2:
          c ^= ';';
          break;
 
        case 3:
          c ^= 'Q';
          break;
 
        default:
          c ^= '\035';
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
