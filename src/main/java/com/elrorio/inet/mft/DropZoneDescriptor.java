/*
 * Describes one drop zone's settings: zone name, account, virtual directory, flags for creating a
 * missing directory and overwriting an existing file, and an optional branding name and owner. The
 * constructor sets each field through its setter, so the three required strings are null-checked
 * even at construction. The no-argument form uses empty strings, turns directory creation on and
 * overwrite off, and leaves branding and owner null.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class DropZoneDescriptor {
  private String zoneName;
  private String accountName;
  private String virtualZoneDirectory;
  private boolean createDirectoryIfNotExists;
  private boolean overwriteFileIfExists;
  private String urlBrandingName;
  private String owner;
  
  public DropZoneDescriptor(final String        zoneName,
                            final String        accountName,
                            final String        virtualZoneDirectory,
                            final boolean       createDirectoryIfNotExists,
                            final boolean       overwriteFileIfExists,
                            final String        urlBrandingName,
                            final String        owner) {

    // Going through the setters rather than assigning the fields applies the Assert checks on the
    // zone name, account name and directory.
    setZoneName(zoneName);
    setAccountName(accountName);
    setVirtualZoneDirectory(virtualZoneDirectory);
    setCreateDirectoryIfNotExists(createDirectoryIfNotExists);
    setOverwriteFileIfExists(overwriteFileIfExists);
    setUrlBrandingName(urlBrandingName);
    setOwner(owner);
  }

  public DropZoneDescriptor() {
    // Empty strings pass the null checks, so a default descriptor is valid but has no zone,
    // account or directory.
    this("", "", "", true, false, null, null);
  }
  
  public String getZoneName() {
    return zoneName;
  }
  
  public void setZoneName(String zoneName) {
    // The zone name, account name and virtual directory are required and cannot be null; branding
    // and owner have no such check.
    Assert.notNull(zoneName);
    this.zoneName = zoneName;
  }
  
  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    Assert.notNull(accountName);
    this.accountName = accountName;
  }
  
  public String getVirtualZoneDirectory() {
    return virtualZoneDirectory;
  }
  
  public void setVirtualZoneDirectory(String virtualZoneDirectory) {
    Assert.notNull(virtualZoneDirectory);
    this.virtualZoneDirectory = virtualZoneDirectory;
  }
  
  public boolean isCreateDirectoryIfNotExists() {
    return createDirectoryIfNotExists;
  }
  
  public void setCreateDirectoryIfNotExists(boolean createDirectoryIfNotExists) {
    this.createDirectoryIfNotExists = createDirectoryIfNotExists;
  }
  
  public boolean isOverwriteFileIfExists() {
    return overwriteFileIfExists;
  }
  
  public void setOverwriteFileIfExists(boolean overwriteFileIfExists) {
    this.overwriteFileIfExists = overwriteFileIfExists;
  }
  
  public String getUrlBrandingName() {
    return urlBrandingName;
  }
  
  /**
   * Accepts null, which is also the default from the no-argument constructor.
   */
  public void setUrlBrandingName(String urlBrandingName) {
    this.urlBrandingName = urlBrandingName;
  }
  
  public String getOwner() {
    return owner;
  }
  
  public void setOwner(String owner) {
    this.owner = owner;
  }

  /**
   * overwriteFileIfExists is not written out, so this string cannot tell two descriptors apart if
   * they differ only in that flag.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(strings[5]).append(zoneName).append('\'');
    sb.append(strings[3]).append(accountName).append('\'');
    sb.append(strings[2]).append(virtualZoneDirectory).append('\'');
    sb.append(strings[1]).append(createDirectoryIfNotExists).append('\'');
    sb.append(strings[0]).append(urlBrandingName).append('\'');
    sb.append(strings[4]).append(owner).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * XORs the first character with a fixed value only for values shorter than two characters.
   */
  private static char[] toXorChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x77;
    }
    return chars;
  }

  // Reverses the XOR encoding of a string constant, using a key that repeats every five characters.
  private static String decodeChars(char[] chars) {

    // Each character is XORed with a key picked by its position modulo 5.
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 1:
          key = '\u001a';
          break;
        case 2:
          key = 'D';
          break;
        case 3:
          key = '\t';
          break;
        case 4:
          key = 'w';
          break;
        default:
          key = 'U';
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

  /**
   * Label constants for toString, built once when the class loads.
   */
  private static final String[] strings = { decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                            decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                            decodeChars(toXorChars("")), decodeChars(toXorChars("")) };
}
