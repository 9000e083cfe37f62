/*
 * Declares 343 public constants, each a Labels built from one dotted key string that the
 * constructor hands unchanged to the AbstractResource superclass. The constants are grouped by the
 * key's first segment, and further segments narrow the key, so a parent key such as
 * "exportView.lineBreaks" sits beside child keys one segment longer. All constants are created
 * together when the class is first initialized. None refers to another, so their textual order has
 * no effect on their values.
 */
package de.velvelor.application.i18n;

import de.velvelor.base.i18n.AbstractResource;

/**
 * Each constant carries its key string, not its Java name. The names are uppercase forms of the
 * keys, but camel case is not split the same way everywhere: "aboutView.buildDate" becomes
 * ABOUTVIEW_BUILD_DATE while "creditView.title" becomes CREDIT_VIEW_TITLE. A key therefore cannot
 * be derived from a constant name, and renaming a constant leaves its key unchanged.
 */
public class Labels extends AbstractResource {
	/**
	 * Forwards the key to the superclass and stores nothing of its own; there is no null or format
	 * check here. Because the constructor is public, other code can create labels for keys that
	 * are not declared in this class.
	 */
	public Labels(final String key) {
		super(key);
	}

	/**
	 * The three aboutView keys each have a single second segment and no children.
	 */
	public static final Labels ABOUTVIEW_BUILD_DATE = new Labels("aboutView.buildDate");
	public static final Labels ABOUTVIEW_RIGHTS = new Labels("aboutView.rights");
	public static final Labels ABOUTVIEW_VERSION = new Labels("aboutView.version");

	/**
	 * accountEditView has three distinct title keys (edit, new and newMaster) and one shared
	 * subTitle. Its only button key is nested one level deeper, under "button".
	 */
	public static final Labels ACCOUNTEDITVIEW_BUTTON_AUTHORIZE = new Labels("accountEditView.button.authorize");
	public static final Labels ACCOUNTEDITVIEW_EDIT_TITLE = new Labels("accountEditView.edit.title");
	public static final Labels ACCOUNTEDITVIEW_NEW_MASTER_TITLE = new Labels("accountEditView.newMaster.title");
	public static final Labels ACCOUNTEDITVIEW_NEW_TITLE = new Labels("accountEditView.new.title");
	public static final Labels ACCOUNTEDITVIEW_SUBTITLE = new Labels("accountEditView.subTitle");

	/**
	 * ACCOUNTLISTVIEW_SUB_TITLE splits "subTitle" at the capital, while ACCOUNTEDITVIEW_SUBTITLE
	 * just above keeps it whole. Both keys end in "subTitle", so search by the key text rather
	 * than by the constant name.
	 */
	public static final Labels ACCOUNTLISTVIEW_ADDITIONAL = new Labels("accountListView.additional");
	public static final Labels ACCOUNTLISTVIEW_GOOGLE_EMAIL = new Labels("accountListView.googleEmail");
	public static final Labels ACCOUNTLISTVIEW_GOOGLE_PASSWORD = new Labels("accountListView.googlePassword");
	public static final Labels ACCOUNTLISTVIEW_GRAND_ACCESS = new Labels("accountListView.grandAccess");
	public static final Labels ACCOUNTLISTVIEW_MASTER = new Labels("accountListView.master");
	public static final Labels ACCOUNTLISTVIEW_SUB_TITLE = new Labels("accountListView.subTitle");
	public static final Labels ACCOUNTLISTVIEW_TITLE = new Labels("accountListView.title");

	/**
	 * The six allTasksTree keys are done, later, noDueDate, overdue, today and tomorrow. The words
	 * overdue, today and tomorrow also appear under taskListType below, but those are separate
	 * keys, so changing one of them leaves the others as they are.
	 */
	public static final Labels ALLTASKSTREE_DONE = new Labels("allTasksTree.done");
	public static final Labels ALLTASKSTREE_LATER = new Labels("allTasksTree.later");
	public static final Labels ALLTASKSTREE_NODUEDATE = new Labels("allTasksTree.noDueDate");
	public static final Labels ALLTASKSTREE_OVERDUE = new Labels("allTasksTree.overdue");
	public static final Labels ALLTASKSTREE_TODAY = new Labels("allTasksTree.today");
	public static final Labels ALLTASKSTREE_TOMORROW = new Labels("allTasksTree.tomorrow");

	/**
	 * authorizationView has only this one key, its title.
	 */
	public static final Labels AUTHORIZATIONVIEW_TITLE = new Labels("authorizationView.title");

	/**
	 * The ten button keys sit directly under "button" with no view name. View-specific buttons,
	 * such as "accountEditView.button.authorize" or "exportView.button.export", sit under their
	 * own view's prefix instead.
	 */
	public static final Labels BUTTON_CANCEL = new Labels("button.cancel");
	public static final Labels BUTTON_CREATE = new Labels("button.create");
	public static final Labels BUTTON_DELETE = new Labels("button.delete");
	public static final Labels BUTTON_EDIT = new Labels("button.edit");
	public static final Labels BUTTON_HELP = new Labels("button.help");
	public static final Labels BUTTON_NO = new Labels("button.no");
	public static final Labels BUTTON_OK = new Labels("button.ok");
	public static final Labels BUTTON_OPEN = new Labels("button.open");
	public static final Labels BUTTON_SAVE = new Labels("button.save");
	public static final Labels BUTTON_YES = new Labels("button.yes");

	/**
	 * Within this group and most others, constants are listed in alphabetical order of their
	 * names, so COPY_SUB_TASK comes before SUBTITLE and TITLE.
	 */
	public static final Labels COPYTASKVIEW_COPY_SUB_TASK = new Labels("copyTaskView.copySubTask");
	public static final Labels COPYTASKVIEW_SUBTITLE = new Labels("copyTaskView.subTitle");
	public static final Labels COPYTASKVIEW_TARGET_LIST = new Labels("copyTaskView.targetList");
	public static final Labels COPYTASKVIEW_TITLE = new Labels("copyTaskView.title");

	/**
	 * CREDIT_VIEW_TITLE splits the prefix into two words where ABOUTVIEW does not; the key is
	 * "creditView.title" either way.
	 */
	public static final Labels CREDIT_VIEW_TITLE = new Labels("creditView.title");

	/**
	 * editTaskListView keeps separate title and subTitle keys for the edit and new cases as a
	 * third segment, such as "title.edit" and "title.new". Beside them are three single-segment
	 * keys: icon, name and type.
	 */
	public static final Labels EDITTASKLISTVIEW_ICON = new Labels("editTaskListView.icon");
	public static final Labels EDITTASKLISTVIEW_NAME = new Labels("editTaskListView.name");
	public static final Labels EDITTASKLISTVIEW_SUB_TITLE_EDIT = new Labels("editTaskListView.subTitle.edit");
	public static final Labels EDITTASKLISTVIEW_SUB_TITLE_NEW = new Labels("editTaskListView.subTitle.new");
	public static final Labels EDITTASKLISTVIEW_TITLE_EDIT = new Labels("editTaskListView.title.edit");
	public static final Labels EDITTASKLISTVIEW_TITLE_NEW = new Labels("editTaskListView.title.new");
	public static final Labels EDITTASKLISTVIEW_TYPE = new Labels("editTaskListView.type");

	/**
	 * editTaskView adds two more new-variants to the edit/new split, "new.atTop" and "new.sub",
	 * for both title and subTitle. That gives eight title-type keys out of seventeen. The
	 * createAndNew button key also has a child ".tooltip" key, four segments deep.
	 */
	public static final Labels EDITTASKVIEW_BUTTON_CREATE_AND_NEW = new Labels("editTaskView.button.createAndNew");
	public static final Labels EDITTASKVIEW_BUTTON_CREATE_AND_NEW_TOOLTIP = new Labels("editTaskView.button.createAndNew.tooltip");
	public static final Labels EDITTASKVIEW_COMPLETED = new Labels("editTaskView.completed");
	public static final Labels EDITTASKVIEW_COMPLETED_ON = new Labels("editTaskView.completedOn");
	public static final Labels EDITTASKVIEW_DUEDATE = new Labels("editTaskView.dueDate");
	public static final Labels EDITTASKVIEW_LIST = new Labels("editTaskView.list");
	public static final Labels EDITTASKVIEW_NAME = new Labels("editTaskView.name");
	public static final Labels EDITTASKVIEW_SUB_TITLE_EDIT = new Labels("editTaskView.subTitle.edit");
	public static final Labels EDITTASKVIEW_SUB_TITLE_NEW = new Labels("editTaskView.subTitle.new");
	public static final Labels EDITTASKVIEW_SUB_TITLE_NEW_AT_TOP = new Labels("editTaskView.subTitle.new.atTop");
	public static final Labels EDITTASKVIEW_SUB_TITLE_NEW_SUB = new Labels("editTaskView.subTitle.new.sub");
	public static final Labels EDITTASKVIEW_TAB_NAME = new Labels("editTaskView.tab.name");
	public static final Labels EDITTASKVIEW_TAB_NOTE = new Labels("editTaskView.tab.note");
	public static final Labels EDITTASKVIEW_TITLE_EDIT = new Labels("editTaskView.title.edit");
	public static final Labels EDITTASKVIEW_TITLE_NEW = new Labels("editTaskView.title.new");
	public static final Labels EDITTASKVIEW_TITLE_NEW_AT_TOP = new Labels("editTaskView.title.new.atTop");
	public static final Labels EDITTASKVIEW_TITLE_NEW_SUB = new Labels("editTaskView.title.new.sub");

	/**
	 * exportView holds twenty keys. There are three tab keys (columns, lists, settings) and three
	 * parent keys, completedFilter, lineBreaks and listNames, followed by three, four and two
	 * children in turn. The rest are quote, separator, the export button, and the view's title and
	 * subtitle keys.
	 */
	public static final Labels EXPORTVIEW_BUTTON_EXPORT = new Labels("exportView.button.export");
	public static final Labels EXPORTVIEW_COMPLETED_FILTER = new Labels("exportView.completedFilter");
	public static final Labels EXPORTVIEW_COMPLETED_FILTER_ALL = new Labels("exportView.completedFilter.all");
	public static final Labels EXPORTVIEW_COMPLETED_FILTER_COMPLETED = new Labels("exportView.completedFilter.completed");
	public static final Labels EXPORTVIEW_COMPLETED_FILTER_UNCOMPLETED = new Labels("exportView.completedFilter.uncompleted");
	public static final Labels EXPORTVIEW_LINE_BREAKS = new Labels("exportView.lineBreaks");
	/**
	 * The exportView lineBreaks children are backslashN, blank, htmlBr and keep. The importView
	 * lineBreaks group below has no blank child.
	 */
	public static final Labels EXPORTVIEW_LINE_BREAKS_BACKSLASHN = new Labels("exportView.lineBreaks.backslashN");
	public static final Labels EXPORTVIEW_LINE_BREAKS_BLANK = new Labels("exportView.lineBreaks.blank");
	public static final Labels EXPORTVIEW_LINE_BREAKS_HTMLBR = new Labels("exportView.lineBreaks.htmlBr");
	public static final Labels EXPORTVIEW_LINE_BREAKS_KEEP = new Labels("exportView.lineBreaks.keep");
	public static final Labels EXPORTVIEW_LIST_NAMES = new Labels("exportView.listNames");
	public static final Labels EXPORTVIEW_LIST_NAMES_USE_ORIGINAL = new Labels("exportView.listNames.useOriginal");
	public static final Labels EXPORTVIEW_LIST_NAMES_USE_VIRTUAL = new Labels("exportView.listNames.useVirtual");
	public static final Labels EXPORTVIEW_QUOTE = new Labels("exportView.quote");
	public static final Labels EXPORTVIEW_SEPARATOR = new Labels("exportView.separator");
	public static final Labels EXPORTVIEW_SUBTITILE = new Labels("exportView.subTitile");
	public static final Labels EXPORTVIEW_TAB_COLUMNS = new Labels("exportView.tab.columns");
	public static final Labels EXPORTVIEW_TAB_LISTS = new Labels("exportView.tab.lists");
	public static final Labels EXPORTVIEW_TAB_SETTINGS = new Labels("exportView.tab.settings");
	public static final Labels EXPORTVIEW_TITILE = new Labels("exportView.titile");

	/**
	 * importView has sixteen keys, including fileChooser.title and help.title. These are
	 * third-level title keys, separate from the view's own title key at the end of the group.
	 */
	public static final Labels IMPORTVIEW_BUTTON_IMPORT = new Labels("importView.button.import");
	public static final Labels IMPORTVIEW_FILE = new Labels("importView.file");
	public static final Labels IMPORTVIEW_FILE_CHOOSER_TITLE = new Labels("importView.fileChooser.title");
	public static final Labels IMPORTVIEW_HELP_TITLE = new Labels("importView.help.title");
	/**
	 * importView lineBreaks has three children (backslashN, htmlBr and keep), one fewer than the
	 * exportView set.
	 */
	public static final Labels IMPORTVIEW_LINE_BREAKS = new Labels("importView.lineBreaks");
	public static final Labels IMPORTVIEW_LINE_BREAKS_BACKSLASHN = new Labels("importView.lineBreaks.backslashN");
	public static final Labels IMPORTVIEW_LINE_BREAKS_HTMLBR = new Labels("importView.lineBreaks.htmlBr");
	public static final Labels IMPORTVIEW_LINE_BREAKS_KEEP = new Labels("importView.lineBreaks.keep");
	/**
	 * The four mode keys (newLists, replaceAccount, replaceLists and update) have no
	 * "importView.mode" key of their own. The related "importView.tab.mode" lives in the separate
	 * tab branch.
	 */
	public static final Labels IMPORTVIEW_MODE_NEW_LISTS = new Labels("importView.mode.newLists");
	public static final Labels IMPORTVIEW_MODE_REPLACE_ACCOUNT = new Labels("importView.mode.replaceAccount");
	public static final Labels IMPORTVIEW_MODE_REPLACE_LISTS = new Labels("importView.mode.replaceLists");
	public static final Labels IMPORTVIEW_MODE_UPDATE = new Labels("importView.mode.update");
	public static final Labels IMPORTVIEW_SUBTITILE = new Labels("importView.subTitile");
	public static final Labels IMPORTVIEW_TAB_MODE = new Labels("importView.tab.mode");
	public static final Labels IMPORTVIEW_TAB_SETTINGS = new Labels("importView.tab.settings");
	public static final Labels IMPORTVIEW_TITILE = new Labels("importView.titile");

	/**
	 * licenseEditView has five keys: two "get" keys (one full, one trial), the license key, and
	 * the title and subTitle.
	 */
	public static final Labels LICENSEEDITVIEW_GET_FULL_LIVENSE = new Labels("licenseEditView.getFullLivense");
	public static final Labels LICENSEEDITVIEW_GET_TRIAL_LICENSE = new Labels("licenseEditView.getTrialLicense");
	public static final Labels LICENSEEDITVIEW_LICENSE = new Labels("licenseEditView.license");
	public static final Labels LICENSEEDITVIEW_SUBTITLE = new Labels("licenseEditView.subTitle");
	public static final Labels LICENSEEDITVIEW_TITLE = new Labels("licenseEditView.title");

	/**
	 * In licenseView, expireDate is both a key and the parent of "expireDate.unlimited". The
	 * button key enterNew is the only other key deeper than two segments.
	 */
	public static final Labels LICENSEVIEW_ACCOUNT = new Labels("licenseView.account");
	public static final Labels LICENSEVIEW_BUTTON_ENTER_NEW = new Labels("licenseView.button.enterNew");
	public static final Labels LICENSEVIEW_EXPIRE_DATE = new Labels("licenseView.expireDate");
	public static final Labels LICENSEVIEW_EXPIRE_DATE_UNLIMITED = new Labels("licenseView.expireDate.unlimited");
	public static final Labels LICENSEVIEW_FIRST_NAME = new Labels("licenseView.firstName");
	public static final Labels LICENSEVIEW_LAST_NAME = new Labels("licenseView.lastName");
	public static final Labels LICENSEVIEW_SUBTITLE = new Labels("licenseView.subTitle");
	public static final Labels LICENSEVIEW_TITLE = new Labels("licenseView.title");

	/**
	 * The 22 menu keys form a tree. "menu.file", "menu.help" and "menu.sync" are keys and also
	 * parents of five, four and four further keys. The three "menu.account" keys have no
	 * "menu.account" key above them, and "menu.task", "menu.taskList" and "menu.view" have no
	 * children here.
	 */
	public static final Labels MENU_ACCOUNT_NO_ACCOUNT_AVAILABLE = new Labels("menu.account.noAccountAvailable");
	public static final Labels MENU_ACCOUNT_NO_ACTIVE_ACCOUNT_SELECTED = new Labels("menu.account.noActiveAccountSelected");
	public static final Labels MENU_ACCOUNT_SETTINGS = new Labels("menu.account.settings");
	public static final Labels MENU_FILE = new Labels("menu.file");
	public static final Labels MENU_FILE_EXIT = new Labels("menu.file.exit");
	public static final Labels MENU_FILE_EXPORT = new Labels("menu.file.export");
	public static final Labels MENU_FILE_IMPORT = new Labels("menu.file.import");
	public static final Labels MENU_FILE_PRINT = new Labels("menu.file.print");
	public static final Labels MENU_FILE_SETTINGS = new Labels("menu.file.settings");
	public static final Labels MENU_HELP = new Labels("menu.help");
	public static final Labels MENU_HELP_ABOUT = new Labels("menu.help.about");
	public static final Labels MENU_HELP_CREDITS = new Labels("menu.help.credits");
	public static final Labels MENU_HELP_LICENSE = new Labels("menu.help.license");
	public static final Labels MENU_HELP_OS = new Labels("menu.help.os");
	public static final Labels MENU_SYNC = new Labels("menu.sync");
	public static final Labels MENU_SYNC_ACTIVE_ACCOUNT = new Labels("menu.sync.activeAccount");
	public static final Labels MENU_SYNC_ALL_ACCOUNTS = new Labels("menu.sync.allAccounts");
	public static final Labels MENU_SYNC_CANCEL = new Labels("menu.sync.cancel");
	public static final Labels MENU_SYNC_REINIT = new Labels("menu.sync.reInit");
	public static final Labels MENU_TASK = new Labels("menu.task");
	public static final Labels MENU_TASKLIST = new Labels("menu.taskList");
	public static final Labels MENU_VIEW = new Labels("menu.view");

	/**
	 * noteSection has one label key and two tooltip keys, nested under openLink and openMail.
	 */
	public static final Labels NOTESECTION_LABEL = new Labels("noteSection.label");
	public static final Labels NOTESECTION_OPENLINK_TOOLTIP = new Labels("noteSection.openLink.tooltip");
	public static final Labels NOTESECTION_OPENMAIL_TOOLTIP = new Labels("noteSection.openMail.tooltip");

	/**
	 * printJobView, with 26 keys, is the largest group after taskAction. Its seven fontSize
	 * children are listed alphabetically (large, larger, largest, medium, small, smaller,
	 * smallest), not in size order, so declaration order cannot be used to rank sizes.
	 */
	public static final Labels PRINTJOBVIEW_BUTTON_PRINT = new Labels("printJobView.button.print");
	public static final Labels PRINTJOBVIEW_FONT_FAMILY = new Labels("printJobView.fontFamily");
	public static final Labels PRINTJOBVIEW_FONT_SIZE = new Labels("printJobView.fontSize");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_LARGE = new Labels("printJobView.fontSize.large");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_LARGER = new Labels("printJobView.fontSize.larger");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_LARGEST = new Labels("printJobView.fontSize.largest");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_MEDIUM = new Labels("printJobView.fontSize.medium");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_SMALL = new Labels("printJobView.fontSize.small");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_SMALLER = new Labels("printJobView.fontSize.smaller");
	public static final Labels PRINTJOBVIEW_FONT_SIZE_SMALLEST = new Labels("printJobView.fontSize.smallest");
	/**
	 * jobName has two children (task and taskList) and no key of its own. jobType is a key and the
	 * parent of three children: completeList, selectedTask and selectedTaskWithSubTasks.
	 */
	public static final Labels PRINTJOBVIEW_JOBNAME_TASK = new Labels("printJobView.jobName.task");
	public static final Labels PRINTJOBVIEW_JOBNAME_TASKLIST = new Labels("printJobView.jobName.taskList");
	public static final Labels PRINTJOBVIEW_JOB_TYPE = new Labels("printJobView.jobType");
	public static final Labels PRINTJOBVIEW_JOB_TYPE_COMPLETE_LIST = new Labels("printJobView.jobType.completeList");
	public static final Labels PRINTJOBVIEW_JOB_TYPE_SELECTED_TASK = new Labels("printJobView.jobType.selectedTask");
	public static final Labels PRINTJOBVIEW_JOB_TYPE_SELECTED_TASK_WITH_SUB_TASKS = new Labels("printJobView.jobType.selectedTaskWithSubTasks");
	public static final Labels PRINTJOBVIEW_PAPER = new Labels("printJobView.paper");
	public static final Labels PRINTJOBVIEW_PRINTER = new Labels("printJobView.printer");
	public static final Labels PRINTJOBVIEW_PRINT_COLLAPSED = new Labels("printJobView.printCollapsed");
	public static final Labels PRINTJOBVIEW_PRINT_COMPLETED = new Labels("printJobView.printCompleted");
	public static final Labels PRINTJOBVIEW_PRINT_DATES = new Labels("printJobView.printDates");
	public static final Labels PRINTJOBVIEW_PRINT_NOTES = new Labels("printJobView.printNotes");
	public static final Labels PRINTJOBVIEW_SUBTITLE = new Labels("printJobView.subTitle");
	public static final Labels PRINTJOBVIEW_TITLE = new Labels("printJobView.title");
	/**
	 * truncateNotes is both a key and the parent of "truncateNotes.chars".
	 */
	public static final Labels PRINTJOBVIEW_TRUNCATE_NOTES = new Labels("printJobView.truncateNotes");
	public static final Labels PRINTJOBVIEW_TRUNCATE_NOTES_CHARS = new Labels("printJobView.truncateNotes.chars");

	/**
	 * printout is a prefix separate from printJobView. Its keys come in two pairs, completed with
	 * notCompleted and dueDate with noDueDate. "printout.noDueDate" is a different key from
	 * "allTasksTree.noDueDate".
	 */
	public static final Labels PRINTOUT_COMPLETED = new Labels("printout.completed");
	public static final Labels PRINTOUT_DUEDATE = new Labels("printout.dueDate");
	public static final Labels PRINTOUT_NOT_COMPLETED = new Labels("printout.notCompleted");
	public static final Labels PRINTOUT_NO_DUEDATE = new Labels("printout.noDueDate");

	/**
	 * recycleBin has a single key, header.
	 */
	public static final Labels RECYCLE_BIN_HEADER = new Labels("recycleBin.header");

	/**
	 * In searchSection, help is a key and the parent of one child title key; remove and search are
	 * plain second segments.
	 */
	public static final Labels SEARCHSECTION_HELP = new Labels("searchSection.help");
	public static final Labels SEARCHSECTION_HELP_TITILE = new Labels("searchSection.help.titile");
	public static final Labels SEARCHSECTION_REMOVE = new Labels("searchSection.remove");
	public static final Labels SEARCHSECTION_SEARCH = new Labels("searchSection.search");

	/**
	 * secondFactorView has three keys: code, subTitle and title.
	 */
	public static final Labels SECONDFACTORVIEW_CODE = new Labels("secondFactorView.code");
	public static final Labels SECONDFACTORVIEW_SUBTITLE = new Labels("secondFactorView.subTitle");
	public static final Labels SECONDFACTORVIEW_TITLE = new Labels("secondFactorView.title");

	/**
	 * The settingsView keys are split by their second segment into connection, general, sync,
	 * task, taskList, toolbar and update, and each of these is itself a key. These constants use
	 * SETTINGS_VIEW_ with an underscore, unlike most other view prefixes. connection has five
	 * children: autoDetect, direct, manual, proxyName and proxyPort.
	 */
	public static final Labels SETTINGS_VIEW_CONNECTION = new Labels("settingsView.connection");
	public static final Labels SETTINGS_VIEW_CONNECTION_AUTODETECT = new Labels("settingsView.connection.autoDetect");
	public static final Labels SETTINGS_VIEW_CONNECTION_DIRECT = new Labels("settingsView.connection.direct");
	public static final Labels SETTINGS_VIEW_CONNECTION_MANUAL = new Labels("settingsView.connection.manual");
	public static final Labels SETTINGS_VIEW_CONNECTION_PROXY_NAME = new Labels("settingsView.connection.proxyName");
	public static final Labels SETTINGS_VIEW_CONNECTION_PROXY_PORT = new Labels("settingsView.connection.proxyPort");

	/**
	 * general has eight third-level children. theme, one of them, also has two fourth-level
	 * children, dark and standard, for eleven keys in all.
	 */
	public static final Labels SETTINGS_VIEW_GENERAL = new Labels("settingsView.general");
	public static final Labels SETTINGS_VIEW_GENERAL_DATE_FORMAT = new Labels("settingsView.general.dateFormat");
	public static final Labels SETTINGS_VIEW_GENERAL_FIRST_DAY_OF_WEEK = new Labels("settingsView.general.firstDayOfWeek");
	public static final Labels SETTINGS_VIEW_GENERAL_FONT_FAMILY = new Labels("settingsView.general.fontFamily");
	public static final Labels SETTINGS_VIEW_GENERAL_FONT_SCALE = new Labels("settingsView.general.fontScale");
	public static final Labels SETTINGS_VIEW_GENERAL_LANGUAGE = new Labels("settingsView.general.language");
	public static final Labels SETTINGS_VIEW_GENERAL_MINIMIZE = new Labels("settingsView.general.minimize");
	public static final Labels SETTINGS_VIEW_GENERAL_SHOW_TRAY_ICON = new Labels("settingsView.general.showTrayIcon");
	public static final Labels SETTINGS_VIEW_GENERAL_THEME = new Labels("settingsView.general.theme");
	public static final Labels SETTINGS_VIEW_GENERAL_THEME_DARK = new Labels("settingsView.general.theme.dark");
	public static final Labels SETTINGS_VIEW_GENERAL_THEME_STANDARD = new Labels("settingsView.general.theme.standard");

	/**
	 * The settingsView title and subTitle keys sit directly under the prefix, not under any
	 * section, even though they are listed between the general and sync groups.
	 */
	public static final Labels SETTINGS_VIEW_SUBTITLE = new Labels("settingsView.subTitle");
	public static final Labels SETTINGS_VIEW_TITLE = new Labels("settingsView.title");

	/**
	 * sync has three children: autoSync, checkOnShutdown and interval.
	 */
	public static final Labels SETTINGS_VIEW_SYNC = new Labels("settingsView.sync");
	public static final Labels SETTINGS_VIEW_SYNC_AUTOSYNC = new Labels("settingsView.sync.autoSync");
	public static final Labels SETTINGS_VIEW_SYNC_CHECK_ON_SHUTDOWN = new Labels("settingsView.sync.checkOnShutdown");
	public static final Labels SETTINGS_VIEW_SYNC_INTERVAL = new Labels("settingsView.sync.interval");

	/**
	 * task has three keys that begin with confirm (for completed-task, sub-task and task
	 * deletion), plus moveBetweenLists. layout is a key and the parent of two children.
	 */
	public static final Labels SETTINGS_VIEW_TASK = new Labels("settingsView.task");
	public static final Labels SETTINGS_VIEW_TASK_CONFIRM_COMPLETED_TASK_DELETE = new Labels("settingsView.task.confirmCompletedTaskDelete");
	public static final Labels SETTINGS_VIEW_TASK_CONFIRM_SUB_TASK_DELETE = new Labels("settingsView.task.confirmSubTaskDelete");
	public static final Labels SETTINGS_VIEW_TASK_CONFIRM_TASK_DELETE = new Labels("settingsView.task.confirmTaskDelete");
	public static final Labels SETTINGS_VIEW_TASK_LAYOUT = new Labels("settingsView.task.layout");
	public static final Labels SETTINGS_VIEW_TASK_LAYOUT_HORIZOONTAL = new Labels("settingsView.task.layout.horizoontal");
	public static final Labels SETTINGS_VIEW_TASK_LAYOUT_VERTICAL = new Labels("settingsView.task.layout.vertical");
	public static final Labels SETTINGS_VIEW_TASK_MOVE_BETWEEN_LISTS = new Labels("settingsView.task.moveBetweenLists");

	/**
	 * taskList has sortOrder with three children, taskCountMode with four children, and types,
	 * eleven keys in all. "none" is a child of both sortOrder and taskCountMode, and these are two
	 * distinct keys.
	 */
	public static final Labels SETTINGS_VIEW_TASKLIST = new Labels("settingsView.taskList");
	public static final Labels SETTINGS_VIEW_TASKLIST_SORT_ORDER = new Labels("settingsView.taskList.sortOrder");
	public static final Labels SETTINGS_VIEW_TASKLIST_SORT_ORDER_BY_NAME = new Labels("settingsView.taskList.sortOrder.byName");
	public static final Labels SETTINGS_VIEW_TASKLIST_SORT_ORDER_BY_TYPE_AND_NAME = new Labels("settingsView.taskList.sortOrder.byTypeAndName");
	public static final Labels SETTINGS_VIEW_TASKLIST_SORT_ORDER_NONE = new Labels("settingsView.taskList.sortOrder.none");
	public static final Labels SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE = new Labels("settingsView.taskList.taskCountMode");
	public static final Labels SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_NONE = new Labels("settingsView.taskList.taskCountMode.none");
	public static final Labels SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_OVERALL = new Labels("settingsView.taskList.taskCountMode.overall");
	public static final Labels SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_OVERALL_AND_COMPLETED = new Labels("settingsView.taskList.taskCountMode.overallAndCompleted");
	public static final Labels SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_OVERALL_AND_INCOMLETE = new Labels("settingsView.taskList.taskCountMode.overallAndIncomlete");
	public static final Labels SETTINGS_VIEW_TASKLIST_TYPES = new Labels("settingsView.taskList.types");

	/**
	 * toolbar and update below each have exactly one child key: visibility and autoCheck.
	 */
	public static final Labels SETTINGS_VIEW_TOOLBAR = new Labels("settingsView.toolbar");
	public static final Labels SETTINGS_VIEW_TOOLBAR_VISIBILITY = new Labels("settingsView.toolbar.visibility");

	public static final Labels SETTINGS_VIEW_UPDATE = new Labels("settingsView.update");
	public static final Labels SETTINGS_VIEW_UPDATE_AUTO_CHECK = new Labels("settingsView.update.autoCheck");

	/**
	 * statusbar has lastSync, which is also the parent of "lastSync.never", and numSelectedTasks.
	 */
	public static final Labels STATUSBAR_LAST_SYNC = new Labels("statusbar.lastSync");
	public static final Labels STATUSBAR_LAST_SYNC_NEVER = new Labels("statusbar.lastSync.never");
	public static final Labels STATUSBAR_NUM_SELECTED_TASKS = new Labels("statusbar.numSelectedTasks");

	/**
	 * swapSelect has four names (select, selectAll, deselect and deselectAll), each with a label
	 * and a tooltip child. It also has help.message and help.title, and the plain keys available
	 * and selected, twelve keys in all.
	 */
	public static final Labels SWAPSELECT_AVAILABLE = new Labels("swapSelect.available");
	public static final Labels SWAPSELECT_DESELECTALL_LABEL = new Labels("swapSelect.deselectAll.label");
	public static final Labels SWAPSELECT_DESELECTALL_TOOLTIP = new Labels("swapSelect.deselectAll.tooltip");
	public static final Labels SWAPSELECT_DESELECT_LABEL = new Labels("swapSelect.deselect.label");
	public static final Labels SWAPSELECT_DESELECT_TOOLTIP = new Labels("swapSelect.deselect.tooltip");
	public static final Labels SWAPSELECT_HELP_MESSAGE = new Labels("swapSelect.help.message");
	public static final Labels SWAPSELECT_HELP_TITLE = new Labels("swapSelect.help.title");
	public static final Labels SWAPSELECT_SELECTALL_LABEL = new Labels("swapSelect.selectAll.label");
	public static final Labels SWAPSELECT_SELECTALL_TOOLTIP = new Labels("swapSelect.selectAll.tooltip");
	public static final Labels SWAPSELECT_SELECTED = new Labels("swapSelect.selected");
	public static final Labels SWAPSELECT_SELECT_LABEL = new Labels("swapSelect.select.label");
	public static final Labels SWAPSELECT_SELECT_TOOLTIP = new Labels("swapSelect.select.tooltip");

	/**
	 * taskAction has 61 keys. Of its base keys, 28 have a matching ".tooltip" key; collapse,
	 * expand, sendMail and showTaskInOrigList have none, and synchronize.tooltip has no base
	 * "taskAction.synchronize" key here. Sorting by full name puts ADD_TOOLTIP after
	 * ADDSUB_TOOLTIP rather than next to ADD.
	 */
	public static final Labels TASKACTION_ADD = new Labels("taskAction.add");
	public static final Labels TASKACTION_ADDATTOP = new Labels("taskAction.addAtTop");
	public static final Labels TASKACTION_ADDATTOP_TOOLTIP = new Labels("taskAction.addAtTop.tooltip");
	public static final Labels TASKACTION_ADDSUB = new Labels("taskAction.addSub");
	public static final Labels TASKACTION_ADDSUB_TOOLTIP = new Labels("taskAction.addSub.tooltip");
	public static final Labels TASKACTION_ADD_TOOLTIP = new Labels("taskAction.add.tooltip");
	public static final Labels TASKACTION_BULK_UPDATE = new Labels("taskAction.bulkUpdate");
	public static final Labels TASKACTION_BULK_UPDATE_TOOLTIP = new Labels("taskAction.bulkUpdate.tooltip");
	public static final Labels TASKACTION_COLLAPSE = new Labels("taskAction.collapse");
	public static final Labels TASKACTION_COLLAPSE_ALL = new Labels("taskAction.collapseAll");
	public static final Labels TASKACTION_COLLAPSE_ALL_TOOLTIP = new Labels("taskAction.collapseAll.tooltip");
	public static final Labels TASKACTION_COPY = new Labels("taskAction.copy");
	public static final Labels TASKACTION_COPY_TOOLTIP = new Labels("taskAction.copy.tooltip");
	/**
	 * delete, deleteCompleted, deleteCompletedSubTasks and deleteRecursive are four separate keys,
	 * each with its own tooltip key.
	 */
	public static final Labels TASKACTION_DELETE = new Labels("taskAction.delete");
	public static final Labels TASKACTION_DELETE_COMPLETED = new Labels("taskAction.deleteCompleted");
	public static final Labels TASKACTION_DELETE_COMPLETED_SUB_TASKS = new Labels("taskAction.deleteCompletedSubTasks");
	public static final Labels TASKACTION_DELETE_COMPLETED_SUB_TASKS_TOOLTIP = new Labels("taskAction.deleteCompletedSubTasks.tooltip");
	public static final Labels TASKACTION_DELETE_COMPLETED_TOOLTIP = new Labels("taskAction.deleteCompleted.tooltip");
	public static final Labels TASKACTION_DELETE_RECURSIVE = new Labels("taskAction.deleteRecursive");
	public static final Labels TASKACTION_DELETE_RECURSIVE_TOOLTIP = new Labels("taskAction.deleteRecursive.tooltip");
	public static final Labels TASKACTION_DELETE_TOOLTIP = new Labels("taskAction.delete.tooltip");
	public static final Labels TASKACTION_EDIT = new Labels("taskAction.edit");
	public static final Labels TASKACTION_EDITNOTE = new Labels("taskAction.editNote");
	public static final Labels TASKACTION_EDITNOTE_TOOLTIP = new Labels("taskAction.editNote.tooltip");
	public static final Labels TASKACTION_EDIT_TOOLTIP = new Labels("taskAction.edit.tooltip");
	public static final Labels TASKACTION_EXPAND = new Labels("taskAction.expand");
	public static final Labels TASKACTION_EXPAND_ALL = new Labels("taskAction.expandAll");
	public static final Labels TASKACTION_EXPAND_ALL_TOOLTIP = new Labels("taskAction.expandAll.tooltip");
	public static final Labels TASKACTION_FILTER = new Labels("taskAction.filter");
	public static final Labels TASKACTION_FILTER_TOOLTIP = new Labels("taskAction.filter.tooltip");
	/**
	 * Three hide keys (completed tasks, note section and recycle bin) each have a show counterpart
	 * further down with the same suffix, and every one of the six has its own tooltip key.
	 */
	public static final Labels TASKACTION_HIDE_COMPLETED_TASKS = new Labels("taskAction.hideCompletedTasks");
	public static final Labels TASKACTION_HIDE_COMPLETED_TASKS_TOOLTIP = new Labels("taskAction.hideCompletedTasks.tooltip");
	public static final Labels TASKACTION_HIDE_NOTE_SECTION = new Labels("taskAction.hideNoteSection");
	public static final Labels TASKACTION_HIDE_NOTE_SECTION_TOOLTIP = new Labels("taskAction.hideNoteSection.tooltip");
	public static final Labels TASKACTION_HIDE_RECYCLE_BIN = new Labels("taskAction.hideRecycleBin");
	public static final Labels TASKACTION_HIDE_RECYCLE_BIN_TOOLTIP = new Labels("taskAction.hideRecycleBin.tooltip");
	public static final Labels TASKACTION_MAXIMIZE = new Labels("taskAction.maximize");
	public static final Labels TASKACTION_MAXIMIZE_TOOLTIP = new Labels("taskAction.maximize.tooltip");
	public static final Labels TASKACTION_MOVEDOWN = new Labels("taskAction.moveDown");
	public static final Labels TASKACTION_MOVEDOWN_TOOLTIP = new Labels("taskAction.moveDown.tooltip");
	public static final Labels TASKACTION_MOVELEFT = new Labels("taskAction.moveLeft");
	public static final Labels TASKACTION_MOVELEFT_TOOLTIP = new Labels("taskAction.moveLeft.tooltip");
	public static final Labels TASKACTION_MOVERIGHT = new Labels("taskAction.moveRight");
	public static final Labels TASKACTION_MOVERIGHT_TOOLTIP = new Labels("taskAction.moveRight.tooltip");
	public static final Labels TASKACTION_MOVEUP = new Labels("taskAction.moveUp");
	public static final Labels TASKACTION_MOVEUP_TOOLTIP = new Labels("taskAction.moveUp.tooltip");
	/**
	 * restore and restoreDeleted are two unrelated keys, each with a tooltip key. Neither is a
	 * child of the other.
	 */
	public static final Labels TASKACTION_RESTORE = new Labels("taskAction.restore");
	public static final Labels TASKACTION_RESTORE_DELETED = new Labels("taskAction.restoreDeleted");
	public static final Labels TASKACTION_RESTORE_DELETED_TOOLTIP = new Labels("taskAction.restoreDeleted.tooltip");
	public static final Labels TASKACTION_RESTORE_TOOLTIP = new Labels("taskAction.restore.tooltip");
	public static final Labels TASKACTION_SEARCH = new Labels("taskAction.search");
	public static final Labels TASKACTION_SEARCH_TOOLTIP = new Labels("taskAction.search.tooltip");
	public static final Labels TASKACTION_SEND_MAIL = new Labels("taskAction.sendMail");
	public static final Labels TASKACTION_SHOW_COMPLETED_TASKS = new Labels("taskAction.showCompletedTasks");
	public static final Labels TASKACTION_SHOW_COMPLETED_TASKS_TOOLTIP = new Labels("taskAction.showCompletedTasks.tooltip");
	public static final Labels TASKACTION_SHOW_NOTE_SECTION = new Labels("taskAction.showNoteSection");
	public static final Labels TASKACTION_SHOW_NOTE_SECTION_TOOLTIP = new Labels("taskAction.showNoteSection.tooltip");
	public static final Labels TASKACTION_SHOW_RECYCLE_BIN = new Labels("taskAction.showRecycleBin");
	public static final Labels TASKACTION_SHOW_RECYCLE_BIN_TOOLTIP = new Labels("taskAction.showRecycleBin.tooltip");
	public static final Labels TASKACTION_SHOW_TASK_IN_ORIG_LIST = new Labels("taskAction.showTaskInOrigList");
	public static final Labels TASKACTION_SYNCHRONIZE_TOOLTIP = new Labels("taskAction.synchronize.tooltip");

	/**
	 * taskListAction has seven base keys, each with a tooltip key, making fourteen. hideSection
	 * and showSection are separate keys.
	 */
	public static final Labels TASKLISTACTION_ADD = new Labels("taskListAction.add");
	public static final Labels TASKLISTACTION_ADD_TOOLTIP = new Labels("taskListAction.add.tooltip");
	public static final Labels TASKLISTACTION_DELETE = new Labels("taskListAction.delete");
	public static final Labels TASKLISTACTION_DELETE_TOOLTIP = new Labels("taskListAction.delete.tooltip");
	public static final Labels TASKLISTACTION_EDIT = new Labels("taskListAction.edit");
	public static final Labels TASKLISTACTION_EDIT_TOOLTIP = new Labels("taskListAction.edit.tooltip");
	public static final Labels TASKLISTACTION_HIDE_SECTION = new Labels("taskListAction.hideSection");
	public static final Labels TASKLISTACTION_HIDE_SECTION_TOOLTIP = new Labels("taskListAction.hideSection.tooltip");
	public static final Labels TASKLISTACTION_MOVEDOWN = new Labels("taskListAction.moveDown");
	public static final Labels TASKLISTACTION_MOVEDOWN_TOOLTIP = new Labels("taskListAction.moveDown.tooltip");
	public static final Labels TASKLISTACTION_MOVEUP = new Labels("taskListAction.moveUp");
	public static final Labels TASKLISTACTION_MOVEUP_TOOLTIP = new Labels("taskListAction.moveUp.tooltip");
	public static final Labels TASKLISTACTION_SHOW_SECTION = new Labels("taskListAction.showSection");
	public static final Labels TASKLISTACTION_SHOW_SECTION_TOOLTIP = new Labels("taskListAction.showSection.tooltip");

	/**
	 * taskListType has nine keys. search is the only one with a child, "search.default".
	 */
	public static final Labels TASKLISTTYPE_ALL = new Labels("taskListType.all");
	public static final Labels TASKLISTTYPE_GENERAL = new Labels("taskListType.general");
	public static final Labels TASKLISTTYPE_NEXT_WEEK = new Labels("taskListType.nextWeek");
	public static final Labels TASKLISTTYPE_OVERDUE = new Labels("taskListType.overdue");
	public static final Labels TASKLISTTYPE_SEARCH = new Labels("taskListType.search");
	public static final Labels TASKLISTTYPE_SEARCH_DEFAULT = new Labels("taskListType.search.default");
	public static final Labels TASKLISTTYPE_THIS_WEEK = new Labels("taskListType.thisWeek");
	public static final Labels TASKLISTTYPE_TODAY = new Labels("taskListType.today");
	public static final Labels TASKLISTTYPE_TOMORROW = new Labels("taskListType.tomorrow");

	/**
	 * taskTableColumn has eleven keys, each a single second segment. googleId and localId are
	 * distinct keys.
	 */
	public static final Labels TASK_TABLE_COLUMN_COMPLETED = new Labels("taskTableColumn.completed");
	public static final Labels TASK_TABLE_COLUMN_COMPLETED_DATE = new Labels("taskTableColumn.completedDate");
	public static final Labels TASK_TABLE_COLUMN_DEPTH = new Labels("taskTableColumn.depth");
	public static final Labels TASK_TABLE_COLUMN_DUE_DATE = new Labels("taskTableColumn.dueDate");
	public static final Labels TASK_TABLE_COLUMN_GOOGLE_ID = new Labels("taskTableColumn.googleId");
	public static final Labels TASK_TABLE_COLUMN_LAST_MODIFIED = new Labels("taskTableColumn.lastModified");
	public static final Labels TASK_TABLE_COLUMN_LOCAL_ID = new Labels("taskTableColumn.localId");
	public static final Labels TASK_TABLE_COLUMN_NAME = new Labels("taskTableColumn.name");
	public static final Labels TASK_TABLE_COLUMN_NOTES = new Labels("taskTableColumn.notes");
	public static final Labels TASK_TABLE_COLUMN_SYMBOLS = new Labels("taskTableColumn.symbols");
	public static final Labels TASK_TABLE_COLUMN_TASKLIST = new Labels("taskTableColumn.taskList");

	/**
	 * trayMenu has four keys: exit, show, stopSync and sync.
	 */
	public static final Labels TRAYMENU_EXIT = new Labels("trayMenu.exit");
	public static final Labels TRAYMENU_SHOW = new Labels("trayMenu.show");
	public static final Labels TRAYMENU_STOPSYNC = new Labels("trayMenu.stopSync");
	public static final Labels TRAYMENU_SYNC = new Labels("trayMenu.sync");

	/**
	 * updateMultipleTasksView has three keys: clear, subTitle and title.
	 */
	public static final Labels UPDATEMULTIPLETASKSVIEW_CLEAR = new Labels("updateMultipleTasksView.clear");
	public static final Labels UPDATEMULTIPLETASKSVIEW_SUBTITLE = new Labels("updateMultipleTasksView.subTitle");
	public static final Labels UPDATEMULTIPLETASKSVIEW_TITLE = new Labels("updateMultipleTasksView.title");

	/**
	 * The seven weekDays keys are listed in alphabetical order of their constant names, from
	 * Friday to Wednesday, so declaration order does not follow the week. Any code that needs
	 * weekday order must impose that order itself.
	 */
	public static final Labels WEEKDAYS_FRIDAY = new Labels("weekDays.friday");
	public static final Labels WEEKDAYS_MONDAY = new Labels("weekDays.monday");
	public static final Labels WEEKDAYS_SATURDAY = new Labels("weekDays.saturday");
	public static final Labels WEEKDAYS_SUNDAY = new Labels("weekDays.sunday");
	public static final Labels WEEKDAYS_THURSDAY = new Labels("weekDays.thursday");
	public static final Labels WEEKDAYS_TUESDAY = new Labels("weekDays.tuesday");
	public static final Labels WEEKDAYS_WEDNESDAY = new Labels("weekDays.wednesday");
}
