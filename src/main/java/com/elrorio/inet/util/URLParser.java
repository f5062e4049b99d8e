/*
 * Splits a URL string into protocol, authority, host, port, path, file, query and reference, using
 * plain index searches and substrings. parse resets every field first, so an instance can be
 * reused for another URL. The port is either the number after ':' in the host part or a default
 * from the static protocols table, looked up by the lowercased protocol, or -1 when neither
 * exists. Any exception during parsing becomes a MalformedURLException carrying
 * encodedStrings[12].
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

public class URLParser {
   String whole = null;
   String server = null;
   int port = -1;
   String path = null;
   String file = null;
   String authority = null;
   String protocol = null;
   String query = null;
   String reference = null;
   /**
    * Public, static and changeable. It maps protocol names to port numbers stored as strings,
    * which parse reads with Integer.parseInt, so a non-numeric value makes parse fail.
    */
   public static Properties protocols = null;

   /**
    * Decoded once at class load. The entries serve as separators, error messages and labels for
    * debug.
    */
   private static final String[] encodedStrings = { decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")) };//$ NON-NLS-1$

   static {
      // Fills the default-port table with four pairs, each key and value decoded the same way as
      // encodedStrings.
      protocols = new Properties();
      protocols.put(decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))); //$ NON-NLS-1$//$ NON-NLS-2$
      protocols.put(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));//$ NON-NLS-1$//$ NON-NLS-2$
      protocols.put(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));//$ NON-NLS-1$//$ NON-NLS-2$
      protocols.put(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));//$ NON-NLS-1$//$ NON-NLS-2$
   }

   public URLParser(String url) throws MalformedURLException {
      this.parse(url);
   }

   /**
    * Every field is cleared first, so nothing from an earlier parse survives if this one throws
    * partway.
    */
   public void parse(String url) throws MalformedURLException {
      whole = null;
      server = null;
      port = -1;
      path = null;
      file = null;
      authority = null;
      protocol = null;
      query = null;
      reference = null;

      try {
         whole = new String(url);
         String temp = new String(url);

         // No protocol separator is an immediate MalformedURLException with encodedStrings[11]. It
         // is thrown inside the try, so the catch below replaces it with the encodedStrings[12]
         // message.
         int i = temp.indexOf(encodedStrings[10]);//$ NON-NLS-1$
         if (i == -1) {
            throw new MalformedURLException(encodedStrings[11]);//$ NON-NLS-1$
         }

         // The protocol is lowercased, so "ABC" and "abc" find the same entry in the protocols
         // table.
         protocol = temp.substring(0, i).toLowerCase();
         temp = temp.substring(i + 1);

         // Leading characters are removed one at a time for as long as temp starts with the
         // literal.
         while (temp.startsWith("")) {//$ NON-NLS-1$
            temp = temp.substring(1);
         }

         boolean nopath = false;
         int separatorIndex = temp.indexOf("");//$ NON-NLS-1$
         String domain = new String(temp);

         // A separator found at index 0, or not found at all, leaves the whole rest as the domain
         // and marks that there is no path. Path is then set to the literal value and no query,
         // reference or file is parsed.
         if (separatorIndex > 0) {
            domain = temp.substring(0, separatorIndex);
            temp = temp.substring(separatorIndex);
         } else
            nopath = true;

         // The last occurrence splits authority from host, so text before it, including any
         // earlier occurrences, becomes the authority.
         separatorIndex = domain.lastIndexOf("");//$ NON-NLS-1$
         if (separatorIndex > 0) {
            authority = domain.substring(0, separatorIndex);
            domain = domain.substring(separatorIndex + 1);
         }

         int colonIndex = domain.indexOf(':');

         if (colonIndex > -1) {
            server = domain.substring(0, colonIndex);
            // For example, "host:8080" gives server "host" and port 8080. "host:" makes parseInt
            // throw, which ends as a MalformedURLException.
            port = Integer.parseInt(domain.substring(colonIndex + 1));
         } else {
            server = domain;
            Object portString = protocols.get(protocol);
            if (portString != null)
               port = Integer.parseInt((String) portString);
            else
               port = -1;
         }

         if (nopath) {
            path = new String("");//$ NON-NLS-1$
            return;
         }

         // The reference is cut off before the query is looked for, so a '?' after '#' stays in
         // the reference.
         int hashIndex = temp.indexOf('#');
         if (hashIndex > -1) {
            reference = temp.substring(hashIndex + 1);
            temp = temp.substring(0, hashIndex);
         }

         int questionMarkIndex = temp.indexOf('?');
         if (questionMarkIndex > -1) {
            query = temp.substring(questionMarkIndex + 1);
            temp = temp.substring(0, questionMarkIndex);
         }

         // For example, "/dir/f.txt" gives lastIndexOf 4, path "/dir/f.txt" and file "f.txt",
         // while "/dir/" leaves file null. Path always keeps the whole remainder, file included,
         // and both slash branches do the same thing.
         i = temp.lastIndexOf('/');
         if (i == 0) {
            path = new String(temp);
            String t = temp.substring(i + 1);
            if (t.length() > 0)
               file = new String(t);
         } else if (i != -1) {
            path = new String(temp);
            String t = temp.substring(i + 1);
            if (t.length() > 0)
               file = new String(t);
         } else
            path = new String(temp);
      } catch (Exception e) {
         // Every failure, including a bad port number, reports the same message and drops the
         // original cause.
         throw new MalformedURLException(encodedStrings[12]);//$ NON-NLS-1$
      }
   }

   /**
    * Prints each accessor's value after its label, between two lines of encodedStrings[5].
    */
   private static void debug(URLParser url) {
      System.out.println(encodedStrings[5]);//$ NON-NLS-1$
      System.out.println(encodedStrings[3] + url.getURLString());//$ NON-NLS-1$
      System.out.println(encodedStrings[8] + url.getProtocol());//$ NON-NLS-1$
      System.out.println(encodedStrings[0] + url.getHost());//$ NON-NLS-1$
      System.out.println(encodedStrings[4] + url.getPort());//$ NON-NLS-1$
      System.out.println(encodedStrings[9] + url.getAuthority());//$ NON-NLS-1$
      System.out.println(encodedStrings[2] + url.getPath());//$ NON-NLS-1$
      System.out.println(encodedStrings[1] + url.getFile());//$ NON-NLS-1$
      System.out.println(encodedStrings[6] + url.getQuery());//$ NON-NLS-1$
      System.out.println(encodedStrings[7] + url.getReference());//$ NON-NLS-1$

      System.out.println(encodedStrings[5]);//$ NON-NLS-1$
   }

   public String getHost() {
      return server;
   }

   public int getPort() {
      return port;
   }

   public String getPath() {
      return path;
   }

   public String getFile() {
      return file;
   }

   public String getAuthority() {
      return authority;
   }

   public String getProtocol() {
      return protocol;
   }

   public String getQuery() {
      return query;
   }

   public String getReference() {
      return reference;
   }

   public String getURLString() {
      return whole;
   }

   /**
    * Arrays shorter than two chars have their first char XORed with '{'.
    */
   private static char[] toXorChars(String string) {
      char[] chars = string.toCharArray();
      if (chars.length < 2)
         chars[0] ^= '{';

      return chars;
   }

   /**
    * The five keys repeat by index modulo 5. For example, index 9 gives 9 % 5 = 4 and uses 123.
    * The result is interned.
    */
   private static String decodeStrings(char[] chars) {
      for (int i = 0, n = chars.length; i < n; i++) {
         int x;
         switch (i % 5) {
         case 0:
            x = 33;
            break;
         case 1:
            x = 29;
            break;
         case 2:
            x = 48;
            break;
         case 3:
            x = 32;
            break;
         default:
            x = 123;
            break;
         }
         chars[i] ^= x;
      }

      return (new String(chars)).intern();
   }

}
