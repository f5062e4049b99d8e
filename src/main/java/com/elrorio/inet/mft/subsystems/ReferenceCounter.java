/*
 * Unsynchronized counter. isZero is true only at exactly zero, and repeated decrements can take
 * the count below zero.
 */
package com.elrorio.inet.mft.subsystems;

public class ReferenceCounter {
	
	private int count;
	
	public void increment() {
		++count;
	}
	
	public void decrement() {
		--count;
	}
	
	public boolean isZero() {
		return count == 0;
	}

}
