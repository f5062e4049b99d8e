/*
 * Carries an array of database driver names as a management message. accept sends the message and
 * its connection to the Handler's DbDriversMessage overload. The constructor and setDrivers both
 * check the array with Assert.notNull but not its elements, so entries may be null. The array is
 * held by reference, and the no-argument constructor leaves it null until setDrivers is called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class DbDriversMessage  implements Message<DbDriversMessage.Handler> {
    /**
     * The C-style array declaration is equivalent to String[] drivers.
     */
    private String drivers[];    
    private static final String driversLabel = xorDecode(toXorChars(""));

    public DbDriversMessage(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public DbDriversMessage() {
    }

    /**
     * Dispatches to the handler overload for this message type along with the management
     * connection.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String[] getDrivers()
    {
        return drivers;
    }

    public void setDrivers(String[] drivers)
    {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String toString()
    {
        // ArrayTools.toString formats the driver names between the label and the closing brace.
        return driversLabel + ArrayTools.toString(drivers) + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ '\027');
        return chars;
    }
    
    /**
     * Each character at index i is XORed in place with the five-key cycle entry i % 5, then the
     * string is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? 'j' : i % 5 == 1 ? 'o' : i % 5 == 2 ? 'r' : i % 5 == 3 ? 'u' : '\027');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(DbDriversMessage message, ManagementConnection connection);
    }
}
