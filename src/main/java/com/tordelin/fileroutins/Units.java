/*
 * Converts lengths between millimetres, centimetres, inches, points, dxa, EMU and pixels.
 * convert() builds a fresh instance, calls the setter for the source unit, which fills all seven
 * fields, and then reads the getter for the target unit. The fixed ratios are 2.54 cm and 72 pt
 * per inch, 20 dxa per point, 635 EMU per dxa and 9525 EMU per pixel. So one pixel is 15 dxa, and
 * an inch is 96 px. Two helpers scale values by DPI or turn sp into pixels.
 */
package com.tordelin.fileroutins;

import android.content.Context;
import android.util.TypedValue;

/**
 *
 * Conversion between different units.
 *
 */
public class Units {
	/**
	 * Codes accepted by convert(); any other value matches no case in either switch.
	 */
	public static final int MM = 0;
	public static final int CM = 1;
	public static final int IN = 2;
	public static final int PT = 3;
	public static final int DXA = 4;
	public static final int EMU = 5;
	public static final int PX = 6;

	public static final double DEFAULT_DPI = 72.0;

	public static int convertSpToPixels(float sp, Context context) {
		// The cast truncates, so 14.7 becomes 14.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp, context.getResources().getDisplayMetrics());
		return px;
	}

	public static double rescaleToDPI(double value, int newDPI) {
		// Scales by newDPI/72, so 96 gives a factor of 4/3.
		return ((newDPI * value) / DEFAULT_DPI);
	}

	public static double convert(int from_unit, int to_unit, double value) {
		
		// A new instance per call, so convert keeps no state between calls.
		Units cu = new Units();
		
		switch(from_unit) {
			case MM:
				cu.setMillimeters(value);
				break;
			case CM:
				cu.setCentimeters(value);
				break;
			case IN:
				cu.setInches(value);
				break;
			case PT:
				cu.setPoints(value);
				break;
			case DXA:
				cu.setDxa(value);
				break;
			case EMU:
				cu.setEmu(value);
				break;
			case PX:
				cu.setPixels(value);
				break;
		}
		
		switch(to_unit) {
			case MM:
				return cu.getMillimeters();
			case CM:
				return cu.getCentimeters();
			case IN:
				return cu.getInches();
			case PT:
				return cu.getPoints();
			case DXA:
				return cu.getDxa();
			case EMU:
				return cu.getEmu();
			case PX:
				return cu.getPixels();
		}
		// Reached for an unknown to_unit. An unknown from_unit leaves every field at zero, so its
		// result is 0 too.
		return 0;
	}
	
	/**
	 * One length held in every unit at once. Each setter overwrites all seven fields, so the last
	 * setter called decides them all.
	 */
	private double millimeters = 0.0;
	private double centimeters = 0.0;
	private double inches = 0.0;
	private double points = 0.0;
	private double dxa = 0.0;
	private double emu = 0.0;
	private double pixels = 0.0;

	public Units() {

	}

	/**
	 * Example: 25.4 mm gives 2.54 cm, 1 in, 72 pt, 1440 dxa, 914400 EMU and 96 px.
	 */
	public void setMillimeters(double millimeters) {
		this.millimeters = millimeters;
		this.centimeters = millimeters / 10;
		this.inches = centimeters / 2.54;
		this.points = inches * 72;
		this.dxa = points * 20;
		this.emu = dxa * 635;
		this.pixels = emu / 9525;
	}

	public void setCentimeters(double centimeters) {
		this.centimeters = centimeters;
		this.inches = centimeters / 2.54;
		this.points = inches * 72;
		this.dxa = points * 20;
		this.emu = dxa * 635;
		this.pixels = emu / 9525;
		this.millimeters = centimeters * 10;
	}

	public void setDxa(double dxa) {
		this.dxa = dxa;
		this.emu = this.dxa * 635;
		this.pixels = emu / 9525;
		this.points = dxa / 20;
		this.inches = points / 72;
		this.centimeters = inches * 2.54;
		this.millimeters = centimeters * 10;
	}

	public void setPoints(double points) {
		this.points = points;
		this.dxa = points * 20;
		this.emu = dxa * 635;
		this.pixels = emu / 9525;
		this.inches = points / 72;
		this.centimeters = inches * 2.54;
		this.millimeters = centimeters * 10;
	}

	public void setInches(double inches) {
		this.inches = inches;
		this.points = inches * 72;
		this.dxa = points * 20;
		this.emu = dxa * 635;
		this.pixels = emu / 9525;
		this.centimeters = inches * 2.54;
		this.millimeters = centimeters * 10;
	}
	
	public void setEmu(double emu) {
		this.emu = emu;
		this.dxa = emu / 635;
		this.pixels = emu / 9525;
		this.points = dxa / 20;
		this.inches = points / 72;
		this.centimeters = inches * 2.54;
		this.millimeters = centimeters * 10;
	}

	/**
	 * Example: 10 px gives 95250 EMU, 150 dxa and 7.5 pt.
	 */
	public void setPixels(double pixels) {
		this.pixels = pixels;
		this.emu = pixels * 9525;
		this.dxa = emu / 635;
		this.points = dxa / 20;
		this.inches = points / 72;
		this.centimeters = inches * 2.54;
		this.millimeters = centimeters * 10;
	}

	public double getMillimeters() {
		return millimeters;
	}
	public double getCentimeters() {
		return centimeters;
	}
	public double getDxa() {
		return dxa;
	}
	public double getPoints() {
		return points;
	}
	public double getInches() {
		return inches;
	}
	public double getEmu() {
		return emu;
	}
	public double getPixels() {
		return pixels;
	}
}
