package de.velvelor.export.service;

import de.velvelor.export.enums.CompletedFilterEnum;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakExportEnum;
import de.velvelor.export.enums.ListNameExportStrategyEnum;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IExportService
{
	/**
	 * Settings for one export run. The export asserts this object is non-null. A completedFilter
	 * of null writes only the header row, because none of the three filter branches then match.
	 */
	public final class CsvExportSettings
	{
		public CompletedFilterEnum completedFilter;
		/**
		 * Separator and quote are handed unchanged to the CSV format. An import must use the same
		 * characters to read the file back.
		 */
		public char separator;
		public char quote;
		public LineBreakExportEnum lineBreakReplacing;
		public ListNameExportStrategyEnum listNameExportStrategy;
	}
	
	/**
	 * Exports the given list of lists into the given file.
	 * <p>
	 * Columns that are contained in the columnsToExport list are written to the file. Each list and its subtasks are written on separate lines
	 * in the order as they are given in the parameter.
	 * 
	 * @param targetCsv
	 *            CSV file to create
	 * @param listsToExport
	 * @param columnsToExport
	 * @param settings
	 * 
	 * @throws IOException
	 */
	void export(File targetCsv, List<LocalTaskList> listsToExport, List<ExportColumnEnum> columnsToExport, CsvExportSettings settings) throws IOException;
}
