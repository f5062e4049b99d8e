/*
 * Event that carries a certificate map and a public key map to registered handlers and lets
 * callers look up keys by alias. A handler fills it through load, which stores both maps and marks
 * the event handled. Lookups consult the certificate map first and fall back to the public key
 * map, so a name present in both resolves to the certificate's key. dispatch passes the event to
 * each handler as a NotificationHandler and returns it for reading.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyStoreEvent extends AbstractEvent
{
    public KeyStoreEvent(EventContext eventContext)
    {
        super(eventContext);
    }


    public CertificateMap getCertificateMap()
    {
        return certificateMap;
    }


    public PublicKeyMap getPublicKeyMap()
    {
        return publicKeyMap;
    }


    public Certificate[] getCertificates()
    {
        // Before load, or after loading a null certificate map, an empty array is returned instead
        // of null.
        if (certificateMap == null)
        {
            return new Certificate[0];
        }

        // Certificates come back in the order the map reports its aliases.
        String[] aliases = certificateMap.getAliases();
        Certificate[] certificates = new Certificate[aliases.length];
        for (int i = 0; i < certificates.length; i++)
        {
            certificates[i] = certificateMap.get(aliases[i]).getCertificate();
        }

        return certificates;
    }


    /**
     * Returns null when no loaded map holds the name.
     */
    public PublicKey getPublicKey2(String name)
    {
        if (certificateMap != null && certificateMap.contains(name))
        {
            return certificateMap.get(name).getPublicKey();
        }
        if (publicKeyMap != null && publicKeyMap.contains(name))
        {
            return publicKeyMap.get(name).getKey();
        }

        return null;
    }


    public PublicKeyRecord getPublicKeyRecord(String name)
    {
        if (certificateMap != null && certificateMap.contains(name))
        {
            CertificateRecord record = certificateMap.get(name);

            // A certificate entry is turned into a new PublicKeyRecord with the certificate's key
            // and creation date, so both sources yield the same record type.
            return new PublicKeyRecord(record.getPublicKey(), record.getCreationDate());
        }

        if (publicKeyMap != null && publicKeyMap.contains(name))
        {
            return publicKeyMap.get(name);
        }

        return null;
    }


    public void load(CertificateMap certificateMap, PublicKeyMap publicKeyMap)
    {
        this.certificateMap = certificateMap;
        this.publicKeyMap = publicKeyMap;
        // Either map may be null; every lookup checks for null before using a map.
        setHandled();
    }


    public KeyStoreEvent dispatch()
    {
        // Returns this so a caller can dispatch and read the loaded maps in one expression.
        iterateHandlers();

        return this;
    }


    /**
     * Every registered handler must implement NotificationHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((NotificationHandler)handler).handleNotification(this);
    }


    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
}
