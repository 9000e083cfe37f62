/*
 * Holds the settings for importing delimited text: a suffix, a field separator, a quote character
 * and how line breaks are inserted. These are plain fields with getters and setters, copied field
 * by field in xclone.
 */
package de.velvelor.preference.entity;

import de.velvelor.export.enums.LineBreakImportEnum;

public class ImportPref extends AbstractPref {

	private String suffix = "_import"; //$NON-NLS-1$

	private String separator = ";"; //$NON-NLS-1$

	private String quote = "\""; //$NON-NLS-1$

	private LineBreakImportEnum lineBreakInserts = LineBreakImportEnum.OFF;

	public LineBreakImportEnum getLineBreakInserts() {
		return lineBreakInserts;
	}

	public String getQuote() {
		return quote;
	}

	public String getSeparator() {
		return separator;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setLineBreakInserts(LineBreakImportEnum lineBreakInserts) {
		this.lineBreakInserts = lineBreakInserts;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * All four fields are strings or enum values, which cannot change, so copying the references
	 * gives a clone that shares no mutable state.
	 */
	@Override
	public ImportPref xclone() {
		ImportPref clone = new ImportPref();
		clone.lineBreakInserts = lineBreakInserts;
		clone.quote = quote;
		clone.separator = separator;
		clone.suffix = suffix;
		return clone;
	}

}
