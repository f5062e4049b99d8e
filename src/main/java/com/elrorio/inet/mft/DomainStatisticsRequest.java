/*
 * Collects domain statistics for a name and a session id. A handler fills the request through
 * setStatistics and the limit, connection and log setters, and the caller reads the merged result
 * from getStatistics. The quota and byte counters are kept in separate boxed fields and copied
 * into the DomainStatistics object only when getStatistics runs, so those setters can be called
 * before or after setStatistics. accept returns false and onNotHandled does nothing, so an
 * unclaimed request raises no exception and getStatistics returns null.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class DomainStatisticsRequest implements Request<DomainStatisticsRequestHandler> {
   private final String name;
   private final long sessionId;
   /**
    * Null until a handler calls setStatistics; until then getStatistics returns null and skips the
    * copying.
    */
   private DomainStatistics statistics;
   /**
    * Boxed so that an unset limit stays null rather than zero; each quota and current pair is set
    * together by one of the set...Limits methods.
    */
   private Long uploadsQuota;
   private Long currentUploadedBytes;
   private Long downloadsQuota;
   private Long currentDownloadedBytes;
   private Long transfersQuota;
   private Long currentTransferredBytes;
   /**
    * Stored as given and passed to the statistics object on each getStatistics call.
    */
   private List<ConnectionStatistics> connectionStatistics;
   private String log;
   private static final String[] STRINGS = {decodeString(toKeyChars("")),
         decodeString(toKeyChars("")),
         decodeString(toKeyChars("")),
         decodeString(toKeyChars("")), decodeString(toKeyChars("")),
         decodeString(toKeyChars("")), decodeString(toKeyChars("")),
         decodeString(toKeyChars("")),
         decodeString(toKeyChars("")), decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public DomainStatisticsRequest(String name, long sessionId) {
      Assert.notNull(name);
      this.name = name;
      this.sessionId = sessionId;
   }

   /**
    * Returns false after the handler runs, unlike the other requests here, which return true or
    * the handler's own result.
    */
   public boolean accept(DomainStatisticsRequestHandler handler, EventContext context) throws Request.RequestException {
      handler.handle(this, context);
      return false;
   }

   public void onNotHandled() throws Request.RequestException {
   }

   public String getName() {
      return this.name;
   }

   public long getSessionId() {
      return this.sessionId;
   }

   /**
    * Each call passes all eight side values to the statistics object's setters, nulls included.
    * Example: after only setUploadLimits(100, 40), the upload pair goes in as 100 and 40, while
    * the download, transfer, connection and log values go in as null.
    */
   public DomainStatistics getStatistics() {
      if (this.statistics != null) {
         this.statistics.setUploadsQuota(this.uploadsQuota);
         this.statistics.setCurrentUploadedBytes(this.currentUploadedBytes);
         this.statistics.setDownloadsQuota(this.downloadsQuota);
         this.statistics.setCurrentDownloadedBytes(this.currentDownloadedBytes);
         this.statistics.setTransfersQuota(this.transfersQuota);
         this.statistics.setCurrentTransferredBytes(this.currentTransferredBytes);
         this.statistics.setConnectionStatistics(this.connectionStatistics);
         this.statistics.setLog(this.log);
      }

      return this.statistics;
   }

   public void setStatistics(DomainStatistics statistics) {
      Assert.notNull(statistics);
      this.statistics = statistics;
   }

   /**
    * The two longs are autoboxed into Long fields; a later call replaces both values.
    */
   public void setUploadLimits(long quota, long current) {
      this.uploadsQuota = quota;
      this.currentUploadedBytes = current;
   }

   public void setDownloadLimits(long quota, long current) {
      this.downloadsQuota = quota;
      this.currentDownloadedBytes = current;
   }

   public void setTransferLimits(long quota, long current) {
      this.transfersQuota = quota;
      this.currentTransferredBytes = current;
   }

   public void setConnectionStatistics(List<ConnectionStatistics> connectionStatistics) {
      this.connectionStatistics = connectionStatistics;
   }

   public void setLog(String log) {
      this.log = log;
   }

   @Override
   public String toString() {
      // The flag is read once before the text is built, so the check after building uses the value
      // from the start of the call.
      boolean enabled = AbstractEvent.enabled;
      // STRINGS entries supply the literal text between fields, used in index order 2, 10, 3, 6,
      // 1, 4, 0, 5, 8, 7, 9 rather than array order; null fields are appended as "null".
      String text = new StringBuilder()
      .append(STRINGS[2]).append(this.name).append('\'')
      .append(STRINGS[10]).append(this.sessionId).append(STRINGS[3])
      .append(this.statistics).append(STRINGS[6])
      .append(this.uploadsQuota).append(STRINGS[1])
      .append(this.currentUploadedBytes).append(STRINGS[4])
      .append(this.downloadsQuota).append(STRINGS[0])
      .append(this.currentDownloadedBytes).append(STRINGS[5])
      .append(this.transfersQuota).append(STRINGS[8])
      .append(this.currentTransferredBytes).append(STRINGS[7])
      .append(this.connectionStatistics).append(STRINGS[9])
      .append(this.log).append('\'').append('}')
      .toString();
      // Each toString call made while AbstractEvent.enabled is set toggles the shared static
      // AbstractEvent.flipped, so two such calls leave it as it was.
      if (enabled) {
         AbstractEvent.flipped = !AbstractEvent.flipped;
      }

      return text;
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 65);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // XORs each char in place with a key chosen by i % 5.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 23;
               break;
            case 1:
               key = 118;
               break;
            case 2:
               key = 107;
               break;
            case 3:
               key = 62;
               break;
            default:
               key = 65;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
