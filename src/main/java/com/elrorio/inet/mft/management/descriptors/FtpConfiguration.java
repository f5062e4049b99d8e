/*
 * Holds the settings for a transfer service as a mutable bean: welcome text, redirection address,
 * port range, SSL shutdown and client-auth flags, two timeouts, two blocking flags, cipher suites
 * and protocols, socket buffer sizes and a forced data-encryption flag. An instance can be built
 * four ways: from explicit values, by copying another instance, from a key/value map through the
 * setters, or with defaults from the no-argument constructor. The map keys, the toString labels
 * and two default protocol names are strings built at class load by XOR passes over character
 * arrays. Nothing is synchronized, so an instance shared across threads needs outside locking.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.PortRange;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.util.Map;

/**
 * The arrays and the PortRange are stored and returned by reference, so whoever holds them shares
 * them with this object.
 */
public final class FtpConfiguration implements Configuration {

   /**
    * These are assigned in the static block below, so they are not compile-time constants; other
    * classes read them at run time instead of inlining their values.
    */
   public static final String WELCOME_MSG;
   public static final String REDIRECTION_IP;
   public static final String PORT_RANGE;
   public static final String SHUTDOWN_SSL;
   public static final String NEED_CLIENT_AUTH;
   public static final String NEED_CLIENT_AUTH_DATA;
   public static final String CONNECTION_TIMEOUT;
   public static final String DATA_CONNECTION_TIMEOUT;
   public static final String BLOCK_PASV_ATTACK;
   public static final String BLOCK_BOUNCE_ATTACK;

   private String welcomeMessage;
   private String redirectionIp;
   /**
    * This stays null unless a constructor argument, a map entry or the setter supplies a value.
    */
   private PortRange portRange;
   private boolean shutdownSsl;
   private boolean shutdownDataSsl;
   private boolean commandNeedClientAuth;
   private boolean dataNeedClientAuth;
   /**
    * The two timeouts are checked to be non-negative only when they go through their setters.
    */
   private long commandConnectionTimeout;
   private long dataConnectionTimeout;
   private boolean blockPasvAttack;
   private boolean blockBounceAttack;
   private String[] cipherSuites;
   private String[] enabledProtocols;
   /**
    * The buffer sizes are boxed, so null is a possible value, kept apart from every real size.
    */
   private Integer receiveBufferSize;
   private Integer sendBufferSize;
   private boolean forceDataChannelEncryption;

   /**
    * This stores every argument as given. Only welcomeMessage is checked for null; the timeouts do
    * not get the non-negative check that their setters apply.
    */
   public FtpConfiguration(String welcomeMessage,
                           String redirectionIp,
                           PortRange portRange,
                           boolean shutdownSsl,
                           boolean shutdownDataSsl,
                           boolean commandNeedClientAuth,
                           boolean dataNeedClientAuth,
                           long commandConnectionTimeout,
                           long dataConnectionTimeout,
                           boolean blockPasvAttack,
                           boolean blockBounceAttack,
                           String[] cipherSuites,
                           String[] enabledProtocols,
                           Integer receiveBufferSize,
                           Integer sendBufferSize,
                           boolean forceDataChannelEncryption) {
      Assert.notNull(welcomeMessage);
      this.welcomeMessage = welcomeMessage;
      this.redirectionIp = redirectionIp;
      this.portRange = portRange;
      this.shutdownSsl = shutdownSsl;
      this.shutdownDataSsl = shutdownDataSsl;
      this.commandNeedClientAuth = commandNeedClientAuth;
      this.dataNeedClientAuth = dataNeedClientAuth;
      this.commandConnectionTimeout = commandConnectionTimeout;
      this.dataConnectionTimeout = dataConnectionTimeout;
      this.blockPasvAttack = blockPasvAttack;
      this.blockBounceAttack = blockBounceAttack;
      this.cipherSuites = cipherSuites;
      this.enabledProtocols = enabledProtocols;
      this.receiveBufferSize = receiveBufferSize;
      this.sendBufferSize = sendBufferSize;
      this.forceDataChannelEncryption = forceDataChannelEncryption;
   }

   /**
    * This goes through the primary constructor, so the copy is shallow: the cipher-suite array,
    * the protocol array and the PortRange object are shared with the source. The welcome-message
    * null check also runs on the copy.
    */
   public FtpConfiguration(FtpConfiguration configuration) {
      this(configuration.welcomeMessage,
           configuration.redirectionIp,
           configuration.portRange,
           configuration.shutdownSsl,
           configuration.shutdownDataSsl,
           configuration.commandNeedClientAuth,
           configuration.dataNeedClientAuth,
           configuration.commandConnectionTimeout,
           configuration.dataConnectionTimeout,
           configuration.blockPasvAttack,
           configuration.blockBounceAttack,
           configuration.cipherSuites,
           configuration.enabledProtocols,
           configuration.receiveBufferSize,
           configuration.sendBufferSize,
           configuration.forceDataChannelEncryption);
   }

   /**
    * This reads only the ten keyed settings and applies them through their setters, so the null
    * and timeout checks run. It never reads shutdownDataSsl, the cipher suites, the protocols, the
    * buffer sizes or the forced-encryption flag. An absent or null entry, or a null map, leaves
    * the field at its Java default (null, false or 0), not at the no-argument constructor's
    * defaults. A value of the wrong type throws ClassCastException at its cast.
    */
   public FtpConfiguration(Map params) {
      if (params == null) {
         return;
      }
      String welcomeMessage = (String) params.get(WELCOME_MSG);
      if (welcomeMessage != null) {
         setWelcomeMessage(welcomeMessage);
      }
      String redirectionIp = (String) params.get(REDIRECTION_IP);
      if (redirectionIp != null) {
         setRedirectionIp(redirectionIp);
      }
      PortRange portRange = (PortRange) params.get(PORT_RANGE);
      if (portRange != null) {
         setPortRange(portRange);
      }
      Boolean shutdownSsl = (Boolean) params.get(SHUTDOWN_SSL);
      if (shutdownSsl != null) {
         setShutdownSsl(shutdownSsl);
      }
      Boolean commandNeedClientAuth = (Boolean) params.get(NEED_CLIENT_AUTH);
      if (commandNeedClientAuth != null) {
         setCommandNeedClientAuth(commandNeedClientAuth);
      }
      Boolean dataNeedClientAuth = (Boolean) params.get(NEED_CLIENT_AUTH_DATA);
      if (dataNeedClientAuth != null) {
         setDataNeedClientAuth(dataNeedClientAuth);
      }
      // The cast needs a Long. An Integer such as 30 stored under this key throws here, and a
      // negative Long fails the setter's check.
      Long commandConnectionTimeout = (Long) params.get(CONNECTION_TIMEOUT);
      if (commandConnectionTimeout != null) {
         setCommandConnectionTimeout(commandConnectionTimeout);
      }
      Long dataConnectionTimeout = (Long) params.get(DATA_CONNECTION_TIMEOUT);
      if (dataConnectionTimeout != null) {
         setDataConnectionTimeout(dataConnectionTimeout);
      }
      Boolean blockPasvAttack = (Boolean) params.get(BLOCK_PASV_ATTACK);
      if (blockPasvAttack != null) {
         setBlockPasvAttack(blockPasvAttack);
      }
      Boolean blockBounceAttack = (Boolean) params.get(BLOCK_BOUNCE_ATTACK);
      if (blockBounceAttack != null) {
         setBlockBounceAttack(blockBounceAttack);
      }
   }

   /**
    * The defaults are an empty welcome text, an empty redirection address and two enabled
    * protocols taken from lookupTable entries 19 and 18. The port range, the cipher suites and the
    * buffer sizes stay null, the flags stay false and the timeouts stay 0.
    */
   public FtpConfiguration() {
      welcomeMessage = "";
      redirectionIp = "";
      enabledProtocols = new String[]{
        lookupTable[19],
        lookupTable[18]
      };
   }

   public String getWelcomeMessage() {
      return welcomeMessage;
   }

   public void setWelcomeMessage(String welcomeMessage) {
      Assert.notNull(welcomeMessage);
      this.welcomeMessage = welcomeMessage;
   }

   public String getRedirectionIp() {
      return redirectionIp;
   }

   public void setRedirectionIp(String redirectionIp) {
      Assert.notNull(redirectionIp);
      this.redirectionIp = redirectionIp;
   }

   public PortRange getPortRange() {
      return portRange;
   }

   public void setPortRange(PortRange portRange) {
      this.portRange = portRange;
   }

   public boolean getShutdownSsl() {
      return shutdownSsl;
   }

   public void setShutdownSsl(boolean shutdownSsl) {
      this.shutdownSsl = shutdownSsl;
   }

   public boolean getShutdownDataSsl() {
      return shutdownDataSsl;
   }

   public void setShutdownDataSsl(boolean shutdownDataSsl) {
      this.shutdownDataSsl = shutdownDataSsl;
   }

   public boolean getCommandNeedClientAuth() {
      return commandNeedClientAuth;
   }

   public void setCommandNeedClientAuth(boolean commandNeedClientAuth) {
      this.commandNeedClientAuth = commandNeedClientAuth;
   }

   public boolean getDataNeedClientAuth() {
      return dataNeedClientAuth;
   }

   public void setDataNeedClientAuth(boolean dataNeedClientAuth) {
      this.dataNeedClientAuth = dataNeedClientAuth;
   }

   public long getCommandConnectionTimeout() {
      return commandConnectionTimeout;
   }

   public void setCommandConnectionTimeout(long commandConnectionTimeout) {
      // Zero is accepted here. Only a negative value fails, and lookupTable entry 0 is passed as
      // the assertion message.
      Assert.greaterOrEqual(commandConnectionTimeout, 0L, lookupTable[0]);
      this.commandConnectionTimeout = commandConnectionTimeout;
   }

   public long getDataConnectionTimeout() {
      return dataConnectionTimeout;
   }

   public void setDataConnectionTimeout(long dataConnectionTimeout) {
      // This follows the same rule as the command timeout but passes lookupTable entry 1 as the
      // message.
      Assert.greaterOrEqual(dataConnectionTimeout, 0L, lookupTable[1]);
      this.dataConnectionTimeout = dataConnectionTimeout;
   }

   public boolean getBlockPasvAttack() {
      return blockPasvAttack;
   }

   public void setBlockPasvAttack(boolean blockPasvAttack) {
      this.blockPasvAttack = blockPasvAttack;
   }

   public boolean getBlockBounceAttack() {
      return blockBounceAttack;
   }

   public void setBlockBounceAttack(boolean blockBounceAttack) {
      this.blockBounceAttack = blockBounceAttack;
   }

   /**
    * This returns the stored array itself, so a caller that changes its elements changes this
    * configuration.
    */
   public String[] getCipherSuites() {
      return cipherSuites;
   }

   public void setCipherSuites(String[] cipherSuites) {
      this.cipherSuites = cipherSuites;
   }

   public String[] getEnabledProtocols() {
      return enabledProtocols;
   }

   /**
    * The caller's array is kept without a copy, and null is accepted.
    */
   public void setEnabledProtocols(String[] enabledProtocols) {
      this.enabledProtocols = enabledProtocols;
   }

   public Integer getReceiveBufferSize() {
      return receiveBufferSize;
   }

   public void setReceiveBufferSize(Integer receiveBufferSize) {
      this.receiveBufferSize = receiveBufferSize;
   }

   public Integer getSendBufferSize() {
      return sendBufferSize;
   }

   public void setSendBufferSize(Integer sendBufferSize) {
      this.sendBufferSize = sendBufferSize;
   }

   public boolean isForceDataChannelEncryption() {
      return forceDataChannelEncryption;
   }

   public void setForceDataChannelEncryption(boolean forceDataChannelEncryption) {
      this.forceDataChannelEncryption = forceDataChannelEncryption;
   }

   @Override
   public String toString() {
      // Each field is prefixed by a lookupTable label, using entries 13, 6, 11, 2, 5, 16, 12, 15,
      // 8, 17, 9, 14, 3, 10, 4, 7 in field order. The two address and text fields get a closing
      // apostrophe, the arrays go through ArrayTools.toString, and the text ends with a brace. A
      // new field needs its own label entry.
      return lookupTable[13] + welcomeMessage + '\'' +
             lookupTable[6] + redirectionIp + '\'' +
             lookupTable[11] + portRange +
             lookupTable[2] + shutdownSsl +
             lookupTable[5] + shutdownDataSsl +
             lookupTable[16] + commandNeedClientAuth +
             lookupTable[12] + dataNeedClientAuth +
             lookupTable[15] + commandConnectionTimeout +
             lookupTable[8] + dataConnectionTimeout +
             lookupTable[17] + blockPasvAttack +
             lookupTable[9] + blockBounceAttack +
             lookupTable[14] + ArrayTools.toString(cipherSuites) +
             lookupTable[3] + ArrayTools.toString(enabledProtocols) +
             lookupTable[10] + receiveBufferSize +
             lookupTable[4] + sendBufferSize +
             lookupTable[7] + forceDataChannelEncryption +
             '}';
   }

   static {
                                      // Static initializers run in source order, so this block
                                      // runs before lookupTable is assigned and must not read
                                      // lookupTable.
                                      NEED_CLIENT_AUTH_DATA = unscrambleToString(scrambleChars(""));
                                      BLOCK_BOUNCE_ATTACK = unscrambleToString(scrambleChars(""));
                                      CONNECTION_TIMEOUT = unscrambleToString(scrambleChars(""));
                                      BLOCK_PASV_ATTACK = unscrambleToString(scrambleChars(""));
                                      WELCOME_MSG = unscrambleToString(scrambleChars(""));
                                      DATA_CONNECTION_TIMEOUT = unscrambleToString(scrambleChars(""));
                                      REDIRECTION_IP = unscrambleToString(scrambleChars(""));
                                      NEED_CLIENT_AUTH = unscrambleToString(scrambleChars(""));
                                      PORT_RANGE = unscrambleToString(scrambleChars(""));
                                      SHUTDOWN_SSL = unscrambleToString(scrambleChars(""));
                                   }

   /**
    * Entries are used by position: 0 and 1 as assertion messages, 2 to 17 as toString labels, and
    * 18 and 19 as default protocols. Inserting or reordering an entry shifts every later index.
    */
   private static final String[] lookupTable = new String[]{
    unscrambleToString(scrambleChars("")),
    unscrambleToString(scrambleChars("")),
    unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
    unscrambleToString(scrambleChars("")),

                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
    unscrambleToString(scrambleChars(""))
   };

   // Decodes the encoded string constants of this class (single-character strings get an extra XOR).
   private static char[] scrambleChars(String stringToConvert) {
      // This works on the new array from toCharArray. For an input shorter than two characters,
      // index 0 is XORed with 0x53 here and later with 111, so the net mask on that character is
      // 0x3C.
      char[] characters = stringToConvert.toCharArray();
      if (characters.length < 2) {
         characters[0] = (char) (characters[0] ^ 0x53);
      }

      return characters;
   }

   /**
    * This rewrites the passed array in place, XORing each char with a key chosen by index mod 5
    * from 111, 22, 66, 94 and 83; for example, index 7 gives 7 % 5 = 2 and mask 66. The result is
    * interned so that equal strings share one instance. Running the same pass twice restores the
    * input.
    */
   private static String unscrambleToString(char[] encryptedCharacterArray) {
      char[] characters = encryptedCharacterArray;
      int charactersLength = characters.length;
      for (int charactersIndex = 0; charactersIndex < charactersLength; charactersIndex++) {
         int encryptionValue;
         switch (charactersIndex % 5) {
            case 0:
               encryptionValue = 111;
               break;
            case 1:
               encryptionValue = 22;
               break;
            case 2:
               encryptionValue = 66;
               break;
            case 3:
               encryptionValue = 94;
               break;
            default:
               encryptionValue = 83;
               break;
         }
         characters[charactersIndex] = (char) (characters[charactersIndex] ^ encryptionValue);
      }
      return new String(characters).intern();
   }

}
