/*
 * Reads, builds, compares and writes the protocol identification line exchanged at the start of a
 * session. readFrom gathers any lines before the line starting with protocolPrefix as a banner,
 * then parses that line into version, software version and comments. toString rebuilds the line
 * once and caches it, and writeTo sends the banner, if present, followed by the line. isCompatible
 * and compareTo both look only at the version field.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolVersion implements Comparable {

  private static final String empty = "";
  private static final String protocolPrefix = decodeString(decodeChars(""));
  private static final String space = " ";
  private static final String lineTerminator = decodeString(decodeChars(""));
  /**
   * Used by the three-argument constructor. Together with compatibleVersion it forms the one pair
   * of different versions that isCompatible accepts.
   */
  private static final String defaultVersion = decodeString(decodeChars(""));
  private static final String compatibleVersion = decodeString(decodeChars(""));

  private final String banner;
  private final String version;
  private final String softVersion;
  private final String comments;

  /**
   * Set to the original input by the parsing constructor, or built by the first toString call. The
   * fields it depends on are final, so it cannot go stale.
   */
  private String cachedString = null;

  private static final String[] messages = new String[]{
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };

  public static ProtocolVersion readFrom(InputStream in) throws IOException {
    Assert.notNull(in);

    StringBuffer banner = new StringBuffer();
    String line;
    // Lines before the version line are appended to the banner, each followed by lineTerminator.
    // The version line itself is not added to the banner.
    while ((line = ReadUtil.readLine(in)) != null) {
      if (line.startsWith(protocolPrefix)) {
        break;
      }
      banner.append(line).append(lineTerminator);
    }

    // A null line means the stream ended before any line began with the prefix.
    if (line == null) {
      throw new IOException(messages[0]);
    }

    return new ProtocolVersion(banner.toString(), line);
  }

  public ProtocolVersion(String banner, String version, String softVersion, String comments) {
    Assert.notNull(banner);
    Assert.notNull(version);
    Assert.notNull(softVersion);
    Assert.notNull(comments);

    this.banner = banner;
    this.version = version;
    this.softVersion = softVersion;
    this.comments = comments;
  }

  public ProtocolVersion(String banner, String softVersion, String comments) {
    this(banner, defaultVersion, softVersion, comments);
  }

  /**
   * Both arguments must be non-null and versionString must start with the prefix. The positions
   * found below are asserted to be greater than 0 before any substring is taken.
   */
  public ProtocolVersion(String banner, String versionString) {
    Assert.notNull(banner);
    Assert.notNull(versionString);
    Assert.isTrue(versionString.startsWith(protocolPrefix), messages[2]);

    this.banner = banner;

    int vsfi = versionString.indexOf(empty);
    Assert.greater(vsfi, 0L, messages[1]);

    int ssfi = versionString.indexOf(empty, vsfi + 1);
    Assert.greater(ssfi, 0L, messages[3]);

    // The first space after the software version marks where comments start. A value of -1 means
    // the line has no comments, so softVersion runs to the end.
    int csfi = versionString.indexOf(space, ssfi + 1);

    this.version = versionString.substring(vsfi + 1, ssfi);
    this.softVersion = versionString.substring(ssfi + 1, (csfi > -1) ? csfi : versionString.length());
    this.comments = (csfi > -1) ? versionString.substring(csfi + 1) : "";
    // Caching the input keeps toString returning the exact received line.
    this.cachedString = versionString;
  }

  public String getBanner() {
    return banner;
  }

  public String getVersion() {
    return version;
  }

  public String getSoftVersion() {
    return softVersion;
  }

  public String getComments() {
    return comments;
  }

  public String toString() {
    if (cachedString == null) {
      StringBuffer buf = new StringBuffer();
      buf.append(protocolPrefix);
      buf.append(version);
      buf.append(empty);
      buf.append(softVersion);
      if (comments.length() > 0) {
        buf.append(space).append(comments);
      }
      cachedString = buf.toString();
    }
    return cachedString;
  }

  /**
   * Returns true for equal versions, and for defaultVersion against compatibleVersion in either
   * direction. For example, this at defaultVersion with the other at compatibleVersion is true,
   * while any other unequal pair is false.
   */
  public boolean isCompatible(ProtocolVersion version) {
    if (this.version.equals(version.version)) {
      return true;
    } else if (this.version.equals(defaultVersion)) {
      if (version.version.equals(compatibleVersion)) {
        return true;
      }
    } else if (this.version.equals(compatibleVersion)) {
      return version.version.equals(defaultVersion);
    }
    return false;
  }

  /**
   * Based on version alone, so instances that differ only in banner, software version or comments
   * hash the same.
   */
  public int hashCode() {
    return version.hashCode();
  }

  /**
   * Parses both versions as Double, so a non-numeric version throws NumberFormatException. A
   * non-ProtocolVersion argument throws ClassCastException.
   */
  public int compareTo(Object o) {
    ProtocolVersion pv = (ProtocolVersion) o;
    Double d1 = Double.valueOf(version);
    Double d2 = Double.valueOf(pv.version);
    return d1.compareTo(d2);
  }

  /**
   * The banner is written only when it is non-empty. The flush pushes the identification line out
   * before the caller waits for the peer's reply.
   */
  public void writeTo(OutputStream out) throws IOException {
    Assert.notNull(out);
    if (banner.length() > 0) {
      out.write((banner + lineTerminator).getBytes(messages[5]));
    }
    out.write((toString() + lineTerminator).getBytes(messages[4]));
    out.flush();
  }

  private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 76;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i += 1) {
      chars[i] ^=
        (i % 5 == 0) ? 114 :
          (i % 5 == 1) ? 125 :
            (i % 5 == 2) ? 47 :
              (i % 5 == 3) ? 79 :
                76;
    }
    return new String(chars).intern();
  }
}
