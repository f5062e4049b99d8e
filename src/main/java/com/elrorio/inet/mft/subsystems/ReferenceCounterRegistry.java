/*
 * Keeps one reference count per name. acquire creates the count or increments it, and release
 * decrements it and drops the entry once it reaches zero, so the next acquire starts again at 1.
 * Both methods are synchronized on the registry.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;

import java.util.Map;

public class ReferenceCounterRegistry {

	private final Map<String, ReferenceCounter> counters = CollectionTools.newMap();
	
	public synchronized Object acquire(String name) {
		ReferenceCounter referenceCounter = counters.get(name);
		if (referenceCounter == null) {
			referenceCounter = new ReferenceCounter();
			counters.put(name, referenceCounter);
		}
		referenceCounter.increment();
		return referenceCounter;
	}

	public synchronized void release(String name) {
		ReferenceCounter referenceCounter = counters.get(name);
		// Releasing a name that has no counter does nothing.
		if (referenceCounter == null) {
			return;
		}
		referenceCounter.decrement();
		if ( referenceCounter.isZero()) {
			counters.remove(name);
		}
	}
}
