package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;

import java.util.Properties;

public class EmailServiceDescriptor {
  private EmailServiceConfiguration configuration;
  private Properties properties;
  
  public EmailServiceDescriptor(EmailServiceConfiguration configuration, Properties properties) {
    Assert.notNull(configuration);
    this.configuration = configuration;
    Assert.notNull(properties);
    this.properties = properties;
  }

  public EmailServiceDescriptor() {
  }

  public EmailServiceConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(EmailServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }
  
  public Properties getProperties() {
    return properties;
  }

  public void setProperties(Properties properties) {
    Assert.notNull(properties);
    this.properties = properties;
  }
  
  @Override
  public String toString() {
    return strings[1] + configuration + strings[0] + properties + '}';
  }

  private static char[] toXorChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x5F;
    }
    return chars;
  }

  // Reverses the XOR encoding of a string constant, using a key that repeats every five characters.
  private static String decodeChars(char[] chars) {

    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 1:
          key = '4';
          break;
        case 2:
          key = '\u0016';
          break;
        case 3:
          key = 'L';
          break;
        case 4:
          key = '_';
          break;
        default:
          key = '\u0007';
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

  private static final String[] strings = { decodeChars(toXorChars("")), decodeChars(toXorChars("")) };
}
