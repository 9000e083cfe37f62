/*
 * Imports CSV task rows in four modes that share one RecordProcessor pipeline. Each mode builds
 * the processor with the source file, the user's long date format and the settings, and passes a
 * callback that receives each parsed task with its list name. The three creating modes set fillIds
 * to false and fillParentAndPriorSibling to true, then create each task in a list they find or
 * create by name. The update mode sets the flags the other way round and only rewrites tasks that
 * already exist. deleteList empties the default list instead of removing it, and
 * recreateDeletedList puts a removed list back at its old position.
 */
package de.velvelor.export.service.impl;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.service.IImportService;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVRecord;

public class ImportService implements IImportService
{
	/**
	 * Mutable holder that lets the update callback count rows, since a lambda cannot assign a
	 * local long.
	 */
	private final class Counter
	{
		long count;
	}
	
	private final ILocalTaskService localTaskService;
	private final ILocalTaskListService localTaskListService;
	private final IPreferenceService preferenceService;
	
	public ImportService(final ILocalTaskService localTaskService, final ILocalTaskListService localTaskListService, 
			             final IPreferenceService preferenceService)
	{
		super();
		
		assert localTaskService != null;
		assert localTaskListService != null;
		assert preferenceService != null;

		this.localTaskService = localTaskService;
		this.localTaskListService = localTaskListService;
		this.preferenceService = preferenceService;
	}

	@Override
	public long createNewLists(final File csvFile, final Long userAccountId, final String listNameSuffix, final CsvImportSettings importSettings) throws ImportException
	{
		// Keyed by the exact list name in the file, so each name creates one list however many
		// rows use it; names that differ only in case get separate lists.
		final Map<String, LocalTaskList> processedLists = new HashMap<>();
		
		return new RecordProcessor.Builder().source(csvFile).dateFormat(this.getDateFormat()).fillIds(false)
				.fillParentAndPriorSibling(true).settings(importSettings).build()
				.processRecords((recordHeader, csvRecord, localTask, listName) -> {
					LocalTaskList local = processedLists.get(listName);
					if (local == null)
					{
						// The suffix goes only on the stored name: rows for Home with the suffix
						// (2) create one list, Home(2), that holds all of them, and existing lists
						// are left untouched.
						local = new LocalTaskList(listName + listNameSuffix, userAccountId);
						this.localTaskListService.createList(local, true);
						processedLists.put(listName, local);
					}
					
					localTask.setListId(local.getId());
					this.localTaskService.createTask(localTask, true);
		});
	}

	@Override
	public long replaceAccountContent(final File csvFile, final Long userAccountId, final CsvImportSettings importSettings) throws ImportException
	{
		assert userAccountId != null;
		
		final Map<String, String> listNameToIconMap = new HashMap<>();
		// All lists are cleared before any record is read. Icons are remembered by lower-cased
		// name, so a list rebuilt from the file keeps its old icon.
		final List<LocalTaskList> taskLists = this.localTaskListService.getListsByAccount(userAccountId, false);
		if (XCollectionUtils.isNotEmpty(taskLists))
		{
			taskLists.stream().forEach((taskList) -> {
				this.deleteList(taskList);
				listNameToIconMap.put(taskList.getName().toLowerCase(), taskList.getIcon());
			});
		}
			
		return new RecordProcessor.Builder().source(csvFile).dateFormat(this.getDateFormat()).fillIds(false)
		.fillParentAndPriorSibling(true).settings(importSettings).build()
		.processRecords((recordHeader, csvRecord, localTask, listName) -> {
			// The default list survives deleteList, so it can be found here and receives its rows.
			// Any other name gets a new list on its first row and is then found by name on later
			// rows.
			LocalTaskList localTaskList = this.localTaskListService.getListByName(userAccountId, listName);
			this.assertNotAVirtualList(localTaskList, csvRecord);
			if (localTaskList == null)
			{
				localTaskList = new LocalTaskList(listName, userAccountId);
				// The lookup ignores case, so a deleted list Work passes its icon to a new list
				// work; a name with no match gets a null icon.
				localTaskList.setIcon(listNameToIconMap.get(listName.toLowerCase()));
				this.localTaskListService.createList(localTaskList, true);
			}
			
			localTask.setListId(localTaskList.getId());
			this.localTaskService.createTask(localTask, true);			
		});
	}

	@Override
	public long replaceListContent(final File csvFile, final Long userAccountId, final CsvImportSettings importSettings) throws ImportException
	{
		final Set<Long> processedLists = new HashSet<>();
		
		return new RecordProcessor.Builder().source(csvFile).dateFormat(this.getDateFormat()).fillIds(false)
		.fillParentAndPriorSibling(true).settings(importSettings).build()
		.processRecords((recordHeader, csvRecord, localTask, listName) -> {
			LocalTaskList localTaskList = this.localTaskListService.getListByName(userAccountId, listName);
			// True for a list that was not found, or that was found but not yet handled in this
			// import. Lists created or recreated earlier in this run are in processedLists and
			// just receive tasks.
			if (localTaskList != null && !processedLists.contains(localTaskList.getId()) || localTaskList == null)
			{
				this.assertNotAVirtualList(localTaskList, csvRecord);
				
				// True when deleteList removed the list itself, false when it only deleted the
				// tasks of the default list.
				boolean listId = false;
				if (localTaskList != null)
				{
					listId = this.deleteList(localTaskList);
				}
					
				if (localTaskList == null)
				{
					localTaskList = new LocalTaskList(listName, userAccountId);
					this.localTaskListService.createList(localTaskList, true);
				}
				else if (listId)
				{
					// the list itself was deleted, so it is recreated at its old position
					localTaskList = this.recreateDeletedList(localTaskList);
					this.localTaskListService.createList(localTaskList, true);
				}
				
				// Recording the id keeps later rows with the same name from deleting the list that
				// was just filled; the default list keeps its id and is recorded the same way.
				processedLists.add(localTaskList.getId());
			}
			
			localTask.setListId(localTaskList.getId());				
			this.localTaskService.createTask(localTask, true);
		});
	}

	@Override
	public long updateExistingTasks(final File csvFile, final Long userAccountId, final CsvImportSettings importSettings) throws ImportException
	{
		final Counter counter = new Counter();
		
		// fillIds(true) reads ids into the tasks, and the required LOCAL_ID column makes that id
		// column mandatory.
		new RecordProcessor.Builder().source(csvFile).dateFormat(this.getDateFormat()).fillIds(true)
				.fillParentAndPriorSibling(false).settings(importSettings)
				.requiredColumns(XCollectionUtils.createSet(ExportColumnEnum.LOCAL_ID)).build()
				.processRecords((recordHeader, csvRecord, localTask, listName) -> {
					LocalTask localTaskFromDB = null;
					
					if (localTask.getId() != null)
					{
						localTaskFromDB = this.localTaskService.findTaskById(localTask.getId());
					}
					
					// A row with no id, or with an id not found in the database, throws and ends
					// the update with that record number.
					if (localTaskFromDB == null)
					{
						throw new ImportException(Messages.IMPORT_ERROR_UPDATE_NOT_EXISTING_TASK, csvRecord.getRecordNumber(), localTask.getId());
					}
					
					// Only name, note, completed date and due date are copied; the stored task's
					// list, position and other fields are kept.
					localTaskFromDB.setName(localTask.getName());
					localTaskFromDB.setNote(localTask.getNote());
					localTaskFromDB.setCompletedDate(localTask.getCompletedDate());
					localTaskFromDB.setTaskDate(localTask.getTaskDate());
					
					this.localTaskService.updateTask(localTaskFromDB, true);
					++counter.count;
				});
		
		return counter.count;
	}
	
	/**
	 * Rows may not target a virtual list; a null list passes, because the callers then create a
	 * real one.
	 */
	private void assertNotAVirtualList(final LocalTaskList localTaskList, final CSVRecord record) throws ImportException
	{
		if (localTaskList != null && localTaskList.getType().isVirtual())
		{
			throw new ImportException(Messages.IMPORT_ERROR_CANT_IMPORT_INTO_VIRTUAL_LISTS, localTaskList.getName(), record.getRecordNumber());
		}
	}
	
	/**
	 * Returns true when the list itself was removed, and false for the default list, which is only
	 * emptied and so keeps its id and position.
	 */
	private boolean deleteList(final LocalTaskList localTaskList)
	{
		if (localTaskList.isDefaultList())
		{
			this.localTaskService.deleteAllTasksFromList(localTaskList.getId(), false);
			return false;
		}
		else
		{
			this.localTaskListService.deleteList(localTaskList.getId(), false);
			return true;
		}
	}	
	
	private SimpleDateFormat getDateFormat()
	{
		// The same long date pattern the export writes with, so exported files read back with
		// matching dates.
		return this.preferenceService.getPreferenes(GeneralPref.class).getDateFormat().getFormatLong();
	}
	
	/**
	 * Builds an unsaved copy that carries the name, account and icon; the caller creates it.
	 */
	private LocalTaskList recreateDeletedList(final LocalTaskList deletedListContent)
	{
		assert deletedListContent != null;
		
		final LocalTaskList localTaskList = new LocalTaskList(deletedListContent.getName(), deletedListContent.getAccountId());
		localTaskList.setIcon(deletedListContent.getIcon());
		
		List<LocalTaskList> taskLists = null;
		taskLists = this.localTaskListService.getListsByAccount(deletedListContent.getAccountId(), Boolean.FALSE, (LocalTaskList.TaskListType []) null);
		// Reversed so that, for lists returned in ascending position order, the loop meets higher
		// positions first and the first list below the deleted position becomes the prior sibling.
		// With remaining positions 1 and 4 and the deleted list at 3, 4 fails and 1 matches. If no
		// list is lower, no prior sibling is set.
		Collections.reverse(taskLists);
			
		for (final LocalTaskList taskListToCheckPosition : taskLists)
		{
			if (deletedListContent.getPosition() > taskListToCheckPosition.getPosition())
			{
				localTaskList.setPriorSiblingId(taskListToCheckPosition.getId());
				break;
			}
		}
		
		return localTaskList;
	}
}
