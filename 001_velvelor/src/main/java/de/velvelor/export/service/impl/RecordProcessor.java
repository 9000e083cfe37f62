/*
 * Reads a delimited task file and turns each data row into a LocalTask that it passes to a
 * caller-supplied handler. A Builder collects the source file, date format, CSV settings and
 * flags, and build creates the processor. processRecords opens a UTF-8 parser that drops a leading
 * UTF8_BOM character, maps the header row to known columns, checks required columns, and then
 * converts the following rows one by one. When hierarchy filling is on, a map from each list to
 * its tasks by depth carries state from row to row, so each task gets parent and prior-sibling
 * ids. The record counter and column map are instance state, so one instance is meant for one pass
 * over its file.
 */
package de.velvelor.export.service.impl;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakImportEnum;
import de.velvelor.export.service.IImportService;
import de.velvelor.export.service.IImportService.ImportException;
import de.velvelor.task.entity.LocalTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

class RecordProcessor implements EncodingConstants {

    /**
     * Receives the header column map, the raw record, the task converted from it, and the list
     * name, which is trimmed and is an empty string when absent.
     */
    interface IRecordHandler {
        void handle(Map<ExportColumnEnum, Integer> columnIndexes, CSVRecord record, LocalTask task,
                String listName) throws IImportService.ImportException;
    }

    /**
     * The constructor checks file, date format and settings for null only through asserts. A null
     * or empty requiredColumns set means no column or value is required.
     */
    static class Builder {

        File f;
        SimpleDateFormat dateFormat;
        IImportService.CsvImportSettings settings;
        boolean fillIds;
        boolean fillParentAndPriorSibling;
        Set<ExportColumnEnum> requiredColumns;

        Builder() {
        }

        RecordProcessor build() {
            return new RecordProcessor(this);
        }

        Builder dateFormat(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        Builder fillIds(boolean fillIds) {
            this.fillIds = fillIds;
            return this;
        }

        Builder fillParentAndPriorSibling(boolean fillParentAndPriorSibling) {
            this.fillParentAndPriorSibling = fillParentAndPriorSibling;
            return this;
        }

        Builder requiredColumns(Set<ExportColumnEnum> requiredColumns) {
            this.requiredColumns = requiredColumns;
            return this;
        }

        Builder settings(IImportService.CsvImportSettings settings) {
            this.settings = settings;
            return this;
        }

        Builder source(File f) {
            this.f = f;
            return this;
        }
    }

    private final SimpleDateFormat dateFormat;
    private final File f;
    private final IImportService.CsvImportSettings settings;
    private final boolean fillIds;
    private final boolean fillParentAndPriorSibling;

    /**
     * Counts the data rows handed to the handler; the header row is not counted, and the counter
     * is never reset.
     */
    private long recordCounter = 0;
    private Map<ExportColumnEnum, Integer> columns = null;
    /**
     * Created only when fillParentAndPriorSibling is on and null otherwise, so the method of that
     * name must only run in that mode.
     */
    private final Map<String /* listName */, Map<Integer /* depth */, LocalTask>> depthsPerList;
    private Set<ExportColumnEnum> requiredColumns;

    private RecordProcessor(Builder builder) {
        assert builder.f != null;
        assert builder.dateFormat != null;
        assert builder.settings != null;

        this.f = builder.f;
        this.dateFormat = builder.dateFormat;
        this.settings = builder.settings;
        this.fillIds = builder.fillIds;
        this.fillParentAndPriorSibling = builder.fillParentAndPriorSibling;
        this.requiredColumns = builder.requiredColumns;
        depthsPerList = fillParentAndPriorSibling ? new HashMap<>() : null;
    }

    /**
     * The first record is taken as the header and is never passed to the handler. An empty file
     * returns 0 and leaves columns null.
     */
    long processRecords(IRecordHandler recordHandler) throws ImportException {
        assert recordHandler != null;
        try (CSVParser parser = createParser()) {
            Iterator<CSVRecord> i = parser.iterator();
            if (!i.hasNext()) {
                return recordCounter;
            }

            columns = readColumnNames(i.next());
            validateColumns(columns.keySet());

            while (i.hasNext()) {
                CSVRecord record = i.next();
                try {
                    LocalTask task = createTaskFromRecord(record);
                    String listName = getListNameFromRecord(record);
                    if (fillParentAndPriorSibling) {
                        fillParentAndPriorSibling(record, task, listName);
                    }
                    recordHandler.handle(columns, record, task, listName);
                    recordCounter++;
                } catch (ImportException e) {
                    throw e;
                } catch (Exception | Error e) {
                    throw new RuntimeException("Error importing line #" + record.getRecordNumber() + ". "
                            + "Message: " + e.getMessage(), e);
                }
            }

            return recordCounter;
        } catch (IOException e) {
            throw new ImportException(Messages.IMPORT_ERROR_IO, f.getAbsolutePath(), e.getMessage());
        } catch (RuntimeException e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("invalid char between encapsulated token and delimiter")) {
                throw new ImportException(Messages.IMPORT_ERROR_WRONG_SEPARATOR,
                        parseLineNumFromErrorMsg(msg));
            } else {
                throw e;
            }
        }
    }

    private void assertValueIfRequired(String value, ExportColumnEnum column, CSVRecord record)
            throws ImportException {
        // Empty values fail only for required columns that appear in the header; absent columns
        // are handled by validateColumns.
        if (XCollectionUtils.isNotEmpty(requiredColumns)
                && requiredColumns.contains(column)
                && XStringUtils.isEmpty(value)) {
            throw new ImportException(Messages.IMPORT_ERROR_EMPTY_REQUIRED_VALUE,
                    column.getLabel().getString(), record.getRecordNumber());
        }
    }

    private CSVParser createParser() throws IOException {
        // Delimiter and quote come from the settings, and spaces around values are trimmed.
        CSVFormat format = CSVFormat.DEFAULT.withDelimiter(settings.separator)
                .withQuote(settings.quote)
                .withIgnoreSurroundingSpaces();
        BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(f), "UTF-8"));
        // The mark allows one character to be read and then undone, so the first real character is
        // kept when it is not the byte-order mark.
        br.mark(4);
        int c = br.read();
        if (UTF8_BOM != c) {
            // reset stream if no BOM found
            br.reset();
        }
        return new CSVParser(br, format);
    }

    /**
     * Columns are visited in header order because columns is a LinkedHashMap. This order matters
     * for COMPLETED: with header "Completed Date, Completed", the date is set first and the
     * boolean is skipped, but with the reverse order both are applied.
     */
    private LocalTask createTaskFromRecord(CSVRecord record) throws ImportException {
        LocalTask t = new LocalTask();
        for (Map.Entry<ExportColumnEnum, Integer> e : columns.entrySet()) {
            ExportColumnEnum column = e.getKey();
            int index = e.getValue();
            // A row shorter than the header fails on the first known column whose index lies
            // beyond the row's end.
            if (index >= record.size()) {
                throw new ImportException(Messages.IMPORT_ERROR_MISSING_COLUMN_IN_RECORD,
                        column.getLabel().getString(), record.getRecordNumber());
            }
            String value = record.get(index);
            assertValueIfRequired(value, column, record);
            switch (column) {
            case COMPLETED:
                // set only if not already set by COMPLETED_DATE
                if (t.getCompletedDate() == null) {
                    t.setCompleted(CsvConverterUtils.booleanFromString(value, record.getRecordNumber(),
                            column));
                }
                break;
            case COMPLETED_DATE:
                t.setCompletedDate(CsvConverterUtils.dateFromString(value, dateFormat,
                        record.getRecordNumber(), column));
                break;
            case DUE_DATE:
                t.setTaskDate(CsvConverterUtils.dateFromString(value, dateFormat, record.getRecordNumber(),
                        column));
                break;
            // Ids are copied only when fillIds is on; an empty Google id becomes null rather than
            // an empty string.
            case GOOGLE_ID:
                if (fillIds) {
                    t.setGoogleId(XStringUtils.isNotEmpty(value) ? value : null);
                }
                break;
            case LOCAL_ID:
                if (fillIds) {
                    t.setId(CsvConverterUtils.longFromString(value, record.getRecordNumber(), column));
                }
                break;
            case NAME:
                t.setName(value);
                break;
            // The insert symbol is passed to replaceAll, so it is treated as a regular expression,
            // and each match becomes a newline.
            case NOTES:
                if (XStringUtils.isNotEmpty(value)
                        && settings.lineBreakInserts != LineBreakImportEnum.OFF) {
                    value = value.replaceAll(settings.lineBreakInserts.getSymbol(), "\n");
                }
                t.setNote(value);
                break;
            case LAST_MODIFIED:
                t.setLastModified(CsvConverterUtils.longFromTimestamp(value, dateFormat,
                        record.getRecordNumber(), column));
                break;
            case TASKLIST_NAME:
                // handled by parent caller
                break;
            case DEPTH:
                // handled by parent caller
                break;
            default:
                Emergency.unexpectedValueInSwitch(column);
            }
        }
        return t;
    }

    /**
     * Tracks, per list, the most recent task at each depth. For depths 0, 1, 1, 0: row 2 gets row
     * 1 as parent; row 3 gets row 1 as parent and row 2 as prior sibling; row 4 gets row 1 as
     * prior sibling and clears the depth-1 entry. The ids are whatever the cached tasks hold,
     * which createTaskFromRecord sets from LOCAL_ID only when fillIds is on.
     */
    private void fillParentAndPriorSibling(CSVRecord record, LocalTask task, String listName)
            throws ImportException {
        listName = XStringUtils.isNotEmpty(listName) ? listName : "";
        int depth = 0;
        // A missing DEPTH column or an empty depth value means depth 0.
        if (columns.containsKey(ExportColumnEnum.DEPTH)) {
            String depthString = record.get(columns.get(ExportColumnEnum.DEPTH));
            if (XStringUtils.isNotEmpty(depthString)) {
                depth = CsvConverterUtils.integerFromString(depthString, record.getRecordNumber(),
                        ExportColumnEnum.DEPTH);
            }
        }
        Map<Integer /* depth */, LocalTask> depths = depthsPerList.get(listName);
        if (depths == null) {
            depths = new HashMap<>();
            depthsPerList.put(listName, depths);
        }

        // set parent id
        if (depth > 0) {
            LocalTask parent = depths.get(depth - 1);
            // Skipping a level, for example depth 0 followed by depth 2, leaves no cached parent
            // and fails the import.
            if (parent == null) {
                throw new ImportException(Messages.IMPORT_ERROR_INCONSISTENT_TASK_HIERARCHY,
                        record.getRecordNumber(), depth);
            }
            task.setParentId(parent.getId());
        }

        // set prior sibling id
        LocalTask priorSibling = depths.get(depth);
        if (priorSibling != null) {
            task.setPriorSiblingId(priorSibling.getId());
        }

        // cache created task by its depth as possibly another sibling or parent
        depths.put(depth, task);

        // remove possible old siblings or child of old sibling
        int i = depth + 1;
        // A task at depth d is only accepted when d-1 is cached, so cached depths always run
        // without gaps from 0. Removing entries until the first missing one therefore clears every
        // deeper entry from an earlier subtree.
        while (depths.remove(i) != null) {
            i++;
        }
    }

    /**
     * Rows without a list column or with a blank name all share the empty-string list, which is
     * also their key in depthsPerList.
     */
    private String getListNameFromRecord(CSVRecord record) {
        String listName = null;
        if (columns.containsKey(ExportColumnEnum.TASKLIST_NAME)) {
            listName = record.get(columns.get(ExportColumnEnum.TASKLIST_NAME));
        }
        if (XStringUtils.isNotEmpty(listName)) {
            listName = listName.trim();
        } else {
            listName = "";
        }
        return listName;
    }

    private String parseLineNumFromErrorMsg(String msg) {
        // Captures the digits after "(line " in the parser message; "?" is returned when the
        // message has no such part.
        Pattern p = Pattern.compile(".*\\(line (\\d*)\\) .*");
        Matcher m = p.matcher(msg);
        if (m.matches()) {
            return m.group(1);
        } else {
            return "?";
        }
    }

    /**
     * Header cells are trimmed and matched without regard to case against each column label. Any
     * empty or unmatched cell fails the import, and the error lists both the unknown names and the
     * accepted labels. If a label appears twice, the later index wins.
     */
    private Map<ExportColumnEnum, Integer> readColumnNames(CSVRecord record) throws ImportException {
        Map<ExportColumnEnum, Integer> columns = new LinkedHashMap<>();
        List<String> unknownColumns = new ArrayList<>();
        Map<String, ExportColumnEnum> columnNames = new HashMap<>();
        for (ExportColumnEnum column : ExportColumnEnum.values()) {
            columnNames.put(column.getLabel().getString().toLowerCase(), column);
        }

        for (int i = 0; i < record.size(); i++) {
            String columnName = record.get(i);
            ExportColumnEnum column = null;
            if (XStringUtils.isNotEmpty(columnName)) {
                column = columnNames.get(columnName.trim().toLowerCase());
            }
            if (column != null) {
                columns.put(column, i);
            } else {
                unknownColumns.add(columnName);
            }
        }

        if (XCollectionUtils.isNotEmpty(unknownColumns)) {
            throw new ImportException(Messages.IMPORT_ERROR_UNKNOWN_COLUMNS,
                    XCollectionUtils.toString(unknownColumns, ", "),
                    XCollectionUtils.toString(columnNames.keySet(), ", "));
        }

        return columns;
    }

    /**
     * Collects the labels of required columns missing from the header so that all of them are
     * reported in one error; a null or empty requirement set skips the check.
     */
    private void validateColumns(Set<ExportColumnEnum> foundColumns) throws ImportException {
        if (XCollectionUtils.isEmpty(requiredColumns)) {
            return;
        }

        Set<String> missedColumns = new HashSet<>();
        for (ExportColumnEnum column : requiredColumns) {
            if (!foundColumns.contains(column)) {
                missedColumns.add(column.getLabel().getString());
            }
        }
        if (!missedColumns.isEmpty()) {
            throw new ImportException(Messages.IMPORT_ERROR_MISSING_COLUMNS,
                    XCollectionUtils.toString(missedColumns, ", "));
        }
    }
}
