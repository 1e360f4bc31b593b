/*
 * Holds service entries, each a date string and an odometer reading, and walks them with one
 * shared cursor. first restarts at the head, next continues from the cursor, and both return null
 * once the list is exhausted. Adding an entry moves the cursor back to the start.
 */
package com.valsato.ebike.utils;

import java.util.ArrayList;

public class ServiceHistoryData {
	public class ServiceHistoryEntry {
		private String date;
		private int odometer;

		protected ServiceHistoryEntry(String date, int odometer) {
			this.date = date;
			this.odometer = odometer;
		}

		public String getDate() {
			return date;
		}

		protected void setDate(String date) {
			this.date = date;
		}

		public int getOdometer() {
			return odometer;
		}

		protected void setOdometer(int odometer) {
			this.odometer = odometer;
		}
	}

	private ArrayList<ServiceHistoryEntry> serviceHistoryEntries;
	/**
	 * Position of the entry that the next call to next returns.
	 */
	private int index;

	public ServiceHistoryData() {
		super();
		serviceHistoryEntries = new ArrayList<ServiceHistoryEntry>();
		index = 0;
	}

	public void clear()
	{
		serviceHistoryEntries.clear();
	}
	public void add(String date, int odometer) {
		index = 0;
		serviceHistoryEntries.add(new ServiceHistoryEntry(date, odometer));
		
	}
	
	public ServiceHistoryEntry first() {
		index = 0;
		if ( serviceHistoryEntries.size() > index) {
			return serviceHistoryEntries.get(index++);
		}
		return null;
	}

	public ServiceHistoryEntry next() {
		if ( serviceHistoryEntries.size() > index) {
			return serviceHistoryEntries.get(index++);
		}
		return null;
	}	
}
