/*
 * Writes task lists to a UTF-8 CSV file. createPrinter recreates the target file and puts a byte
 * order mark first, and writeHeader emits one label per chosen column. Each list is then turned
 * into a task tree whose nodes are visited, collapsed subtrees included. Every node that passes
 * the completed filter becomes one row through writeLine, with cells in the header's column order.
 * IOExceptions raised inside the visitor lambda are carried out as IOExceptionWrapper and rethrown
 * unwrapped, and try-with-resources closes the printer on every exit.
 */
package de.velvelor.export.service.impl;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.tree.TreeProcessor;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.export.enums.CompletedFilterEnum;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakExportEnum;
import de.velvelor.export.enums.ListNameExportStrategyEnum;
import de.velvelor.export.service.IExportService;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.enums.DateFormatEnum;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskTreeBuilderService;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ExportService implements IExportService, EncodingConstants
{
	private final ILocalTaskListService localTaskListService;
	private final IPreferenceService preferenceService;
	private final ILocalTaskTreeBuilderService localTaskTreeBuilderService;
	
	public ExportService(ILocalTaskListService localTaskListService, IPreferenceService preferenceService,
			ILocalTaskTreeBuilderService localTaskTreeBuilderService)
	{
		super();
		assert localTaskListService != null;
		assert preferenceService != null;
		assert localTaskTreeBuilderService != null;

		this.localTaskListService = localTaskListService;
		this.preferenceService = preferenceService;
		this.localTaskTreeBuilderService = localTaskTreeBuilderService;
	}

	@Override
	public void export(File targetCsv, final List<LocalTaskList> listsToExport, final List<ExportColumnEnum> columnsToExport,
	        final CsvExportSettings settings) throws IOException
    {
		assert XCollectionUtils.isNotEmpty(columnsToExport);
		assert listsToExport != null;
		assert targetCsv != null;
		assert settings != null;
		
		// Closing the printer flushes the buffered writer chain into the file stream; without it,
		// trailing rows could stay in the buffer.
		try (
			// @formatter:off
			final CSVPrinter csvPrinter = createPrinter(targetCsv, settings);
			// @formatter:on
		)
        {
	        writeHeader(csvPrinter, columnsToExport);
	        
			for(final LocalTaskList list : listsToExport)
			{
				final ITree<Long, Long, LocalTask> treeToExport = localTaskTreeBuilderService.createTreeForList(list, false, false);
				try
				{
					// The visitor cannot throw checked exceptions, hence the wrapping below. The
					// filter tests each node on its own: with COMPLETED, an uncompleted task
					// yields no row whatever its parent or children are.
					new TreeProcessor.Builder<>(treeToExport).visitCollapsedSubTrees(true).build().processTree((node, index) -> {
						if (CompletedFilterEnum.ALL == settings.completedFilter
					            || (CompletedFilterEnum.COMPLETED == settings.completedFilter && node.getItem().isCompleted())
							|| (CompletedFilterEnum.UNCOMPLETED == settings.completedFilter && !node.getItem().isCompleted()))
						{
							try
                            {
	                            writeLine(csvPrinter, list.getId(), columnsToExport, node, settings);
                            }
							catch(IOException ex)
	                        {
		                        throw new IOExceptionWrapper(ex);
	                        }
						}
					});
				}
				catch(IOExceptionWrapper ex)
				{
					// Rethrows the original IOException, so callers see the declared checked type
					// rather than the runtime wrapper.
					throw ex.ioException;
				}
			}
        }
    }
	
	private CSVPrinter createPrinter(final File targetCsv, final CsvExportSettings importSettings) throws IOException
	{
		// An existing file is replaced, so an export never appends to an earlier one.
		if (targetCsv.exists())
		{
			targetCsv.delete();
		}
		
		targetCsv.createNewFile();
		
		// Only separator and quote come from the settings; every other setting, such as the record
		// separator, keeps its CSVFormat.DEFAULT value.
		final CSVFormat csvFileFormat = CSVFormat.DEFAULT.withDelimiter(importSettings.separator).withQuote(importSettings.quote);
		final PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(targetCsv), ENCODING));
		// Written before the CSVPrinter is created, so the byte order mark comes before the header
		// row.
		writer.write(UTF8_BOM);
		
		return new CSVPrinter(new BufferedWriter(writer), csvFileFormat);
	}
	
	/**
	 * Empty or null text and the OFF setting return the text unchanged. Otherwise every \n is
	 * replaced by the chosen symbol, so a two-line note fits on one line of the cell, while a \r
	 * before the \n stays in place.
	 */
	private String replaceLineBreaks(final String text, final CsvExportSettings importSettings)
	{
		if (XStringUtils.isEmpty(text) || importSettings.lineBreakReplacing == LineBreakExportEnum.OFF)
		{
			return text;
		}
		else
		{
			return text.replaceAll("\n", importSettings.lineBreakReplacing.getSymbol());
		}
	}
	
	/**
	 * Labels follow the order of the column list, which writeLine must match cell for cell.
	 */
	private void writeHeader(final CSVPrinter csvPrinter, final List<ExportColumnEnum> columnsToExport) throws IOException
	{
		for (final ExportColumnEnum columnToExport : columnsToExport)
		{
			csvPrinter.print(columnToExport.getLabel().getString());
		}
		
		csvPrinter.println();
	}
	
	private void writeLine(final CSVPrinter csvPrinter, final Long listId, final List<ExportColumnEnum> columnsToExport, final TreeNode<LocalTask> node, 
		final CsvExportSettings importSettings) throws IOException
	{
		// Date cells use the user's long date format, the same one ImportService reads with, so
		// completed and due dates survive a round trip.
		final DateFormatEnum dateFormat = this.preferenceService.getPreferenes(GeneralPref.class).getDateFormat();
		
		for (int i = 0; i < columnsToExport.size(); i++)
		{
			switch (columnsToExport.get(i))
			{
				case COMPLETED:
					csvPrinter.print(node.getItem().isCompleted());
					break;
				case COMPLETED_DATE:
					csvPrinter.print(XDateUtils.formatSync(node.getItem().getCompletedDate(), dateFormat.getFormatLong()));
					break;
				case DEPTH:
					csvPrinter.print(node.gethLevel());
					break;
				case DUE_DATE:
					csvPrinter.print(XDateUtils.formatSync(node.getItem().getTaskDate(), dateFormat.getFormatLong()));
					break;
				case GOOGLE_ID:
					csvPrinter.print(node.getItem().getGoogleId());
					break;
				case LOCAL_ID:
					csvPrinter.print(node.getItem().getId());
					break;
				case NAME:
					csvPrinter.print(replaceLineBreaks(node.getItem().getName(), importSettings));
					break;
				case NOTES:
					csvPrinter.print(replaceLineBreaks(node.getItem().getNote(), importSettings));
					break;
				case TASKLIST_NAME: {
					// USE_ORIGINAL names the list the task is stored in; any other strategy writes
					// the name of the list being exported. A list that cannot be found gives a
					// null cell.
					final Long taskListId = importSettings.listNameExportStrategy == ListNameExportStrategyEnum.USE_ORIGINAL ? node.getItem().getListId() : listId;
					final LocalTaskList taskList = localTaskListService.getListById(taskListId);
					csvPrinter.print(taskList != null ? taskList.getName() : null);
					break;
				}
				case LAST_MODIFIED:
					// Uses the date pattern plus time with milliseconds, the form that
					// longFromTimestamp parses on import.
					csvPrinter.print(CsvConverterUtils.timestampToString(node.getItem().getLastModified(), dateFormat.getFormatLong()));
					break;
				default:
					// Reached only for a column value that has no case above.
					Emergency.unexpectedValueInSwitch(columnsToExport.get(i));
			}
		}
		
		csvPrinter.println();
	}
	
	/**
	 * Unchecked carrier that lets an IOException leave the TreeProcessor lambda; export unwraps it
	 * before it reaches callers.
	 */
	private static final class IOExceptionWrapper extends RuntimeException
	{
		IOException ioException;
		
		private IOExceptionWrapper(final IOException ioException)
        {
	        super();
	        this.ioException = ioException;
        }
	}
}
