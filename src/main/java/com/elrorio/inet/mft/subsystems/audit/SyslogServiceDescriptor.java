package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;

/**
 * Identifies configuration for:
 * <ul>
 * <li>Syslog server host name and port.</li>
 * <li>Syslog facility code.</li>
 * <li>Process name.</li>
 * </ul>
 */
@SuppressObfuscation
public class SyslogServiceDescriptor implements ServiceDescriptor
{

    //-------------------------------------------------------------- Constants --

    /**
     * Default port for UDP based Syslog service.
     */
    public static final int DEFAULT_PORT = 514;


    //----------------------------------------------------------- Properties --

    private String host;
    private int port;
    private int facilityCode;
    private String processName;
	private static final String[] STRINGS = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};

    //-------------------------------------------------------------- Methods --

    /**
     * Creates a new instance of <code>SyslogServiceDescriptor</code> with empty host name.
     */
    public SyslogServiceDescriptor()
    {
        this("", DEFAULT_PORT, SyslogFacility.User.code(), STRINGS[0]);
    }

    /**
     * Creates a new instance of <code>SyslogServiceDescriptor</code> with specified
     * parameters.
     */
    public SyslogServiceDescriptor(String host, int port, int facilityCode, String processName)
    {
        setHost(host);
        setPort(port);
        setFacilityCode(facilityCode);
        setProcessName(processName);
    }

    /**
     * Returns Syslog server host name.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets Syslog server host name.
     */
    public void setHost(String host)
    {
        Assert.notNull(host);
        this.host = host;
    }

    /**
     * Returns Syslog server port.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets Syslog server port.
     */
    public void setPort(int port)
    {
        Assert.isValidPort(port);
        this.port = port;
    }

    /**
     * Returns Syslog facility code.
     */
    public int getFacilityCode()
    {
        return facilityCode;
    }

    /**
     * Sets Syslog facility code.
     */
    public void setFacilityCode(int facilityCode)
    {
        Assert.inRangeInclusive(facilityCode, 0L, 23L, STRINGS[3]);
        this.facilityCode = facilityCode;
    }

    /**
     * Returns process name.
     */
    public String getProcessName()
    {
        return processName;
    }

    /**
     * Sets process name.
     */
    public void setProcessName(String processName)
    {
        Assert.inRangeInclusive(processName.length(), 0L, 32L, STRINGS[1]);
        this.processName = processName;
    }


    //---------------------------------------------------- Object extensions --

    public boolean equals(Object object)
    {
        if(this == object) return true;
        if(object == null || getClass() != object.getClass()) return false;

        final SyslogServiceDescriptor that = (SyslogServiceDescriptor) object;
        return NetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort())
            && facilityCode == that.facilityCode
            && processName.equals(that.processName);
    }

    public int hashCode()
    {
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + facilityCode;
        result = 31 * result + processName.hashCode();
        return result;
    }

    public String toString()
    {
        return STRINGS[2];
    }

    private static char[] decodeChars(String chars){ char[] buf = chars.toCharArray(); if(buf.length < 2) buf[0] ^= 127; return buf; }
    private static String decodeString(char[] chars){ for(int i = 0, len = chars.length; len > i; i++ ){ chars[i] ^= (i % 5) == 0 ? 16 : (i % 5) == 1 ? 26 : (i % 5) == 2 ? 80 : (i % 5) == 3 ? 11 :127; } return new String(chars).intern(); }
}
