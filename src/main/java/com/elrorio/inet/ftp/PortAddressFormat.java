package com.elrorio.inet.ftp;

import com.elrorio.util.net.TransportAddress;

/**
 * This interface should be implemented by classes wishing to encode
 * internet <tt>TransportAddress</tt> for using in PORT command.
 */
public interface PortAddressFormat {

    /**
     * Returns formatted string representation of address which can be used in
     * PORT command.
     *
     * @param address address and port to be encoded.
     * @return fully formatted string for using in PORT command.
     * @throws FormatException if format error occurs.
     */
    String format(TransportAddress address) throws FormatException;

    /**
     * Parses string representation of address and returns corresponding <tt>TransportAddress</tt> instance.
     *
     * @param address string representation of address in formatted form.
     * @return <tt>TransportAddress</tt> corresponding to parsed string.
     * @throws FormatException if parse error occurs.
     */
    TransportAddress parse(String address) throws FormatException;
}
