/*
 * Named request handed to an ActionRequestHandler2's handleAction. accept returns false even after
 * the handler has run. onNotHandled does nothing, so an unhandled request of this kind throws
 * nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class UnhandledRequest implements Request<ActionRequestHandler2>
{
  private final String name;
  /**
   * Prefix that toString puts in front of the name.
   */
  private static final String prefix = decode(prepare(""));

  // -- Initialization ------------------------------------
  public UnhandledRequest(String name)
  {
    Assert.notNull(name);
    this.name = name;
  }

  // -- Interface Request<ActionRequestHandler2> ----------
  public boolean accept(ActionRequestHandler2 requestHandler, EventContext context)
  {
    // Unlike the other requests here, this returns false even though handleAction has already run,
    // and it declares no RequestException.
    requestHandler.handleAction(this, context);
    return false;
  }

  /**
   * Left empty, so this request raises no exception when it goes unhandled.
   */
  public void onNotHandled() throws RequestException
  {
  }

  // -- Properties ----------------------------------------
  public String getName()
  {
    return name;
  }

  // -- Object overrides ----------------------------------
  public String toString()
  {
    return prefix + name + '\'' +
    '}';
  }

  // -- String constants ----------------------------------
  private static char[] prepare(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
    {
      // Only a one-character input has its first char flipped with 0x70. Longer strings pass
      // unchanged.
      chars[0] ^= 0x70;
    }
    return chars;
  }

  // XOR-decodes an encoded string constant with a five-byte key
  private static String decode(char[] chars)
  {
    // Example: index 8 gives 8 % 5 = 3, so it is XORed with 52.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 87;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 52;
          break;
        default:
          key = 112;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
