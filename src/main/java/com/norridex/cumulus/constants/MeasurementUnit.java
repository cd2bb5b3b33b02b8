/*
 * Measurement units keyed by int ID from 0 to 5; find returns null, not an exception, for any
 * other ID.
 */
package com.norridex.cumulus.constants;

public enum MeasurementUnit {
	INCH(0),
	CENTIMETER(1),
	MILLIMETER(2),
	POINT(3), // typography
	PIXEL(4),
	PICA(5); // typography
	
	private int id;

	private MeasurementUnit(int id) {
		this.id = id;
	}
	
	public static MeasurementUnit find(int id) {
		for (MeasurementUnit measurementUnit : values()) {
			if (measurementUnit.id == id) {
				return measurementUnit;
			}
		}
		
		return null;
	}
	
	public int getID() {
		return id;
	}
}
