/*
 * Wraps an array of drop zone descriptors as a ServiceDescriptor. The array must not be null, and
 * an empty array is the default. The array is stored and returned by reference, so changes to its
 * elements by the caller show up here.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class DropZoneServiceDescriptor implements ServiceDescriptor {
  /**
   * The array is never copied, so a caller who still holds it shares it with this object.
   */
  private DropZoneDescriptor[] descriptors;
  
  public DropZoneServiceDescriptor(DropZoneDescriptor[] descriptors) {
    // An empty array is allowed, while null is rejected both here and in setDescriptors.
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
  }
  
  public DropZoneServiceDescriptor() {
    // A zero-length array rather than null, so getDescriptors never gives null after default
    // construction.
    this(new DropZoneDescriptor[0]);
  }
  
  public DropZoneDescriptor[] getDescriptors() {
    return descriptors;
  }
  
  public void setDescriptors(DropZoneDescriptor[] descriptors) {
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
  }
  
  @Override
  public String toString() {
    // Wraps the array's text, produced by ArrayTools, between the prefix constant and a closing
    // brace.
    return classPrefix + ArrayTools.toString(descriptors) + '}';
  }
  
  /**
   * XORs the first character with a fixed value only when the value has fewer than two characters.
   */
  private static char[] toXorChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x7D;
    }
    return chars;
  }

  // Reverses the XOR encoding of a string constant, using a key that repeats every five characters.
  private static String decodeChars(char[] chars) {

    // The key repeats every five characters, chosen by index modulo 5.
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 1:
          key = '\r';
          break;
        case 2:
          key = 'z';
          break;
        case 3:
          key = '\u001d';
          break;
        case 4:
          key = '}';
          break;
        default:
          key = '(';
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

  private static final String classPrefix = decodeChars(toXorChars(""));
}
