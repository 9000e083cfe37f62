/*
 * Converts single CSV cell strings into booleans, dates, numbers and millisecond timestamps for
 * the importer, and formats timestamps back into text for the exporter. Each parser takes the
 * record number and the column, so a bad value becomes an ImportException that names the record,
 * the column label, the offending text and an example of accepted input. Empty input yields false
 * for booleans and null for numbers and timestamps. Both timestamp methods build the same pattern
 * from the user's long date pattern plus TIME_FORMAT, so text written by timestampToString can be
 * read back by longFromTimestamp.
 */
package de.velvelor.export.service.impl;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.service.IImportService.ImportException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class CsvConverterUtils
{
	/**
	 * Appended after a space to the long date pattern for timestamps; S is the millisecond field,
	 * so a time part reads like 13:05:09_250.
	 */
	static final String TIME_FORMAT  = "HH:mm:ss_S";
	
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	
	/**
	 * Matching ignores case, so TRUE or False are accepted; any other non-empty text, such as yes,
	 * aborts the import and lists the two accepted words.
	 */
	static boolean booleanFromString(String str, long recordNumber, ExportColumnEnum column) throws ImportException
	{
		if (XStringUtils.isEmpty(str))
		{
			return false;
		}
		else if (TRUE.equalsIgnoreCase(str))
		{
			return Boolean.TRUE;
		}
		else if (FALSE.equalsIgnoreCase(str))
		{
			return Boolean.FALSE;
		}
		else
		{
			throw new ImportException(Messages.IMPORT_ERROR_VALUE_CONVERSION_BOOLEAN, recordNumber, column.getLabel().getString(), str,
			        TRUE + ", " + FALSE);
		}
	}
	
	static Date dateFromString(String str, DateFormat dateFormatLong, long recordNumber, ExportColumnEnum column) throws ImportException
	{
		try
		{
			return XDateUtils.parseSync(str, dateFormatLong);
		}
		catch(ParseException ex)
		{
			// The message shows a fixed sample date formatted with the expected pattern, so the
			// user sees the required layout.
			throw new ImportException(Messages.IMPORT_ERROR_VALUE_CONVERSION_DATE, recordNumber,  column.getLabel().getString(), str, 
			        XDateUtils.formatSync(XDateUtils.createDate(2012, 12, 24), dateFormatLong));
		}
	}
	
	static Integer integerFromString(String str, long recordNumber, ExportColumnEnum column) throws ImportException
	{
		if (XStringUtils.isEmpty(str))
		{
			return null;
		}
		
		try 
		{
			return Integer.valueOf(str);
		}
		catch(NumberFormatException ex)
		{
			// Also reached on overflow: 3000000000 exceeds the Integer range and is reported like
			// non-numeric text.
			throw new ImportException(Messages.IMPORT_ERROR_VALUE_CONVERSION_NUMBER, recordNumber, column.getLabel().getString(), str, "1, 2, 3, ...");
		}
	}
	
	static Long longFromString(String str, long recordNumber, ExportColumnEnum column) throws ImportException
	{
		if (XStringUtils.isEmpty(str))
		{
			return null;
		}
		
		try 
		{
			return Long.valueOf(str);
		}
		catch(NumberFormatException ex)
		{
			throw new ImportException(Messages.IMPORT_ERROR_VALUE_CONVERSION_NUMBER, recordNumber, column.getLabel().getString(), str, "1, 2, 3, ...");
		}
	}
	
	static Long longFromTimestamp(String str, SimpleDateFormat dateFormatLong, long recordNumber, ExportColumnEnum column) throws ImportException
	{
		if (XStringUtils.isEmpty(str))
		{
			return null;
		}
		
		final DateFormat dateTimeFormat = new SimpleDateFormat(dateFormatLong.toPattern() + " " + TIME_FORMAT);
		try
		{
			return XDateUtils.parse(str, dateTimeFormat).getTime();
		}
		catch (ParseException e)
		{
			throw new ImportException(Messages.IMPORT_ERROR_VALUE_CONVERSION_DATE, recordNumber, column.getLabel().getString(), str, 
			        XDateUtils.format(new Date(), dateTimeFormat));
		}
	}
	
	static String timestampToString(Long time, SimpleDateFormat dateFormatLong)
	{
		if (time == null)
		{
			return "";
		}
		
		final DateFormat dateTimeFormat = new SimpleDateFormat(dateFormatLong.toPattern() + " " + TIME_FORMAT);
		return XDateUtils.format(new Date(time), dateTimeFormat);
	}
	
	private CsvConverterUtils()
	{ }	
}
