/*
 * Snapshots the host's network interfaces as mutable value objects, each holding a name, a display
 * name and the textual host addresses of that interface. The static queries walk
 * NetworkInterface.getNetworkInterfaces() through iterator adapters that pull one element at a
 * time. getSystemInterfaces maps each interface through InfoGenerator into a list. The address
 * queries flatten every interface's addresses into one string array, filtered by a predicate and
 * converted by HostAddress. The constructors and setters guard every field with Assert.notNull.
 */
package com.elrorio.util.net;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.EnumerationIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Instance;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NetworkInterfaceInfo {

    private String name;
    private String displayName;
    private String[] addresses;

    /**
     * Builds one value per interface, in enumeration order. The transform runs as forEach pulls
     * each element, so InfoGenerator is called once per interface and appends its result to the
     * list appender.
     */
    public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException {
        CollectionAppender<NetworkInterfaceInfo> result = CollectionAppender.listAppender();
        Algorithms.forEach(
                TransformIterator.adapt(EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces()), new InfoGenerator()),
                result
        );
        return Algorithms.toArray(result.getCollection(), NetworkInterfaceInfo.class);
    }

    public static String[] getSystemInetAddresses() throws SocketException {
        // Gathers the same way as the predicate overload, using UnaryPredicate.True as the filter.
        return getSystemInetAddresses(new UnaryPredicate.True<InetAddress>());
    }

    public static String[] getSystemInet4Addresses() throws SocketException {
        // Gathers the same way as the predicate overload, using an Instance adapter over
        // Inet4Address.class as the filter.
        return getSystemInetAddresses(new Instance<InetAddress>(Inet4Address.class));
    }

    public static String[] getSystemInet6Addresses() throws SocketException {
        return getSystemInetAddresses(new Instance<InetAddress>(Inet6Address.class));
    }

    /**
     * For each interface, its address enumeration is filtered by inetAddressPredicate, each kept
     * address is turned into text by HostAddress, and the text is appended to one shared builder.
     * The output follows interface order, then address order within each interface. Nothing
     * removes duplicates, so an address found on two interfaces appears twice.
     */
    public static String[] getSystemInetAddresses(UnaryPredicate<InetAddress> inetAddressPredicate) throws SocketException {
        CollectionAppender<String> builder = CollectionAppender.listAppender();
        Iterator<NetworkInterface> i = EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces());
        // An explicit loop is needed because every interface yields its own address enumeration,
        // and all of them must feed the same builder.
        while (i.hasNext()) {
            Algorithms.forEach(
                    TransformIterator.adapt(
                            FilterIterator.iterator(i.next().getInetAddresses(), inetAddressPredicate),
                            new HostAddress()
                    ),
                    builder
            );
        }

        // Returns an empty array when no address passes the predicate on any interface.
        return Algorithms.toArray(builder.getCollection(), String.class);
    }

    /**
     * A null displayName falls back to name. setName runs first, so the name guard applies before
     * the fallback is used. The array is stored as given, without a copy.
     */
    public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
        setName(name);
        setDisplayName(displayName != null ? displayName : name);
        setAddresses(addresses);
    }

    /**
     * Copies the collection into a new array of exactly its size. A null collection fails here
     * with NullPointerException, before any setter runs.
     */
    public NetworkInterfaceInfo(String name, String displayName, Collection<String> addresses) {
        this(name, displayName, addresses.toArray(new String[addresses.size()]));
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public NetworkInterfaceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        Assert.notNull(displayName);
        this.displayName = displayName;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * object.
     */
    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        Assert.notNull(addresses);
        this.addresses = addresses;
    }

    @Override
    public String toString() {
        return  encodedStrings[1] + name + '\'' +
                encodedStrings[0] + displayName + '\'' +
                encodedStrings[2] + ArrayTools.toString(addresses) +
                "";
    }

    private static class HostAddress extends UnaryFunction<InetAddress, String> {

        @Override
        public String evaluate(InetAddress inetAddress) {
            return inetAddress.getHostAddress();
        }

    }

    /**
     * Builds the value for one interface from all of its addresses, with no filter applied. A null
     * display name is replaced by the interface name.
     */
    private static class InfoGenerator extends UnaryFunction<NetworkInterface, NetworkInterfaceInfo> {

        @Override
        public NetworkInterfaceInfo evaluate(NetworkInterface iface) {
            // Converts each address with HostAddress and collects the texts into a List at this
            // call, so the value holds a snapshot rather than a live enumeration.
            List<String> addresses = Algorithms.copy(
                    TransformIterator.iterator(
                            iface.getInetAddresses(), new HostAddress()
                    )
            );

            return new NetworkInterfaceInfo(
                    iface.getName(),
                    iface.getDisplayName() != null ? iface.getDisplayName() : iface.getName(),
                    addresses
            );
        }

    }

    private static final String[] encodedStrings = {

            /* 0 */ unscrambleString( toScrambledChars("") ),
            /* 1 */ unscrambleString( toScrambledChars("") ),
            /* 2 */ unscrambleString( toScrambledChars("") )

    };

    private static char [] toScrambledChars(String input) {
        char [] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // XORs each char with a key picked by its position modulo 5.
    private static String unscrambleString(char [] buff) {
        // Works on the passed array in place, then interns the result, so equal texts share one
        // String instance.
        char [] out = buff;
        for (int i = 0, size = out.length; i < size; i++) {
            out[i] ^= i % 0x05 == 0 ? 0x02 : (i % 0x05 == 1 ? 0x20 : (i % 0x05 == 2 ? 0x0F : (i % 0x05 == 3 ? 0x0E : 0x56)));
        }
        return new String(out).intern();
    }

}
