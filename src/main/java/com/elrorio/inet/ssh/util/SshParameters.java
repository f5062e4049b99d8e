/*
 * Collects what is needed to open an SSH session: connection settings, user credentials, an
 * optional private-key file with its passphrase, and a host-key verifier. Most getters and setters
 * pass straight through to the ConnectionParameters or User object, which hold the real state.
 * Whenever a key file is set through a constructor or setPrivateKey(File, String), loadPrivateKey
 * parses it at once into the user's key pair and turns any failure into IllegalArgumentException.
 * The shorter constructors fill in port 22, a timeout of 30 * 1000 and a NullHostKeyVerifier.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

public class SshParameters
  implements Serializable
{

  private static final int DEFAULT_PORT = 22;
  /**
   * 30 * 1000 = 30000, handed to ConnectionParameters as its timeout argument by the string-based
   * constructors.
   */
  private static final int DEFAULT_TIMEOUT = 30 * 1000;

  private ConnectionParameters connectionParameters;
  private User user;
  /**
   * Kept with passphrase so the key can be parsed again, as the copy constructor does.
   */
  private File privateKey;
  private String passphrase;
  private HostKeyVerifier hostKeyVerifier;

  public SshParameters(
    ConnectionParameters connectionParameters, User user, File privateKey, String passphrase, HostKeyVerifier hostKeyVerifier)
  {
    Assert.notNull(connectionParameters);
    this.connectionParameters = connectionParameters;

    Assert.notNull(user);
    this.user = user;

    this.privateKey = privateKey;
    this.passphrase = passphrase;
    
    Assert.notNull(hostKeyVerifier);
    this.hostKeyVerifier = hostKeyVerifier;

    // Must come after user is assigned, because the parsed key pair is stored on the user.
    loadPrivateKey();
  }  

  public SshParameters(String sshHostname, int sshPort, String sshUsername, String sshPassword, File privateKey, String passphrase)
  {
    // Every constructor that takes plain strings ends here, so those always get a new
    // NullHostKeyVerifier; only the full constructor or setHostKeyVerifier installs a different
    // one.
    this(new ConnectionParameters(sshHostname, sshPort, DEFAULT_TIMEOUT), new User(sshUsername, sshPassword),
      privateKey, passphrase, new NullHostKeyVerifier());
  }  

  public SshParameters(String sshHostname, int sshPort, String sshUsername, String sshPassword, File privateKey)
  {
    // The value given as sshPassword becomes the key passphrase, and the login password is set to
    // the empty string.
    this(sshHostname, sshPort, sshUsername, "", privateKey, sshPassword);
  }

  public SshParameters(String sshHostname, String sshUsername, String sshPassword, File privateKey)
  {
    this(sshHostname, DEFAULT_PORT, sshUsername, sshPassword, privateKey);
  }

  public SshParameters(String sshHostname, int sshPort, String sshUsername, File privateKey)
  {
    // Passes the empty string as sshPassword, which the previous constructor then uses as the
    // passphrase, so the key is read with an empty passphrase.
    this(sshHostname, sshPort, sshUsername, "", privateKey);
  }

  public SshParameters(String sshHostname, String sshUsername, File privateKey)
  {
    this(sshHostname, DEFAULT_PORT, sshUsername, privateKey);
  }

  public SshParameters(String sshHostname, int sshPort, String sshUsername, String sshPassword)
  {
    // No key file is given, so loadPrivateKey does nothing here; the passphrase is the empty
    // string.
    this(sshHostname, sshPort, sshUsername, sshPassword, null, "");
  }

  public SshParameters(String sshHostname, String sshUsername, String sshPassword)
  {
    this(sshHostname, DEFAULT_PORT, sshUsername, sshPassword);
  }

  public SshParameters(SshParameters sshParameters)
  {
    // Connection settings and user are copied, while the key file, passphrase and verifier are
    // shared; the chained constructor then parses the key file again into the copied user.
    this(
      new ConnectionParameters(sshParameters.connectionParameters),
      new User(sshParameters.user),
      sshParameters.privateKey,
      sshParameters.passphrase,
      sshParameters.hostKeyVerifier);
  }

  public ConnectionParameters getConnectionParameters()
  {
    return connectionParameters;
  }

  public void setConnectionParameters(ConnectionParameters connectionParameters)
  {
    Assert.notNull(connectionParameters);
    this.connectionParameters = connectionParameters;
  }

  public int getSocketTrafficClass()
  {
    return connectionParameters.getTrafficClass();
  }

  public void setSocketTrafficClass(int tc)
  {
    connectionParameters.setTrafficClass(tc);
  }

  public boolean getTcpNoDelay()
  {
    return connectionParameters.getTcpNoDelay();
  }

  public void setTcpNoDelay(boolean tcpNoDelay)
  {
    connectionParameters.setTcpNoDelay(tcpNoDelay);
  }

  public String getSshHostname()
  {
    return connectionParameters.getHost();
  }

  public void setSshHostname(String sshHostname)
  {
    connectionParameters.setHost(sshHostname);
  }

  public int getSshPort()
  {
    return connectionParameters.getPort();
  }

  public void setSshPort(int sshPort)
  {
    connectionParameters.setPort(sshPort);
  }

  public long getConnectionTimeout()
  {
    return connectionParameters.getConnectionTimeout();
  }

  public void setConnectionTimeout(long connectionTimeout)
  {
    // Keeps the value within int range, 0 to 2147483647 inclusive; anything outside fails the
    // assertion before ConnectionParameters is touched.
    Assert.inRangeInclusive(connectionTimeout, 0L, (long) Integer.MAX_VALUE, strings[0]);
    connectionParameters.setConnectionTimeout(connectionTimeout);
  }

  public long getReadingTimeout()
  {
    return connectionParameters.getSoTimeout();
  }

  public void setReadingTimeout(long readingTimeout)
  {
    // Uses the same range check as the connection timeout.
    Assert.inRangeInclusive(readingTimeout, 0L, (long) Integer.MAX_VALUE, strings[0]);
    connectionParameters.setSoTimeout(readingTimeout);
  }

  public String getProxyHost()
  { 
    return connectionParameters.getProxyHost();
  }

  public void setProxyHost(String proxyHost)
  {
    connectionParameters.setProxyHost(proxyHost);
  }

  public int getProxyPort()
  { 
    return connectionParameters.getProxyPort();
  }

  public void setProxyPort(int proxyPort)
  {
    connectionParameters.setProxyPort(proxyPort);
  }

  public String getProxyUserId()
  { 
    return connectionParameters.getProxyUserId();
  }

  public void setProxyUserId(String proxyUserId)
  {
    connectionParameters.setProxyUserId(proxyUserId);
  }

  public String getProxyPassword()
  { 
    return connectionParameters.getProxyPassword();
  }

  public void setProxyPassword(String proxyPassword)
  {
    connectionParameters.setProxyPassword(proxyPassword);
  }

  public String getProxyType()
  {
    return connectionParameters.getProxyType();
  }

  public void setProxyType(String proxyType)
  {
    connectionParameters.setProxyType(proxyType);
  }

  public User getUser()
  {
    return user;
  }

  public void setUser(User user)
  {
    Assert.notNull(user);
    // The key file is not reloaded into the new user, so getKeyPair reflects whatever the new user
    // already holds.
    this.user = user;
  }

  public String getSshUsername()
  {
    return user.getName();
  }

  public void setSshUsername(String sshUsername)
  {
    user.setName(sshUsername);
  }

  public String getSshPassword()
  {
    return user.getPassword();
  }

  public void setSshPassword(String sshPassword)
  {
    user.setPassword(sshPassword);
  }

  public File getPrivateKey()
  {
    return privateKey;
  }

  public void setPrivateKey(File privateKey)
  {
    // Uses an empty passphrase.
    setPrivateKey(privateKey, "");
  }

  public void setPrivateKey(File privateKey, String passphrase)
  {
    // Passing null clears the stored file but keeps any key pair already on the user, because
    // loadPrivateKey returns early.
    this.privateKey = privateKey;
    this.passphrase = passphrase;
    loadPrivateKey();
  }  

  /**
   * Parses key text straight into the user's key pair with an empty passphrase; the privateKey
   * field is not updated, so getPrivateKey still reports any earlier file.
   */
  public void setPrivateKey(String privateKey)
  {
    try
    {
      user.setKeyPair(privateKey, "");
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  public void setPrivateKey(String privateKey, String passphrase)
  {
    try
    {
      user.setKeyPair(privateKey, passphrase);
    }
    catch (Exception e)
    {
      // Any parse error is rethrown as IllegalArgumentException with the original as its cause.
      throw new IllegalArgumentException(e);
    }
  }  

  public KeyPair getKeyPair()
  {
    return user.getKeyPair();
  }

  public void setKeyPair(KeyPair keyPair)
  {
    user.setKeyPair(keyPair);
  }

  public HostKeyVerifier getHostKeyVerifier()
  {
    return hostKeyVerifier;
  }

  public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier)
  {
    Assert.notNull(hostKeyVerifier);
    this.hostKeyVerifier = hostKeyVerifier;
  }

  public String toString()
  {
    // The passphrase appears only as **** or null, so toString output never shows it in clear.
    return new StringBuffer()
      .append(strings[1]).append(connectionParameters)
      .append(strings[2]).append(user)
      .append(strings[4]).append(privateKey)
      .append(strings[3]).append(passphrase == null ? null : "****").append('\'')
      .append(strings[5]).append(hostKeyVerifier)
      .append('}').toString();
  }


  // helpers
  
  private void loadPrivateKey()
  {
    // Without a key file nothing is parsed and the user's current key pair stays as it is.
    if (privateKey == null)
      return;
      
    try
    {
      user.setKeyPair(privateKey, passphrase);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e);
    }
  }
  
  // strings

  private static final String[] strings;

  static
  {
    strings = new String[] {

      decodeString(decodeChars("")),

      decodeString(decodeChars("")),

      decodeString(decodeChars("")),

      decodeString(decodeChars("")),

      decodeString(decodeChars("")),

      decodeString(decodeChars("")),
    };
  }

  private static char[] decodeChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 'u';
    return chars;
  }

  /**
   * XORs each char in place with one of five constants picked by its index modulo 5, then interns
   * the result.
   */
  private static String decodeString(char[] chars)
  {
    int i = 0;
    for (int length = chars.length; i < length; ++i)
    {
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          c ^= 'D';
          break;

        case 1:
          c ^= 'S';
          break;

        case 2:
          c ^= '2';
          break;

        case 3:
          c ^= '\001';
          break;

        default:
          c ^= 'u';
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
