/*
 * Feeds small malformed CSV files through the three import modes and checks that each import is
 * refused with an ImportException carrying the expected message resource. Each row gives a mode,
 * the file content with '/' standing for a line break, and the name of a Messages constant. Every
 * row works on a new account of its own.
 */
package de.velvelor.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.velvelor.TestApp;
import de.velvelor.account.entity.Account;
import de.velvelor.application.i18n.Messages;
import de.velvelor.export.dialog.ImportPm.ImportModeEnum;
import de.velvelor.export.enums.LineBreakImportEnum;
import de.velvelor.export.service.IImportService;
import de.velvelor.export.service.IImportService.CsvImportSettings;
import de.velvelor.export.service.IImportService.ImportException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** A file the import cannot take is refused with a message that names the fault. */
class ImportErrorTest {

	/**
	 * The rows use '|' as column delimiter and '"' as quote, so the file content can hold ';' and
	 * '\'' unchanged. For example, "Name;Depth/a" gives a header with two columns and a record
	 * with one value.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
	        "CREATE_NEW_LISTS | Name;Colour/a;red | IMPORT_ERROR_UNKNOWN_COLUMNS",
	        "CREATE_NEW_LISTS | Name/'a',b | IMPORT_ERROR_WRONG_SEPARATOR",
	        "CREATE_NEW_LISTS | Name;Depth/a | IMPORT_ERROR_MISSING_COLUMN_IN_RECORD",
	        "CREATE_NEW_LISTS | Name;Due date/a;soon | IMPORT_ERROR_VALUE_CONVERSION_DATE",
	        "CREATE_NEW_LISTS | Name;Completed/a;maybe | IMPORT_ERROR_VALUE_CONVERSION_BOOLEAN",
	        "CREATE_NEW_LISTS | Name;Depth/a;one | IMPORT_ERROR_VALUE_CONVERSION_NUMBER",
	        "REPLACE_LIST_CONTENT | Name;Depth/a;0/b;2 | IMPORT_ERROR_INCONSISTENT_TASK_HIERARCHY",
	        "UPDATE_EXISTING | Name/a | IMPORT_ERROR_MISSING_COLUMNS",
	        "UPDATE_EXISTING | Local ID;Name/;a | IMPORT_ERROR_EMPTY_REQUIRED_VALUE",
	        "UPDATE_EXISTING | Local ID;Name/99999999;a | IMPORT_ERROR_UPDATE_NOT_EXISTING_TASK" })
	void badFileIsRefused(ImportModeEnum mode, String content, String message) throws Exception {
		IImportService importService = TestApp.services().getImportService();
		Account account = new Account();
		// The nanoTime suffix gives each row and each run a different user name, so account
		// creation does not meet an existing user.
		account.setUser("import-error-" + System.nanoTime() + "@example.com");
		TestApp.services().getAccountService().create(account);
		File csv = File.createTempFile("bad", ".csv");
		// Each '/' becomes a newline, so "Local ID;Name/;a" is written as the header "Local
		// ID;Name" and the record ";a", which has an empty first value.
		Files.writeString(csv.toPath(), content.replace('/', '\n'), StandardCharsets.UTF_8);
		CsvImportSettings settings = new CsvImportSettings(';', '\'', LineBreakImportEnum.OFF);

		ImportException e = assertThrows(ImportException.class, () -> {
			// The default branch takes UPDATE_EXISTING, the only other mode used in the rows.
			switch (mode) {
			case CREATE_NEW_LISTS:
				importService.createNewLists(csv, account.getId(), "_x", settings);
				break;
			case REPLACE_LIST_CONTENT:
				importService.replaceListContent(csv, account.getId(), settings);
				break;
			default:
				importService.updateExistingTasks(csv, account.getId(), settings);
			}
		});
		// The row's constant name is looked up as a static field of Messages by reflection, so a
		// misspelt name fails with NoSuchFieldException rather than an assertion error.
		assertEquals(Messages.class.getField(message).get(null), e.getResource());
		// The message text must contain no '{', as a placeholder left unfilled would.
		assertFalse(e.getMessage().contains("{"), e.getMessage());
	}
}
