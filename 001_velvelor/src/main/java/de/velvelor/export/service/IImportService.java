package de.velvelor.export.service;

import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.export.enums.LineBreakImportEnum;

import java.io.File;

public interface IImportService
{
	/**
	 * Settings for reading a CSV file. The three-argument constructor stores its
	 * lineBreakReplacing argument in lineBreakInserts.
	 */
	public final class CsvImportSettings
	{
		public char separator;
		public char quote;
		public LineBreakImportEnum lineBreakInserts;
		
		public CsvImportSettings()
		{ }
		
		public CsvImportSettings(char separator, char quote, LineBreakImportEnum lineBreakReplacing)
		{
			super();
			this.separator = separator;
			this.quote = quote;
			this.lineBreakInserts = lineBreakReplacing;
		}
	}
	
	/**
	 * Checked exception that carries a localized resource and its format arguments instead of a
	 * fixed text. Import callbacks throw it to abort with a message that names the record and the
	 * offending value.
	 */
	public static final class ImportException extends Exception
	{
		private final AbstractResource resource;
		private final Object[] resourceArgs;
		
		public ImportException(AbstractResource resource, Object ... args)
		{
			super();
			this.resource = resource;
			this.resourceArgs = args;
		}
		
		@Override
		public String getMessage()
		{
			// The text is built from the resource on every call, not once when the exception is
			// created.
			return resource.getString(resourceArgs);
		}
		
		public AbstractResource getResource()
		{
			return resource;
		}
		
		/**
		 * Returns the same array that was passed to the constructor.
		 */
		public Object[] getResourceArgs()
		{
			return resourceArgs;
		}
	}
	
	/**
	 * Creates new lists and tasks from the given CSV file.
	 * <p>
	 * Existing task lists or task will be untouched.
	 * 
	 * @param csvFile
	 * @param userAccountId
	 *            owner of the new tasks
	 * @param listNameSuffix
	 *            appended to list names when they've been created
	 * @param importSettings
	 * @return count of new tasks
	 * @throws ImportException
	 */
	long createNewLists(File csvFile, Long userAccountId, String listNameSuffix, CsvImportSettings importSettings) throws ImportException;
	
	/**
	 * Imports the given CSV file and replaces the complete account content with the new tasks and lists.
	 * <p>
	 * All old tasks and lists will get <b>deleted</b> from account! Only new tasks and lists from the import file are there at the end of the
	 * procedure.
	 * 
	 * @param csvFile
	 * @param userAccountId
	 * @param importSettings
	 * @return count of new tasks
	 * @throws ImportException
	 */
	long replaceAccountContent(File csvFile, Long userAccountId, CsvImportSettings importSettings) throws ImportException;
	
	/**
	 * Imports the given CSV file and replaces the contents of the lists given in the file with the new contents.
	 * <p>
	 * Each list in the file will get <b>deleted</b> from account. All the tasks that were already inside it will be deleted. Each list will be
	 * filled only with tasks that are contained in the CSV file.
	 * <p>
	 * <b>THE POSITION OF THE DELETED LISTS WILL BE PRESERVED!</b> A deleted list is recreated behind the nearest list of the account that has
	 * a lower position than the deleted one.
	 * 
	 * @param csvFile
	 *            containing the tasks with position and indent
	 * @param userAccountId
	 *            id of the destination account
	 * @param importSettings
	 * @return count of new tasks
	 * @throws ImportException
	 */
	long replaceListContent(File csvFile, Long userAccountId, CsvImportSettings importSettings) throws ImportException;
	
	/**
	 * Changes tasks (name, note, completed date, due date) that already exist (have Id, are in DB) with the data from the given file
	 * 
	 * @param csvFile
	 *            The CSV file that contains data in the format written by the export
	 * @param userAccountId
	 * @param importSettings
	 * @return count of updated tasks
	 * @throws ImportException
	 */
	long updateExistingTasks(File csvFile, Long userAccountId, CsvImportSettings importSettings) throws ImportException;
}
