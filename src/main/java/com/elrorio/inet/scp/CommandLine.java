/*
 * Holds an SCP command's path and option list. The nested Formatter converts between this form and
 * command text. Parsing reads whitespace-separated tokens: it first checks the command name, then
 * turns option tokens into CommandOption values character by character, and lets the first other
 * token start the path, which absorbs the rest of the input. Parsing fails unless both at least
 * one option and a path were found. Formatting joins the options, quotes a path that contains a
 * space, and fills a format template.
 */
package com.elrorio.inet.scp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

public class CommandLine {

   public final String path;
   /**
    * The list is stored as given, not copied. The varargs constructor passes an Arrays.asList
    * view, which is fixed in size.
    */
   public final List<CommandOption> options;

   private static final String[] messages = {
               decodeString(toXorChars("")),
               decodeString(toXorChars(""))};

   public CommandLine(String path, List<CommandOption> options) {

      this.path = path;
      this.options = options;
   }

   public CommandLine(String path, CommandOption... options) {
      // Arrays.asList wraps the varargs array, so adding to or removing from options later throws
      // UnsupportedOperationException.
      this(path, Arrays.asList(options));
   }

   @Override
   public String toString() {return messages[0] + path + '\'' + messages[1] + options + '}';}

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(final String in) {
        final char[] tchars = in.toCharArray();
        if ((tchars.length) < 2) tchars[0] ^= 0x69;
        return tchars;
    }

    private static String decodeString(final char[] in) {
        final char[] xorString = in;
        char temp;
        final int len = xorString.length;
        for (int e = 0; e < len; e++) {
            temp = xorString[e];
            switch (e % 5) {
                case 0:
                    temp = (char) (35 ^ temp);
                    break;
                case 1:
                    temp = (char) (89 ^ temp);
                    break;
                case 2:
                    temp = (char) (106 ^ temp);
                    break;
                case 3:
                    temp = (char) (7 ^ temp);
                    break;
                default:
                    temp = (char) (0x69 ^ temp);
            }
            xorString[e] = temp;
        }

        return new String(xorString).intern();
    }

    /**
     * Parses and formats command lines. spaceOptions decides whether a separator is written
     * between options when formatting.
     */
    public static class Formatter {

      private final boolean spaceOptions;

      private static final String[] messages = {
                  decodeString(toXorChars("")),
                  decodeString(toXorChars("")),
                  decodeString(toXorChars("")),
                  decodeString(toXorChars("")),
                  decodeString(toXorChars("")),
                  decodeString(toXorChars("")),
                  decodeString(toXorChars(""))};

      public Formatter(boolean spaceOptions) {
         this.spaceOptions = spaceOptions;
      }

      /**
       * Reads the tokens from a StringReader in a single pass. The command name is checked first,
       * then options accumulate until a path token is found. The path and options are validated
       * only after the whole input has been read.
       */
      public CommandLine parse(String commandLine) throws IOException {

         StringReader reader = new StringReader(commandLine);

         String token;
         String path = null;

         // Empty or all-whitespace input yields a null token, which fails the case-insensitive
         // name check and throws.
         verifyCommandName(readToken(reader));

         List<CommandOption> options = CollectionTools.newLinkedList();

         while (!isNull(token = readToken(reader))) {
            if (isOptionToken(token)) {
               addOptions(token, options);

               if (!ScpConnection.singleEntry) continue;
            }

            // Only one path is allowed, so a second non-option token is rejected.
            if (!isNull(path)) throw new IOException(messages[5] + token);
            // The path takes everything after its first token, so inner spaces survive. For
            // example, "my file" becomes path "my file", not two tokens.
            path = readPathRest(token, reader);

            if (ScpConnection.singleEntry) break;
         }

         // Options are checked before the path, so input lacking both reports the missing options.
         requireOptions(options);
         requirePath(path);

         return new CommandLine(path, options);
      }

      /**
       * Options are joined first, and the path is quoted only if it contains a space. Both are
       * then filled into the messages[2] template.
       */
      public String format(CommandLine commandLine) {
         String optionsString = joinOptions(commandLine.options);
         String pathString = quotePath(commandLine.path);

         return String.format(messages[2], optionsString, pathString);
      }

      /**
       * Skips leading whitespace, then collects characters up to the next whitespace or the end of
       * input. The whitespace that ends a token is consumed. At end of input it returns null,
       * which ends the parse loop.
       */
      private String readToken(StringReader reader) throws IOException {
         int c;
         StringBuilder tokenBuilder = new StringBuilder();

         while (!isEndOfInput((c = reader.read()))
                && Character.isWhitespace((char)c));

         if (isEndOfInput(c)) return null;
         do {
            tokenBuilder.append((char)c);
            c = reader.read();
         } while (!isEndOfInput(c) && !Character.isWhitespace((char)c));

         return tokenBuilder.length() > 0? tokenBuilder.toString() : null;
      }

      private boolean isOptionToken(String token) {
         return token.startsWith("");
      }

      /**
       * Starts at index 1 to skip the token's leading marker character, then looks up each
       * remaining character with CommandOption.valueOf. Characters with no matching option are
       * silently dropped. For example, token "Xab" tries 'a' and 'b'.
       */
      private void addOptions(String optionToken, List<CommandOption> options) {

         for (int i = 1; i < optionToken.length(); i++) {
            char c = optionToken.charAt(i);

            try {
               options.add(CommandOption.valueOf(c));
            } catch (Exception e) { }

            if (ScpConnection.singleEntry) break;
         }
      }

      /**
       * Rebuilds the path from its first token plus a space and then every character left in the
       * reader, and trims the result. Because readToken already consumed one separator, "my
       * file" comes back as "my   file", while a lone final token "my" becomes "my " and trims to
       * "my".
       */
      private String readPathRest(String pathToken, StringReader reader) throws IOException {

         int c;
         StringBuilder pathBuilder = new StringBuilder(pathToken);
         pathBuilder.append(' ');

         while (!isEndOfInput((c = reader.read()))) {

            pathBuilder.append((char)c);

            if (ScpConnection.singleEntry) break;
         }

         return StringTools.strip(pathBuilder.toString().trim(), "", "");
      }

      /**
       * The check is case-insensitive, and a null name never matches, so it throws.
       */
      private void verifyCommandName(String commandName) throws IOException {
         if (!messages[0].equalsIgnoreCase(commandName)) {
            throw new IOException(messages[1] + commandName);
         }
      }

      private void requireOptions(List<CommandOption> options) throws IOException {
         if (options.isEmpty()) throw new IOException(messages[4]);
      }

      private void requirePath(String path) throws IOException {
         if (isNull(path)) throw new IOException(messages[3]);
      }

      private boolean isEndOfInput(int c) {
         return (c == -1);
      }

      private boolean isNull(String value) {
         return (value == null);
      }

      /**
       * A separator goes only before the second and later options, and only when spaceOptions is
       * set. For example, options a, b and c become a, sep, b, sep, c.
       */
      private String joinOptions(List<CommandOption> options) {
         int count = 0;

         StringBuilder optionsBuilder = new StringBuilder("");
         for (CommandOption option: options) {
            if ((count++ > 0) && spaceOptions) optionsBuilder.append(messages[6]);
            optionsBuilder.append(option.value);

            if (ScpConnection.singleEntry) break;
         }
         return optionsBuilder.toString();
      }

      /**
       * Only paths containing a space are wrapped, so that format output still reads as a single
       * path token.
       */
      private String quotePath(String path) {
         return path.contains(" ")? 
               ""
               + path
               + ""
               : path;
      }

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(final String in) {
        final char[] tchars = in.toCharArray();
        if ((tchars.length) < 2) tchars[0] ^= 0x6c;
        return tchars;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(final char[] in) {
        final char[] xorString = in;
        char temp;
        final int len = xorString.length;
        for (int e = 0; e < len; e++) {
            temp = xorString[e];
            switch (e % 5) {
                case 0:
                    temp = (char) (10 ^ temp);
                    break;
                case 1:
                    temp = (char) (39 ^ temp);
                    break;
                case 2:
                    temp = (char) (90 ^ temp);
                    break;
                case 3:
                    temp = (char) (66 ^ temp);
                    break;
                default:
                    temp = (char) (0x6c ^ temp);
            }
            xorString[e] = temp;
        }

        return new String(xorString).intern();
    }

    }
}
