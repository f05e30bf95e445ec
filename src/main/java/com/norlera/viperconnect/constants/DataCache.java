/*
 * Holds the current panel ID in one mutable static field, shared across the whole process.
 */
package com.norlera.viperconnect.constants;

public class DataCache {

	public static String panelID;
}
