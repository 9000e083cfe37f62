/*
 * Names the application's localised texts: each public constant wraps one dotted resource key
 * handed to AbstractResource, and text is obtained by calling getString on a constant, as the
 * IOException helper does with an argument. The helper chooses between two connection-error
 * constants by exception type. Constants are grouped by a key prefix, often with title, subTitle,
 * message and button entries beneath it. Key strings are used verbatim and sometimes differ from
 * constant names in spelling, casing or prefix, so match resource entries by the key, not by the
 * constant.
 */
package de.velvelor.application.i18n;

import de.velvelor.base.i18n.AbstractResource;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Every constant is created during class initialisation, before any static method here can run, so
 * getPrettyIoExceptionMessage may refer to constants declared below it.
 */
public class Messages extends AbstractResource {
	/**
	 * Provides a localised message to describe an IOException.
	 * 
	 * Checks for some special cases first before calling getMessage.
	 * 
	 * @param e IOException to localise
	 * @return Localised message for the exception.
	 */
	public static String getPrettyIoExceptionMessage(IOException e) {
		// UnknownHostException is a subclass of IOException and is tested first; an
		// UnknownHostException with message "x" yields ERROR_CONNECTING_TO_HOST.getString("x").
		if (e instanceof UnknownHostException) {
			return Messages.ERROR_CONNECTING_TO_HOST.getString(e.getMessage());
		} else {
			// Every other IOException, including ones unrelated to networking such as file errors,
			// gets the internet-connection text; getMessage may be null and is passed on
			// unchanged.
			return Messages.ERROR_CONNECTING_TO_INTERNET.getString(e.getMessage());
		}
	}

	/**
	 * Public, so code outside this class can create further keys; here the key is only passed to
	 * the AbstractResource constructor.
	 */
	public Messages(final String key) {
		super(key);
	}

	/**
	 * Four keys under accountEditPm.validation, each constant named after the key's last segment.
	 */
	public static final Messages ACCOUNTEDITPM_VALIDATION_ACCOUNT_ALLREADY_EXISTS = new Messages("accountEditPm.validation.accountAllreadyExists");
	public static final Messages ACCOUNTEDITPM_VALIDATION_GENERAL_ERROR = new Messages("accountEditPm.validation.generalError");
	public static final Messages ACCOUNTEDITPM_VALIDATION_WRONG_CREDENTIALS = new Messages("accountEditPm.validation.wrongCredentials");
	public static final Messages ACCOUNTEDITPM_VALIDATION_UNSUPPORTED_CHALLENGE_TYPE = new Messages("accountEditPm.validation.unsupportedChallengeType");

	/**
	 * Same accountEditPm prefix but without the validation segment, unlike the four constants
	 * above.
	 */
	public static final Messages ACCOUNTEDITPM_ACCOUNT_NOT_AUTHORIZED = new Messages("accountEditPm.accountNotAuthorized");

	/**
	 * Group pattern: prefix, then button.cancel, button.ok, message, subTitle and title; subTitle
	 * is camel-cased in the key while constants write SUBTITLE.
	 */
	public static final Messages ALLOW_MOVE_TASKS_BETWEEN_LISTS_BUTTON_CANCEL = new Messages("allowMoveTasksBetweenLists.button.cancel");
	public static final Messages ALLOW_MOVE_TASKS_BETWEEN_LISTS_BUTTON_OK = new Messages("allowMoveTasksBetweenLists.button.ok");
	public static final Messages ALLOW_MOVE_TASKS_BETWEEN_LISTS_MESSAGE = new Messages("allowMoveTasksBetweenLists.message");
	public static final Messages ALLOW_MOVE_TASKS_BETWEEN_LISTS_SUBTITLE = new Messages("allowMoveTasksBetweenLists.subTitle");
	public static final Messages ALLOW_MOVE_TASKS_BETWEEN_LISTS_TITLE = new Messages("allowMoveTasksBetweenLists.title");

	/**
	 * This group has button.ok, message and title only, with no subTitle or cancel key.
	 */
	public static final Messages CANCEL_SYNC_ON_SHUTDOWN_BUTTON_OK = new Messages("cancelSyncOnShutdown.button.ok");
	public static final Messages CANCEL_SYNC_ON_SHUTDOWN_MESSAGE = new Messages("cancelSyncOnShutdown.message");
	public static final Messages CANCEL_SYNC_ON_SHUTDOWN_TITLE = new Messages("cancelSyncOnShutdown.title");

	/**
	 * The two cantMoveTask groups each define only message and title.
	 */
	public static final Messages CANT_MOVE_TASK_TO_CHILD_COLLECTION_MESSAGE = new Messages("cantMoveTaskToChildCollection.message");
	public static final Messages CANT_MOVE_TASK_TO_CHILD_COLLECTION_TITLE = new Messages("cantMoveTaskToChildCollection.title");

	public static final Messages CANT_MOVE_TASK_TO_SORTED_LIST_MESSAGE = new Messages("cantMoveTaskToSortedList.message");
	public static final Messages CANT_MOVE_TASK_TO_SORTED_LIST_TITLE = new Messages("cantMoveTaskToSortedList.title");

	/**
	 * Follows the message, subTitle, title pattern, as do the next three delete groups.
	 */
	public static final Messages DELETE_ACCOUNT_MESSAGE = new Messages("deleteAccount.message");
	public static final Messages DELETE_ACCOUNT_SUBTITLE = new Messages("deleteAccount.subTitle");
	public static final Messages DELETE_ACCOUNT_TITLE = new Messages("deleteAccount.title");

	public static final Messages DELETE_COMPLETED_TASKS_IN_SUB_TREE_MESSAGE = new Messages("deleteCompletedTasksInSubTree.message");
	public static final Messages DELETE_COMPLETED_TASKS_IN_SUB_TREE_SUBTITLE = new Messages("deleteCompletedTasksInSubTree.subTitle");
	public static final Messages DELETE_COMPLETED_TASKS_IN_SUB_TREE_TITLE = new Messages("deleteCompletedTasksInSubTree.title");

	public static final Messages DELETE_COMPLETED_TASKS_MESSAGE = new Messages("deleteCompletedTasks.message");
	public static final Messages DELETE_COMPLETED_TASKS_SUBTITLE = new Messages("deleteCompletedTasks.subTitle");
	public static final Messages DELETE_COMPLETED_TASKS_TITLE = new Messages("deleteCompletedTasks.title");

	public static final Messages DELETE_DEFAULT_TASKLIST_MESSAGE = new Messages("deleteDefaultTasklist.message");
	public static final Messages DELETE_DEFAULT_TASKLIST_SUBTITLE = new Messages("deleteDefaultTasklist.subTitle");
	public static final Messages DELETE_DEFAULT_TASKLIST_TITLE = new Messages("deleteDefaultTasklist.title");

	/**
	 * The multiple-task key uses the segment mutiple, while the recursive group below uses
	 * multiple; each resource entry must carry the same spelling as its key.
	 */
	public static final Messages DELETE_TASK_MESSAGE = new Messages("deleteTask.message");
	public static final Messages DELETE_TASK_MULTIPLE_MESSAGE = new Messages("deleteTask.mutiple.message");
	public static final Messages DELETE_TASK_SUBTITLE = new Messages("deleteTask.subTitle");
	public static final Messages DELETE_TASK_TITLE = new Messages("deleteTask.title");

	public static final Messages DELETE_TASK_RECURSIVE_MESSAGE = new Messages("deleteTaskRecursive.message");
	public static final Messages DELETE_TASK_RECURSIVE_MULTIPLE_MESSAGE = new Messages("deleteTaskRecursive.multiple.message");
	public static final Messages DELETE_TASK_RECURSIVE_SUBTITLE = new Messages("deleteTaskRecursive.subTitle");
	public static final Messages DELETE_TASK_RECURSIVE_TITLE = new Messages("deleteTaskRecursive.title");

	public static final Messages DELETE_TASKLIST_MESSAGE = new Messages("deleteTasklist.message");
	public static final Messages DELETE_TASKLIST_SUBTITLE = new Messages("deleteTasklist.subTitle");
	public static final Messages DELETE_TASKLIST_TITLE = new Messages("deleteTasklist.title");

	/**
	 * A lone message key reusing the deleteTasklist stem; it has no title or subTitle of its own.
	 */
	public static final Messages DELETE_TASKLISTANDTASKS_MESSAGE = new Messages("deleteTasklistAndTasks.message");

	/**
	 * Flat keys without dots; ERROR_CONNECTING_TO_HOST and ERROR_CONNECTING_TO_INTERNET are the
	 * two chosen by getPrettyIoExceptionMessage.
	 */
	public static final Messages ERROR_CONNECTING_TO_HOST = new Messages("errorConnectingToHost");
	public static final Messages ERROR_CONNECTING_TO_INTERNET = new Messages("errorConnectingToInternet");
	public static final Messages ERROR_DOWNLOADING_UPDATE = new Messages("errorDownloadingUpdate");
	public static final Messages ERROR_IN_APP_START_PROCEDURE = new Messages("errorInAppStartProcedure");
	/**
	 * The constant says START_PROCEDURE but the key is errorInGuiStartup, unlike the app variant
	 * above whose key ends in StartProcedure.
	 */
	public static final Messages ERROR_IN_GUI_START_PROCEDURE = new Messages("errorInGuiStartup");

	/**
	 * A pair with only message and title keys.
	 */
	public static final Messages GENERAL_ERROR_MESSAGE = new Messages("generalError.message");
	public static final Messages GENERAL_ERROR_TITLE = new Messages("generalError.title");

	/**
	 * The getFullLicense and getTrialLicense groups each define message and title.
	 */
	public static final Messages GET_FULL_LICENSE_MESSAGE = new Messages("getFullLicense.message");
	public static final Messages GET_FULL_LICENSE_TITLE = new Messages("getFullLicense.title");

	public static final Messages GET_TRIAL_LICENSE_MESSAGE = new Messages("getTrialLicense.message");
	public static final Messages GET_TRIAL_LICENSE_TITLE = new Messages("getTrialLicense.title");

	/**
	 * Its button key sits at licenseExpiresSoon.button.getLicense, one level deeper than message
	 * and title.
	 */
	public static final Messages LICENSE_EXPIRES_SOON_BUTTON_GET_LICENSE = new Messages("licenseExpiresSoon.button.getLicense");
	public static final Messages LICENSE_EXPIRES_SOON_MESSAGE = new Messages("licenseExpiresSoon.message");
	public static final Messages LICENSE_EXPIRES_SOON_TITLE = new Messages("licenseExpiresSoon.title");

	/**
	 * Constants say LICENSEEDITVIEW, yet keys start with liccenseEditPm.validation; search for the
	 * key string, not the constant name, when editing resources.
	 */
	public static final Messages LICENSEEDITVIEW_VALIDATION_EMPTY = new Messages("liccenseEditPm.validation.empty");
	public static final Messages LICENSEEDITVIEW_VALIDATION_EXPIRED = new Messages("liccenseEditPm.validation.expired");
	public static final Messages LICENSEEDITVIEW_VALIDATION_INVALID = new Messages("liccenseEditPm.validation.invalid");

	/**
	 * The major variant has skip and openWebPage buttons but, unlike updateAvailable further down,
	 * no download or later button.
	 */
	public static final Messages MAJOR_UPDATE_AVAILABLE_BUTTON_SKIP = new Messages("majorUpdateAvailable.button.skip");
	public static final Messages MAJOR_UPDATE_AVAILABLE_BUTTON_OPEN_WEB_PAGE = new Messages("majorUpdateAvailable.button.openWebPage");
	public static final Messages MAJOR_UPDATE_AVAILABLE_MESSAGE = new Messages("majorUpdateAvailable.message");
	public static final Messages MAJOR_UPDATE_AVAILABLE_SUBTITLE = new Messages("majorUpdateAvailable.subTitle");
	public static final Messages MAJOR_UPDATE_AVAILABLE_TITLE = new Messages("majorUpdateAvailable.title");

	/**
	 * Besides title, subTitle and message this group has message2, four numbered option keys and a
	 * button.disableAutoUpdater key; a new option needs both a constant and a key of the same
	 * form.
	 */
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_BUTTON_DISABLE_AUTOUPDATER = new Messages("noAccessToInstallFolder.button.disableAutoUpdater");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_MESSAGE = new Messages("noAccessToInstallFolder.message");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_MESSAGE2 = new Messages("noAccessToInstallFolder.message2");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_OPTION1 = new Messages("noAccessToInstallFolder.option1");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_OPTION2 = new Messages("noAccessToInstallFolder.option2");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_OPTION3 = new Messages("noAccessToInstallFolder.option3");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_OPTION4 = new Messages("noAccessToInstallFolder.option4");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_SUBTITLE = new Messages("noAccessToInstallFolder.subTitle");
	public static final Messages NO_ACCESS_TO_INSTALL_FOLDER_TITLE = new Messages("noAccessToInstallFolder.title");

	/**
	 * Message and title only, like the other two-key groups.
	 */
	public static final Messages NO_PRINTER_MESSAGE = new Messages("noPrinter.message");
	public static final Messages NO_PRINTER_TITLE = new Messages("noPrinter.title");

	/**
	 * Export and import keys use an all-lowercase dotted style, unlike the camelCase prefixes
	 * elsewhere.
	 */
	public static final Messages EXPORT_VALIDATION_DELIMITER_EMPTY = new Messages("export.validation.delimiter.empty");
	public static final Messages EXPORT_VALIDATION_SEPARATOR_EMPTY = new Messages("export.validation.separator.empty");
	public static final Messages EXPORT_VALIDATION_COLUMNS_EMPTY = new Messages("export.validation.columns.empty");
	public static final Messages EXPORT_VALIDATION_TASKLISTS_EMPTY = new Messages("export.validation.tasklists.empty");

	/**
	 * Single I/O error key for export, counterpart of IMPORT_ERROR_IO below.
	 */
	public static final Messages EXPORT_ERROR_IO = new Messages("export.error.io");

	/**
	 * The three value.conversion keys differ only in their last segment: boolean, date or number.
	 */
	public static final Messages IMPORT_ERROR_VALUE_CONVERSION_BOOLEAN = new Messages("import.error.value.conversion.boolean");
	public static final Messages IMPORT_ERROR_VALUE_CONVERSION_DATE = new Messages("import.error.value.conversion.date");
	public static final Messages IMPORT_ERROR_VALUE_CONVERSION_NUMBER = new Messages("import.error.value.conversion.number");
	public static final Messages IMPORT_ERROR_IO = new Messages("import.error.io");
	public static final Messages IMPORT_ERROR_MISSING_COLUMN_IN_RECORD = new Messages("import.error.missing.column.in.record");
	public static final Messages IMPORT_ERROR_UNKNOWN_COLUMNS = new Messages("import.error.unknown.columns");
	public static final Messages IMPORT_ERROR_MISSING_COLUMNS = new Messages("import.error.missing.columns");
	/**
	 * The constant says IMPORT but the key reads cant.inport; the key string is what lookups use.
	 */
	public static final Messages IMPORT_ERROR_CANT_IMPORT_INTO_VIRTUAL_LISTS = new Messages("import.error.cant.inport.into.virtual.lists");
	public static final Messages IMPORT_ERROR_EMPTY_REQUIRED_VALUE = new Messages("import.error.empty.required.value");
	public static final Messages IMPORT_ERROR_UPDATE_NOT_EXISTING_TASK = new Messages("import.error.update.not.existing.task");
	public static final Messages IMPORT_ERROR_INCONSISTENT_TASK_HIERARCHY = new Messages("import.error.inconsistent.task.hierarchy");
	public static final Messages IMPORT_ERROR_WRONG_SEPARATOR = new Messages("import.error.wrong.separator");
	/**
	 * import.successful sits beside the error keys, directly under the import prefix.
	 */
	public static final Messages IMPORT_SUCCESSFUL = new Messages("import.successful");

	/**
	 * IMPORTVIEW constants map to keys starting with import.replace, without any view segment.
	 */
	public static final Messages IMPORTVIEW_REPLACE_ACCOUNT_CONTENT_WARNING_TITLE = new Messages("import.replace.account.content.warning.title");
	public static final Messages IMPORTVIEW_REPLACE_ACCOUNT_CONTENT_WARNING_MESSAGE = new Messages("import.replace.account.content.warning.message");

	/**
	 * Two title keys, title and title2, next to a single message.
	 */
	public static final Messages OPENSOURCEINFO_MESSAGE = new Messages("openSourceInfo.message");
	public static final Messages OPENSOURCEINFO_TITLE = new Messages("openSourceInfo.title");
	public static final Messages OPENSOURCEINFO_TITLE2 = new Messages("openSourceInfo.title2");

	/**
	 * The key prefix is reInitAccount with a capital I, while the constants write REINIT as one
	 * word.
	 */
	public static final Messages REINIT_ACCOUNT_MESSAGE = new Messages("reInitAccount.message");
	public static final Messages REINIT_ACCOUNT_SUBTITLE = new Messages("reInitAccount.subTitle");
	public static final Messages REINIT_ACCOUNT_TITLE = new Messages("reInitAccount.title");

	/**
	 * Dotted lowercase words form the prefix, ending in message and title.
	 */
	public static final Messages RESTART_TO_APPLY_SETTINGS_MESSAGE = new Messages("restart.to.apply.settings.message");
	public static final Messages RESTART_TO_APPLY_SETTINGS_TITLE = new Messages("restart.to.apply.settings.title");

	/**
	 * The constant spells MISSMATCH while the key ends in attrType.mismatch; compOp, attrType,
	 * booleanValue and dateValue keep camelCase inside dotted keys.
	 */
	public static final Messages SEARCH_PARSER_COMPOP_ATTRTYPE_MISSMATCH = new Messages("search.parser.compOp.attrType.mismatch");
	public static final Messages SEARCH_PARSER_COMPOP_WITH_EMPTY_VALUE = new Messages("search.parser.compOp.with.empty.value");
	/**
	 * All search.parser keys are flat siblings; none has a title or message suffix.
	 */
	public static final Messages SEARCH_PARSER_EMPTY_QUERY = new Messages("search.parser.empty.query");
	public static final Messages SEARCH_PARSER_ERROR = new Messages("search.parser.error");
	public static final Messages SEARCH_PARSER_INVALID_BOOLEAN_VALUE = new Messages("search.parser.invalid.booleanValue");
	public static final Messages SEARCH_PARSER_INVALID_DATE_VALUE = new Messages("search.parser.invalid.dateValue");
	public static final Messages SEARCH_PARSER_INVALID_PROPERTY = new Messages("search.parser.invalid.property");
	public static final Messages SEARCH_PARSER_MISSING_COMPOP = new Messages("search.parser.missing.compOp");
	public static final Messages SEARCH_PARSER_MISSING_CONJOINER = new Messages("search.parser.missing.conjoiner");
	public static final Messages SEARCH_PARSER_MISSING_TERM = new Messages("search.parser.missing.term");
	public static final Messages SEARCH_PARSER_UNCLOSED_DELIMITER = new Messages("search.parser.unclosed.delimiter");
	public static final Messages SEARCH_PARSER_UNEXPECTED_END_OF_QUERY = new Messages("search.parser.unexpected.end.of.query");

	/**
	 * secondFactorPm.validation offers empty and invalid, as the license validation keys do
	 * besides expired.
	 */
	public static final Messages SECONDFACTORPM_VALIDATION_EMPTY = new Messages("secondFactorPm.validation.empty");
	public static final Messages SECONDFACTORPM_VALIDATION_INVALID = new Messages("secondFactorPm.validation.invalid");

	/**
	 * syncError and syncInProgress each pair message with title.
	 */
	public static final Messages SYNC_ERROR_MESSAGE = new Messages("syncError.message");
	public static final Messages SYNC_ERROR_TITLE = new Messages("syncError.title");

	public static final Messages SYNC_IN_PROGRESS_MESSAGE = new Messages("syncInProgress.message");
	public static final Messages SYNC_IN_PROGRESS_TITLE = new Messages("syncInProgress.title");

	/**
	 * The button constants drop CHANGES, but their keys keep the unsynchronizedChanges prefix like
	 * the other three.
	 */
	public static final Messages UNSYNCHRONIZED_BUTTON_CANCEL = new Messages("unsynchronizedChanges.button.cancel");
	public static final Messages UNSYNCHRONIZED_BUTTON_OK = new Messages("unsynchronizedChanges.button.ok");
	public static final Messages UNSYNCHRONIZED_CHANGES_MESSAGE = new Messages("unsynchronizedChanges.message");
	public static final Messages UNSYNCHRONIZED_CHANGES_SUBTITLE = new Messages("unsynchronizedChanges.subTitle");
	public static final Messages UNSYNCHRONIZED_CHANGES_TITLE = new Messages("unsynchronizedChanges.title");

	/**
	 * updateAvailable has four button keys: download, later, skip and openWebPage.
	 */
	public static final Messages UPDATE_AVAILABLE_BUTTON_DOWNLOAD = new Messages("updateAvailable.button.download");
	public static final Messages UPDATE_AVAILABLE_BUTTON_LATER = new Messages("updateAvailable.button.later");
	public static final Messages UPDATE_AVAILABLE_BUTTON_SKIP = new Messages("updateAvailable.button.skip");
	public static final Messages UPDATE_AVAILABLE_BUTTON_OPEN_WEB_PAGE = new Messages("updateAvailable.button.openWebPage");
	public static final Messages UPDATE_AVAILABLE_SUBTITLE = new Messages("updateAvailable.subTitle");
	public static final Messages UPDATE_AVAILABLE_TITLE = new Messages("updateAvailable.title");

	/**
	 * updateAvailable.message is its own key and also the prefix of the three keys after it; each
	 * is looked up by its full string.
	 */
	public static final Messages UPDATE_AVAILABLE_MESSAGE = new Messages("updateAvailable.message");
	public static final Messages UPDATE_AVAILABLE_MESSAGE_DOWNLOAD_UPDATE = new Messages("updateAvailable.message.downloadUpdate");
	public static final Messages UPDATE_AVAILABLE_MESSAGE_UPDATE_WITH_PACKAGE_MGR = new Messages("updateAvailable.message.updateWithPackageMgr");
	public static final Messages UPDATE_AVAILABLE_MESSAGE_GOTO_WEB_PAGE = new Messages("updateAvailable.message.gotoWebPage");
	
	/**
	 * The db groups write subtitle in lowercase, whereas the other groups use subTitle.
	 */
	public static final Messages DB_CORRUPTED_BUTTON_RECREATE = new Messages("db.corrupted.button.recreate");
	public static final Messages DB_CORRUPTED_TITLE = new Messages("db.corrupted.title");
	public static final Messages DB_CORRUPTED_SUBTITLE = new Messages("db.corrupted.subtitle");
	public static final Messages DB_CORRUPTED_MESSAGE = new Messages("db.corrupted.message");
	
	/**
	 * db.alreadyInUse keeps camelCase in its middle segment yet uses lowercase subtitle, like
	 * db.corrupted.
	 */
	public static final Messages DB_ALREADY_IN_USE_TITLE = new Messages("db.alreadyInUse.title");
	public static final Messages DB_ALREADY_IN_USE_SUBTITLE = new Messages("db.alreadyInUse.subtitle");
	public static final Messages DB_ALREADY_IN_USE_MESSAGE = new Messages("db.alreadyInUse.message");

	/**
	 * Generic validation keys with no feature prefix.
	 */
	public static final Messages VALIDATION_REQUIRED_FIELD = new Messages("validation.required.field");
	/**
	 * The constant reads DOEST_EXIST while the key reads doesnt.exists; resource entries must
	 * match the key.
	 */
	public static final Messages VALIDATION_FILE_DOEST_EXIST = new Messages("validation.file.doesnt.exists");
}
