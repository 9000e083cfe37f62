/*
 * Encoding name and byte order mark character written at the start of exported CSV files.
 */
package de.velvelor.export.service.impl;

public interface EncodingConstants
{
	public static final char UTF8_BOM = (char) 0xFEFF;
	public static final String ENCODING = "UTF-8";
	
}
