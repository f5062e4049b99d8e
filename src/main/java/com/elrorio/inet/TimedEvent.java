package com.elrorio.inet;

import java.util.EventObject;

public class TimedEvent extends EventObject {

	/**
	 * TimedEvent Start Event Kind
	 */
	public static final int KIND_START = 0;

	/**
	 * TimedEvent End Event Kind
	 */
	public static final int KIND_END = 1;
	
	/**
	 * Event Label
	 */
	private String label;

    /**
     * Event Timestamp
     */
    private long timestamp;

    private int count = 0;

	/**
	 * Creates a new instance of TimedEvent
	 */
    public TimedEvent(Object source, String label, long timestamp, int count) {
		super(source);
		this.label = label;
        this.timestamp = timestamp;
		this.count = count;
	}

	/**
	 * Get Event Label
	 */
	public String getLabel() {
		return (label);
	}

    /**
     * Get Timestamp
     */
    public long getTimestamp() {
        return (timestamp);
    }

   /**
     * Get Count
     */
    public int getCount() {
        return (count);
    }
}
