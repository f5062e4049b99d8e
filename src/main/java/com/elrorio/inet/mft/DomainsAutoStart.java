/*
 * Keeps an auto-start flag for each domain name, with set and remove returning this so calls can
 * be chained. A name that is absent from the map counts as not auto-started. The map can be read
 * as a key view, as a new list of name and flag pairs, or swapped whole through setDomains.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DomainsAutoStart {
  
  private Map<String,Boolean> domains = CollectionTools.newMap();
  
  /**
   * Replaces any earlier flag for the same name, so a name appears at most once.
   */
  public DomainsAutoStart set(String domainName, boolean autoStart) {
    domains.put(domainName,autoStart);
    return this;
  }
  
  public DomainsAutoStart remove(String domainName) {
    domains.remove(domainName);
    return this;
  }
  
  /**
   * Returns the map's live key view, so removing a name from it also removes that entry.
   */
  public Collection<String> getDomainNames() {
    return domains.keySet();
  }
  
  public boolean isAutoStart(String domainName) {
    // The containsKey check keeps an absent name from reaching the unboxing of get, so unknown
    // domains give false.
    return domains.containsKey(domainName) && domains.get(domainName);
  }
  
  /**
   * Builds a new list in the map's iteration order; later changes to the map do not reach a list
   * already returned.
   */
  public List<Pair<String,Boolean>> asList() {
    List result = CollectionTools.newList();
    for (Map.Entry e : domains.entrySet()) {
      result.add(Pair.pair(e.getKey(), e.getValue()));
    }
    return result;
  }
  
  /**
   * Returns the live map, so set and remove calls are visible through it.
   */
  public Map<String,Boolean> getDomains() {
    return domains;
  }
  
  /**
   * Keeps the given map by reference, and later set and remove calls write into the caller's map.
   */
  public void setDomains(Map<String,Boolean> domains) {
    this.domains = domains;
  }
  
  @Override
  public String toString() {
    // The prefix constant comes before the map's own string form, and the text ends with a brace.
    return classPrefix + domains + '}';
  }
  
  private static char[] toXorChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x3E;
    }
    return chars;
  }

  // Reverses the XOR encoding of a string constant, using a key that repeats every five characters.
  private static String decodeChars(char[] chars) {

    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 1:
          key = 'v';
          break;
        case 2:
          key = '6';
          break;
        case 3:
          key = 'p';
          break;
        case 4:
          key = '>';
          break;
        default:
          key = '`';
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

  private static final String classPrefix = decodeChars(toXorChars(""));
}
