/*
 * Carries the settings for exporting task lists as delimited text: separator, quote, which
 * completed tasks to include, how list names and line breaks are handled, and the chosen columns.
 * The fields are plain values rather than JavaFX properties and are read and written through the
 * getters and setters. xclone makes a copy whose column list is independent of this one.
 */
package de.velvelor.preference.entity;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.export.enums.CompletedFilterEnum;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakExportEnum;
import de.velvelor.export.enums.ListNameExportStrategyEnum;

import java.util.ArrayList;
import java.util.List;

public class ExportPref extends AbstractPref {

	/**
	 * A semicolon between fields and a double quote around them unless changed.
	 */
	private String separator = ";"; //$NON-NLS-1$

	private String quote = "\""; //$NON-NLS-1$

	private CompletedFilterEnum completedFilter = CompletedFilterEnum.ALL;

	private ListNameExportStrategyEnum listNameExportStrategy = ListNameExportStrategyEnum.USE_ORIGINAL;

	private LineBreakExportEnum lineBreakReplacing = LineBreakExportEnum.OFF;

	/**
	 * The default selection is six columns, in the listed order.
	 */
	private List<ExportColumnEnum> columns = XCollectionUtils.createList(ExportColumnEnum.TASKLIST_NAME,
			ExportColumnEnum.NAME,
			ExportColumnEnum.NOTES,
			ExportColumnEnum.DUE_DATE,
			ExportColumnEnum.COMPLETED_DATE,
			ExportColumnEnum.DEPTH);

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this
	 * preference.
	 */
	public List<ExportColumnEnum> getColumns() {
		return columns;
	}

	public CompletedFilterEnum getCompletedFilter() {
		return completedFilter;
	}

	public LineBreakExportEnum getLineBreakReplacing() {
		return lineBreakReplacing;
	}

	public ListNameExportStrategyEnum getListNameExportStrategy() {
		return listNameExportStrategy;
	}

	public String getQuote() {
		return quote;
	}

	public String getSeparator() {
		return separator;
	}

	/**
	 * Stores the given reference as is, so later edits to the caller's list show up here.
	 */
	public void setColumns(List<ExportColumnEnum> columns) {
		this.columns = columns;
	}

	public void setCompletedFilter(CompletedFilterEnum completedFilter) {
		this.completedFilter = completedFilter;
	}

	public void setLineBreakReplacing(LineBreakExportEnum lineBreakReplacing) {
		this.lineBreakReplacing = lineBreakReplacing;
	}

	public void setListNameExportStrategy(ListNameExportStrategyEnum listNameExportStrategy) {
		this.listNameExportStrategy = listNameExportStrategy;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/**
	 * Copies the column list into a new ArrayList, so the clone's columns can change without
	 * touching this instance; the strings and enum values are shared because they cannot change.
	 */
	@Override
	public ExportPref xclone() {
		ExportPref clone = new ExportPref();
		clone.quote = quote;
		clone.separator = separator;
		clone.columns = new ArrayList<ExportColumnEnum>(columns);
		clone.completedFilter = completedFilter;
		clone.lineBreakReplacing = lineBreakReplacing;
		clone.listNameExportStrategy = listNameExportStrategy;
		return clone;
	}

}
