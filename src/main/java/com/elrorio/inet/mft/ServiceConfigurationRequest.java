/*
 * Collects service descriptors and configurations for a named request. A
 * ServiceConfigurationRequestHandler can add entries through addService and addConfiguration, and
 * callers read them back as new arrays in the order they were added. accept returns false and
 * onNotHandled does nothing, so a request no handler touches still answers with both lists as the
 * constructor left them. toString joins the name and both lists with three labels built at class
 * load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class ServiceConfigurationRequest implements Request<ServiceConfigurationRequestHandler> {
	private final String name;
	private final List<ServiceDescriptor> services;
	private final List<Configuration> configurations;

	public ServiceConfigurationRequest(final String name) {
		Assert.notNull(name);
		this.name = name;
		// Both lists are created in the constructor, so the getters and add methods never see a
		// null list.
		services = CollectionTools.newLinkedList();
		configurations = CollectionTools.newLinkedList();
	}

	public boolean accept(final ServiceConfigurationRequestHandler handler, final EventContext context) {
		handler.handleServiceConfiguration(this, context);
		return false;
	}

	public void onNotHandled()
		throws RequestException {
	}

	public String getName() {
		return name;
	}

	public ServiceDescriptor[] getServices() {
		// An array of exactly the right size lets toArray fill it directly. The array is new, so
		// callers changing it do not affect the request.
		return services.toArray(new ServiceDescriptor[services.size()]);
	}

	public Configuration[] getConfigurations() {
		return configurations.toArray(new Configuration[configurations.size()]);
	}

	public void addService(final ServiceDescriptor serviceDescriptor) {
		Assert.notNull(serviceDescriptor);
		// Duplicates are not filtered, so adding the same descriptor twice returns it twice.
		services.add(serviceDescriptor);
	}

	public void addConfiguration(final Configuration configuration) {
		Assert.notNull(configuration);
		configurations.add(configuration);
	}

	public String toString() {
		// Each list is rendered through its own toString: labels[0] comes before the quoted name,
		// labels[1] before services and labels[2] before configurations.
		return labels[0]+name+'\''+labels[1]+services+labels[2]+configurations+'}';
	}
	/**
	 * Three labels built during class initialization, in the order toString uses them.
	 */
	private static final String labels[] = {
		decodeString(decodeChars("")), decodeString(
			decodeChars("")), decodeString(decodeChars(""))
	};

	// Reverses the XOR masking of the label text.
	private static char[] decodeChars(final String value) {
		final char[] chars = value.toCharArray();
		// Arrays of length 0 or 1 take the shared branch; longer ones pass through unchanged.
		switch (chars.length) {
		default:
			break;

		case 0:
		case 1:
			chars[0] ^= 0x2f;
			break;
		}
		return chars;
	}

	/**
	 * In place: the character at position i is XORed with the key picked by i modulo 5, so the
	 * keys repeat every five characters.
	 */
	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 5;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 47;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
