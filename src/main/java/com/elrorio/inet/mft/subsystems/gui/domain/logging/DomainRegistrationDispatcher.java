/*
 * Stores a domain's log service descriptor in the shared Registry under a key built from the
 * domain name, then passes that name and key to each listener. register sets the domainName and
 * registryKey fields first, because registerService and notifyListeners both read them instead of
 * taking parameters. Each call overwrites both fields, so a dispatcher only remembers the last
 * domain it registered.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class DomainRegistrationDispatcher {
	
    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array, and its order is the
     * order in which listeners are notified.
     */
    private final List<DomainRegistrationListener> listeners;
    private String domainName;
    private String registryKey;

    public DomainRegistrationDispatcher(DomainRegistrationListener... listeners) {
        Assert.notNull(listeners);
        this.listeners = Arrays.asList(listeners);
    }

    public void register(DomainDescriptor dd) {
        domainName = dd.getName();
        // The key is the domain name followed by a constant suffix, so two descriptors with the
        // same name write to the same Registry entry and the later one replaces the earlier.
        registryKey = domainName + keySuffix;
        registerService(dd);
        // Listeners run only after Registry.set, so each one can already look up the descriptor by
        // the key it receives.
        notifyListeners();
    }

    private void registerService(DomainDescriptor dd) {
        ServiceDescriptor logDescriptor = dd.findServiceDescriptor(LogServiceDescriptor.class);
        Registry.set(registryKey, logDescriptor);
    }

    private void notifyListeners() {
        for(DomainRegistrationListener l : listeners) {
            l.onRegistered(domainName, registryKey);
        }
    }
    
    private static final String keySuffix = xorDecode(toXorChars(""));
    
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x002A;
		return chars;
	}
	
	private static String xorDecode(char[] str) {
		int key;
		for (int i = 0, len = str.length; i < len; i++) {
			switch(i % 5) {
				case  0: key = 0x001F; break; 
				case  1: key = 0x000C; break; 
				case  2: key = 0x0023; break; 
				case  3: key = 0x0068; break; 
				default: key = 0x002A; break;
			}
			str[i] = (char) (str[i] ^ key);
		}
		return new String(str).intern();
	}
	
}
