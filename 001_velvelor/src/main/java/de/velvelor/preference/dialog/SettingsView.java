/*
 * Builds the settings dialog: one GridPane per category whose controls are bound bidirectionally
 * to preference entities from SettingsPm, plus a column of category buttons that swaps the visible
 * pane. createContent builds the panes in a fixed order; each one registers its button in a shared
 * list, then the first button is fired to show the general pane. Theme and font controls push
 * changes to this dialog and the main view as soon as the value changes, before anything is saved.
 * OK calls pm.save() and may show a restart warning; Cancel calls pm.cancel(); both then close the
 * dialog.
 */
package de.velvelor.preference.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.action.ActionPmListItem;
import de.velvelor.base.dialog.action.ActionPmListItemCell;
import de.velvelor.base.dialog.control.ImageButton;
import de.velvelor.base.dialog.control.SwapSelect;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XCheckBox;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.dialog.control.XRadioButton;
import de.velvelor.base.dialog.converter.EnumToLabelConverter;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.i18n.ResourceManager;
import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.preference.entity.ConnectionPref;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.SynchronizerPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.entity.ToolbarPref;
import de.velvelor.preference.entity.UpdatePref;
import de.velvelor.preference.enums.DateFormatEnum;
import de.velvelor.preference.enums.TaskCountModeEnum;
import de.velvelor.preference.enums.TaskListSortOrderEnum;
import de.velvelor.preference.enums.TaskSectionLayoutEnum;
import de.velvelor.preference.enums.ThemeEnum;
import de.velvelor.preference.enums.WeekDayEnum;
import de.velvelor.synchronization.Synchronizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

/**
 * Dialog view whose state lives in SettingsPm; every control edits the pref objects returned by
 * pm.getPref.
 */
public class SettingsView extends AbstractStandardView<SettingsPm> {

	/**
	 * Left side holds the category button column and the center holds the active category pane;
	 * assigned in createContent and read by CategoryButtonClickHandler.
	 */
	private BorderPane contentPane;
	/**
	 * Button of the category now shown; null until createContent fires the first button.
	 */
	private ImageButton selectedCategory;

	/**
	 * Static because it runs inside the super(...) argument, before the instance exists; it
	 * gathers services from the App and factory singletons into a Config for the new pm.
	 */
	private static SettingsPm createPm() {
		SettingsPm.Config cfg = new SettingsPm.Config();
		cfg.autoUpdater = App.instance().getAutoUpdater();
		cfg.preferenceService = ServiceFactory.instance().getPreferenceService();
		cfg.synchronizer = ServiceFactory.instance().getSynchronizer();
		cfg.accountService = ServiceFactory.instance().getAccountService();
		cfg.localTaskListService = ServiceFactory.instance().getLocalTaskListService();
		cfg.notificationManager = ServiceFactory.instance().getNotificationManager();
		cfg.toolbarActions = PmFactory.instance().getAllActions();
		return new SettingsPm(cfg);
	}

	public SettingsView(AbstractView<?> owner) {
		super(createPm(), owner);
		setTitle(Labels.SETTINGS_VIEW_TITLE);
		setSubTitle(Labels.SETTINGS_VIEW_SUBTITLE);
		setIconStyleId("settings-large");
		// stage is inherited from the base view; the fixed width leaves room for the category
		// column next to the widest pane.
		stage.setWidth(920);
	}

	@Override
	protected List<Button> createButtons() {
		Button ok = new XButton(Labels.BUTTON_OK);
		ok.setDefaultButton(true);
		ok.setOnAction(e -> {
			// Saving comes first, so the restart check runs against the saved settings; the
			// warning is modal and the dialog closes only after it is dismissed.
			pm.save();
			if (pm.mustRestartAppToApplySettings()) {
				OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING, this);
				// Only an acknowledgement is needed here, so the warning offers no cancel choice.
				op.setShowCancelButton(false);
				op.setTitle(Messages.RESTART_TO_APPLY_SETTINGS_TITLE);
				op.setMessage(Messages.RESTART_TO_APPLY_SETTINGS_MESSAGE);
				op.showAndWait();
			}
			close();
		});

		Button cancel = new XButton(Labels.BUTTON_CANCEL);
		cancel.setCancelButton(true);
		cancel.setOnAction(e -> onCancel());

		return XCollectionUtils.createList(ok, cancel);
	}

	@Override
	protected Node createContent() {
		List<ImageButton> categoryButtons = new ArrayList<>();
		createGeneralPane(categoryButtons);
		createTaskListPane(categoryButtons);
		createTaskPane(categoryButtons);
		createSynchPane(categoryButtons);
		createConnectionPane(categoryButtons);
		createToolbarPane(categoryButtons);
		createUpdatePane(categoryButtons);

		VBox vbox = new VBox();
		vbox.getChildren().addAll(categoryButtons);
		vbox.setSpacing(7);
		vbox.setId("settings-category-list");
		contentPane = new BorderPane();
		contentPane.setLeft(vbox);
		// Must run after contentPane is assigned, because the click handler sets the center of
		// contentPane; firing also sets selectedCategory for the first time.
		categoryButtons.get(0).fire();
		return contentPane;
	}

	@Override
	protected void onCancel() {
		pm.cancel();
		close();
	}	

	/**
	 * Shorthand for a spacer of height 1, passed to the three-argument form from the base class.
	 */
	private void addVSpacer(GridPane p, int rowIdx) {
		addVSpacer(p, rowIdx, 1);
	}

	/**
	 * Each button gets its own handler that holds the pane it shows, so no lookup by id is needed;
	 * the max width lets every button fill the column.
	 */
	private ImageButton createCategoryButton(String id, AbstractResource text, Node contentPane) {
		ImageButton button = new ImageButton(id);
		button.setAlignment(Pos.CENTER_LEFT);
		button.setText2(text);
		button.setOnAction(new CategoryButtonClickHandler(contentPane));
		button.getStyleClass().add("settings-category");
		button.setMaxWidth(Double.MAX_VALUE);
		return button;
	}

	/**
	 * Three radio buttons each tie the shared connectionModeProperty to one ConnectionMode
	 * constant (AUTO, MANUAL, DIRECT), and a ToggleGroup keeps only one of them selected. The
	 * fields under each mode are disabled unless that mode's radio button is selected. The grid
	 * uses four columns: label, host, port label and port; the radio rows span all four.
	 */
	private void createConnectionPane(List<ImageButton> categoryButtons) {
		ConnectionPref pref = this.pm.getPref(ConnectionPref.class);

		GridPane connectionPane = new GridPane();
		connectionPane.getStyleClass().add("dialog-content-panel");

		RadioButton autoDetect = new XRadioButton(Labels.SETTINGS_VIEW_CONNECTION_AUTODETECT);
		XBindings.bindBidirectional(autoDetect, pref.connectionModeProperty(), ConnectionPref.ConnectionMode.AUTO);
		autoDetect.getStyleClass().add("dialog-label");
		connectionPane.getChildren().add(autoDetect);
		GridPane.setConstraints(autoDetect, 0, 0, 4, 1);

		Label addrAutoLabel = new XLabel(Labels.SETTINGS_VIEW_CONNECTION_PROXY_NAME);
		// Disable follows the inverse of the selection, so the auto-detect row greys out whenever
		// MANUAL or DIRECT is chosen.
		addrAutoLabel.disableProperty().bind(autoDetect.selectedProperty().not());
		connectionPane.getChildren().add(addrAutoLabel);
		GridPane.setConstraints(addrAutoLabel, 0, 1);

		Label addrAuto = new Label();
		// One-way binding: the detected proxy comes from the pm and cannot be edited here.
		addrAuto.textProperty().bind(pm.autoDetectedProxyProperty());
		addrAuto.disableProperty().bind(autoDetect.selectedProperty().not());
		addrAuto.getStyleClass().add("dialog-widget");
		connectionPane.getChildren().add(addrAuto);
		GridPane.setConstraints(addrAuto, 1, 1, 3, 1);

		RadioButton manual = new XRadioButton(Labels.SETTINGS_VIEW_CONNECTION_MANUAL);
		XBindings.bindBidirectional(manual, pref.connectionModeProperty(), ConnectionPref.ConnectionMode.MANUAL);
		manual.getStyleClass().add("dialog-label");
		connectionPane.getChildren().add(manual);
		GridPane.setConstraints(manual, 0, 2, 4, 1);

		Label addrManualLabel = new XLabel(Labels.SETTINGS_VIEW_CONNECTION_PROXY_NAME);
		addrManualLabel.disableProperty().bind(manual.selectedProperty().not());
		connectionPane.getChildren().add(addrManualLabel);
		GridPane.setConstraints(addrManualLabel, 0, 3);

		TextField addrManual = new TextField();
		// Changes to the host text flow straight into the pref and back, with no check of the
		// value.
		addrManual.textProperty().bindBidirectional(pref.proxyHostProperty());
		addrManual.disableProperty().bind(manual.selectedProperty().not());
		addrManual.getStyleClass().add("dialog-widget");
		addrManual.setPrefWidth(250);
		connectionPane.getChildren().add(addrManual);
		GridPane.setConstraints(addrManual, 1, 3);

		Label portManualLabel = new XLabel(Labels.SETTINGS_VIEW_CONNECTION_PROXY_PORT);
		portManualLabel.disableProperty().bind(manual.selectedProperty().not());
		// The left padding separates the port label from the host field in the same row.
		portManualLabel.setStyle("-fx-padding: 0px 5px 0px 10px;");
		connectionPane.getChildren().add(portManualLabel);
		GridPane.setConstraints(portManualLabel, 2, 3);
		
		TextField portManual = new TextField();
		// The port is bound as text, so whatever is typed, including non-digits or an empty
		// string, reaches the pref as a String.
		portManual.textProperty().bindBidirectional(pref.proxyPortProperty());
		portManual.disableProperty().bind(manual.selectedProperty().not());
		portManual.getStyleClass().add("dialog-widget");
		portManual.setPrefWidth(50);
		portManual.setMaxWidth(50);
		connectionPane.getChildren().add(portManual);
		GridPane.setConstraints(portManual, 3, 3);

		RadioButton direct = new XRadioButton(Labels.SETTINGS_VIEW_CONNECTION_DIRECT);
		XBindings.bindBidirectional(direct, pref.connectionModeProperty(), ConnectionPref.ConnectionMode.DIRECT);
		direct.getStyleClass().add("dialog-label");
		connectionPane.getChildren().add(direct);
		GridPane.setConstraints(direct, 0, 4, 4, 1);

		// Created after all three buttons exist; without it the buttons would not exclude each
		// other in the UI.
		ToggleGroup g = new ToggleGroup();
		g.getToggles().addAll(autoDetect, manual, direct);

		styleGridPane(connectionPane);
		categoryButtons.add(createCategoryButton("settings-connection", Labels.SETTINGS_VIEW_CONNECTION, connectionPane));
	}

	/**
	 * Rows are placed with rowIdx, which is incremented before each new row's label, so rows can
	 * be added or reordered without renumbering. All combo boxes share the same minimum width so
	 * they line up.
	 */
	private void createGeneralPane(List<ImageButton> categoryButtons) {

		GeneralPref genPref = this.pm.getPref(GeneralPref.class);

		int rowIdx = 0;
		int comboyBoxWidth = 350;

		GridPane generalPane = new GridPane();
		generalPane.getStyleClass().add("dialog-content-panel");

		Label languageLabel = new XLabel(Labels.SETTINGS_VIEW_GENERAL_LANGUAGE);
		languageLabel.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(languageLabel);
		GridPane.setConstraints(languageLabel, 0, rowIdx);

		ComboBox<String> languageComboBox = new ComboBox<>();
		Set<Locale> locales = ResourceManager.getInstance().getSupportedLocales();
		// One entry per supported locale; Collectors.toList does not remove duplicates, so two
		// locales with the same language code would list that code twice.
		List<String> languageCodes = locales.stream().map(Locale::getLanguage).collect(Collectors.toList());
		languageComboBox.getItems().addAll(languageCodes);
		// Items and stored value are language codes; the converter uses the locale set to show a
		// name for each code.
		languageComboBox.converterProperty().set(new LanguageCodeToLanguageNameConverter(locales));
		languageComboBox.valueProperty().bindBidirectional(genPref.languageCodeProperty());
		languageComboBox.setMinWidth(comboyBoxWidth);
		generalPane.getChildren().add(languageComboBox);
		GridPane.setConstraints(languageComboBox, 1, rowIdx);

		Label dateFormatLabel = new XLabel(Labels.SETTINGS_VIEW_GENERAL_DATE_FORMAT);
		dateFormatLabel.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(dateFormatLabel);
		rowIdx++;
		GridPane.setConstraints(dateFormatLabel, 0, rowIdx);

		ComboBox<DateFormatEnum> dateFormatComboBox = new ComboBox<>();
		// Items are ordered by IEnumWithSortOrder.sort, while the converter gets every constant so
		// it can label any value.
		dateFormatComboBox.getItems().addAll(IEnumWithSortOrder.sort(DateFormatEnum.values()));
		dateFormatComboBox.converterProperty().set(new EnumToLabelConverter<>(DateFormatEnum.values()));
		dateFormatComboBox.valueProperty().bindBidirectional(genPref.dateFormatProperty());
		dateFormatComboBox.setMinWidth(comboyBoxWidth);
		generalPane.getChildren().add(dateFormatComboBox);
		GridPane.setConstraints(dateFormatComboBox, 1, rowIdx);
	
		Label firstDayOfWeek = new XLabel(Labels.SETTINGS_VIEW_GENERAL_FIRST_DAY_OF_WEEK);
		firstDayOfWeek.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(firstDayOfWeek);
		rowIdx++;
		GridPane.setConstraints(firstDayOfWeek, 0, rowIdx);

		ComboBox<WeekDayEnum> firstDayOfWeekComboBox = new ComboBox<>();
		firstDayOfWeekComboBox.getItems().addAll(IEnumWithSortOrder.sort(WeekDayEnum.values()));
		firstDayOfWeekComboBox.converterProperty().set(new EnumToLabelConverter<>(WeekDayEnum.values()));
		firstDayOfWeekComboBox.valueProperty().bindBidirectional(genPref.firstDayOfWeekProperty());
		firstDayOfWeekComboBox.setMinWidth(comboyBoxWidth);
		generalPane.getChildren().add(firstDayOfWeekComboBox);
		GridPane.setConstraints(firstDayOfWeekComboBox, 1, rowIdx);

		Label theme = new XLabel(Labels.SETTINGS_VIEW_GENERAL_THEME);
		theme.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(theme);
		rowIdx++;
		GridPane.setConstraints(theme, 0, rowIdx);

		ComboBox<ThemeEnum> themeComboBox = new ComboBox<>();
		themeComboBox.getItems().addAll(IEnumWithSortOrder.sort(ThemeEnum.values()));
		themeComboBox.converterProperty().set(new EnumToLabelConverter<>(ThemeEnum.values()));
		themeComboBox.valueProperty().bindBidirectional(genPref.themeProperty());
		themeComboBox.setMinWidth(comboyBoxWidth);
		// Runs on every value change, including changes coming from the pref through the
		// bidirectional binding, and restyles both this dialog and the main view with the old and
		// new theme.
		themeComboBox.valueProperty().addListener((ChangeListener<ThemeEnum>) (observable, oldValue, newValue) -> {
			switchTheme(oldValue, newValue);
			App.instance().getMainView().switchTheme(oldValue, newValue);
		});
		generalPane.getChildren().add(themeComboBox);
		GridPane.setConstraints(themeComboBox, 1, rowIdx);

		Label fontFamilyLabel = new XLabel(Labels.SETTINGS_VIEW_GENERAL_FONT_FAMILY);
		fontFamilyLabel.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(fontFamilyLabel);
		rowIdx++;
		GridPane.setConstraints(fontFamilyLabel, 0, rowIdx);

		ComboBox<String> fontFamilyCombobox = new ComboBox<>();
		fontFamilyCombobox.getItems().addAll(Font.getFamilies());
		fontFamilyCombobox.valueProperty().bindBidirectional(genPref.fontFamilyProperty());
		// A family change reuses the scale currently stored in the pref, so family and scale are
		// applied together.
		fontFamilyCombobox.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			App.instance().getMainView().scaleFonts(newValue, genPref.getFontScale());
			scaleFonts(newValue, genPref.getFontScale());
		});
		fontFamilyCombobox.setMinWidth(comboyBoxWidth);
		generalPane.getChildren().add(fontFamilyCombobox);
		GridPane.setConstraints(fontFamilyCombobox, 1, rowIdx);
		
		// The label is built with the current scale as its argument and is rebuilt with the new
		// value by the slider listener.
		XLabel fontScaleLabel = new XLabel(Labels.SETTINGS_VIEW_GENERAL_FONT_SCALE, genPref.getFontScale());
		fontScaleLabel.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(fontScaleLabel);
		rowIdx++;
		GridPane.setConstraints(fontScaleLabel, 0, rowIdx);

		// Range -30 to 30 with a major tick every 5; five minor ticks between majors put one every
		// 5/6 ≈ 0.83, and the keyboard moves the thumb by 5.
		Slider fontScale = new Slider();
		fontScale.setMin(-30);
		fontScale.setMax(30);
		fontScale.setShowTickLabels(true);
		fontScale.setShowTickMarks(true);
		fontScale.setMajorTickUnit(5);
		fontScale.setMinorTickCount(5);
		fontScale.setBlockIncrement(5);
		// The double slider value writes straight into fontScaleProperty, so values between ticks
		// such as 12.7 reach the pref unrounded.
		fontScale.valueProperty().bindBidirectional(genPref.fontScaleProperty());
		fontScale.valueProperty().addListener((observable, oldValue, newValue) -> {
			// intValue() truncates toward zero: 12.7 becomes 12 and -3.9 becomes -3; this integer
			// is used for both the label and the font scaling.
			int scale = newValue.intValue();
			fontScaleLabel.setText(Labels.SETTINGS_VIEW_GENERAL_FONT_SCALE, scale);
			App.instance().getMainView().scaleFonts(genPref.getFontFamily(), scale);
			scaleFonts(genPref.getFontFamily(), scale);
		});
		generalPane.getChildren().add(fontScale);
		GridPane.setConstraints(fontScale, 1, rowIdx);
		GridPane.setHgrow(fontScale, Priority.ALWAYS);

		rowIdx++;
		// Empty row that separates the font settings from the startup and tray check boxes.
		addVSpacer(generalPane, rowIdx);

		CheckBox minimizeCheckBox = new XCheckBox(Labels.SETTINGS_VIEW_GENERAL_MINIMIZE);
		minimizeCheckBox.selectedProperty().bindBidirectional(genPref.minimizeOnStartupProperty());
		minimizeCheckBox.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(minimizeCheckBox);
		rowIdx++;
		// Check boxes span both columns, so their long labels are not squeezed into the label
		// column.
		GridPane.setConstraints(minimizeCheckBox, 0, rowIdx, 2, 1);

		CheckBox showTrayIconCheckBox = new XCheckBox(Labels.SETTINGS_VIEW_GENERAL_SHOW_TRAY_ICON);
		showTrayIconCheckBox.selectedProperty().bindBidirectional(genPref.minimizeOnCloseProperty());
		showTrayIconCheckBox.getStyleClass().add("dialog-label");
		generalPane.getChildren().add(showTrayIconCheckBox);
		rowIdx++;
		GridPane.setConstraints(showTrayIconCheckBox, 0, rowIdx, 2, 1);

		styleGridPane(generalPane);
		categoryButtons.add(createCategoryButton("settings-general", Labels.SETTINGS_VIEW_GENERAL, generalPane));
	}

	/**
	 * The interval slider and its label are disabled while background sync is off. The slider's
	 * lower bound comes from Synchronizer.SYNCH_INTERVAL_LOWER_LIMIT_MIN and its upper bound is
	 * fixed at 180 minutes.
	 */
	private void createSynchPane(List<ImageButton> categoryButtons) {
		GridPane synchPane = new GridPane();
		synchPane.getStyleClass().add("dialog-content-panel");

		SynchronizerPref synchPref = this.pm.getPref(SynchronizerPref.class);

		CheckBox synchInBackground = new XCheckBox(Labels.SETTINGS_VIEW_SYNC_AUTOSYNC);
		synchInBackground.getStyleClass().add("dialog-label");
		synchInBackground.selectedProperty().bindBidirectional(synchPref.synchInBackgroundProperty());
		synchPane.getChildren().add(synchInBackground);
		GridPane.setConstraints(synchInBackground, 0, 0, 2, 1);

		Label intervalLabel = new XLabel(Labels.SETTINGS_VIEW_SYNC_INTERVAL, synchPref.getSynchInterval());
		intervalLabel.getStyleClass().add("dialog-label");
		intervalLabel.disableProperty().bind(synchInBackground.selectedProperty().not());
		synchPane.getChildren().add(intervalLabel);
		GridPane.setConstraints(intervalLabel, 0, 1);

		Slider interval = new Slider();
		interval.setMin(Synchronizer.SYNCH_INTERVAL_LOWER_LIMIT_MIN);
		interval.setMax(180);
		interval.setShowTickLabels(true);
		interval.setShowTickMarks(true);
		// Major ticks every 15 minutes with three minor ticks between them, i.e. one every 3.75
		// minutes; the keyboard moves the thumb by 5.
		interval.setMajorTickUnit(15);
		interval.setMinorTickCount(3);
		interval.setBlockIncrement(5);
		interval.disableProperty().bind(synchInBackground.selectedProperty().not());
		interval.valueProperty().bindBidirectional(synchPref.synchIntervalProperty());
		// Shows the truncated whole minutes: a value of 47.6 is displayed as 47.
		interval.valueProperty().addListener((observable, oldValue, newValue) -> {
			intervalLabel.setText("Interval " + "(" + newValue.intValue() + " min):");
		});
		synchPane.getChildren().add(interval);
		GridPane.setConstraints(interval, 1, 1);
		GridPane.setHgrow(interval, Priority.ALWAYS);

		CheckBox checkOnShutdown = new XCheckBox(Labels.SETTINGS_VIEW_SYNC_CHECK_ON_SHUTDOWN);
		checkOnShutdown.getStyleClass().add("dialog-label");
		checkOnShutdown.selectedProperty().bindBidirectional(synchPref.checkOnShutDownProperty());
		synchPane.getChildren().add(checkOnShutdown);
		GridPane.setConstraints(checkOnShutdown, 0, 2, 2, 1);

		styleGridPane(synchPane);
		categoryButtons.add(createCategoryButton("synchronize", Labels.SETTINGS_VIEW_SYNC, synchPane));
	}

	/**
	 * Fixed row indices here: six list-type check boxes fill rows 0 to 2 in columns 1 and 2, row 3
	 * is a spacer, and the two combo boxes in rows 4 and 5 span columns 1 and 2.
	 */
	private void createTaskListPane(List<ImageButton> imageButtons) {
		TaskListPref tasksPref = this.pm.getPref(TaskListPref.class);

		GridPane taskListPane = new GridPane();
		taskListPane.getStyleClass().add("dialog-content-panel");

		Label listTypesLabel = new XLabel(Labels.SETTINGS_VIEW_TASKLIST_TYPES);
		listTypesLabel.getStyleClass().add("dialog-label");
		taskListPane.getChildren().add(listTypesLabel);
		GridPane.setConstraints(listTypesLabel, 0, 0);

		CheckBox tasksToday = new XCheckBox(Labels.TASKLISTTYPE_TODAY);
		tasksToday.getStyleClass().add("dialog-label");
		tasksToday.selectedProperty().bindBidirectional(tasksPref.tasksTodayProperty());
		taskListPane.getChildren().add(tasksToday);
		GridPane.setConstraints(tasksToday, 1, 0);

		CheckBox tasksTomorrow = new XCheckBox(Labels.TASKLISTTYPE_TOMORROW);
		tasksTomorrow.getStyleClass().add("dialog-label");
		tasksTomorrow.selectedProperty().bindBidirectional(tasksPref.tasksTomorrowProperty());
		taskListPane.getChildren().add(tasksTomorrow);
		GridPane.setConstraints(tasksTomorrow, 1, 1);

		CheckBox overdueTasks = new XCheckBox(Labels.TASKLISTTYPE_OVERDUE);
		overdueTasks.getStyleClass().add("dialog-label");
		overdueTasks.selectedProperty().bindBidirectional(tasksPref.overdueTasksProperty());
		taskListPane.getChildren().add(overdueTasks);
		GridPane.setConstraints(overdueTasks, 1, 2);

		CheckBox tasksThisWeek = new XCheckBox(Labels.TASKLISTTYPE_THIS_WEEK);
		tasksThisWeek.getStyleClass().add("dialog-label");
		tasksThisWeek.selectedProperty().bindBidirectional(tasksPref.tasksThisWeekProperty());
		taskListPane.getChildren().add(tasksThisWeek);
		GridPane.setConstraints(tasksThisWeek, 2, 0);

		CheckBox tasksNextWeek = new XCheckBox(Labels.TASKLISTTYPE_NEXT_WEEK);
		tasksNextWeek.getStyleClass().add("dialog-label");
		tasksNextWeek.selectedProperty().bindBidirectional(tasksPref.tasksNexWeekProperty());
		taskListPane.getChildren().add(tasksNextWeek);
		GridPane.setConstraints(tasksNextWeek, 2, 1);

		CheckBox allTasks = new XCheckBox(Labels.TASKLISTTYPE_ALL);
		allTasks.getStyleClass().add("dialog-label");
		allTasks.selectedProperty().bindBidirectional(tasksPref.allTasksProperty());
		taskListPane.getChildren().add(allTasks);
		GridPane.setConstraints(allTasks, 2, 2);

		addVSpacer(taskListPane, 3);

		Label taskCountModeLabel = new XLabel(Labels.SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE);
		taskCountModeLabel.getStyleClass().add("dialog-label");
		taskListPane.getChildren().add(taskCountModeLabel);
		GridPane.setConstraints(taskCountModeLabel, 0, 4);

		ComboBox<TaskCountModeEnum> taskCountModeComboBox = new ComboBox<>();
		taskCountModeComboBox.getItems().addAll(IEnumWithSortOrder.sort(TaskCountModeEnum.values()));
		taskCountModeComboBox.converterProperty().set(new EnumToLabelConverter<>(TaskCountModeEnum.values()));
		taskCountModeComboBox.valueProperty().bindBidirectional(tasksPref.taskCountModeProperty());
		taskCountModeComboBox.setMinWidth(320);
		taskListPane.getChildren().add(taskCountModeComboBox);
		GridPane.setConstraints(taskCountModeComboBox, 1, 4, 2, 1);

		Label sortOrderLabel = new XLabel(Labels.SETTINGS_VIEW_TASKLIST_SORT_ORDER);
		sortOrderLabel.getStyleClass().add("dialog-label");
		taskListPane.getChildren().add(sortOrderLabel);
		GridPane.setConstraints(sortOrderLabel, 0, 5);

		ComboBox<TaskListSortOrderEnum> sortOrderComboBox = new ComboBox<>();
		sortOrderComboBox.getItems().addAll(IEnumWithSortOrder.sort(TaskListSortOrderEnum.values()));
		sortOrderComboBox.converterProperty().set(new EnumToLabelConverter<>(TaskListSortOrderEnum.values()));
		sortOrderComboBox.valueProperty().bindBidirectional(tasksPref.sortOrderProperty());
		sortOrderComboBox.setMinWidth(320);
		taskListPane.getChildren().add(sortOrderComboBox);
		GridPane.setConstraints(sortOrderComboBox, 1, 5, 2, 1);

		styleGridPane(taskListPane);
		imageButtons.add(createCategoryButton("settings-task-list", Labels.SETTINGS_VIEW_TASKLIST, taskListPane));
	}

	/**
	 * Uses a rowIdx counter like the general pane; the move-between-lists check box gets a large
	 * bottom margin before the deletion-confirmation group.
	 */
	private void createTaskPane(List<ImageButton> categoryButtons) {
		TaskSectionPref taskSectionPref = this.pm.getPref(TaskSectionPref.class);

		int rowIdx = 0;

		GridPane taskPane = new GridPane();
		taskPane.getStyleClass().add("dialog-content-panel");

		Label orientationLabel = new XLabel(Labels.SETTINGS_VIEW_TASK_LAYOUT);
		orientationLabel.getStyleClass().add("dialog-label");
		taskPane.getChildren().add(orientationLabel);
		GridPane.setConstraints(orientationLabel, 0, rowIdx);

		ComboBox<TaskSectionLayoutEnum> layout = new ComboBox<>();
		// Only these two layouts are offered, in this order, while the converter is given every
		// constant for labels.
		layout.getItems().add(TaskSectionLayoutEnum.VERTICAL);
		layout.getItems().add(TaskSectionLayoutEnum.HORIZONTAL);
		layout.converterProperty().set(new EnumToLabelConverter<TaskSectionLayoutEnum>(TaskSectionLayoutEnum.values()));
		layout.valueProperty().bindBidirectional(taskSectionPref.layoutProperty());
		layout.setMinWidth(150);
		layout.getStyleClass().add("dialog-widget");
		taskPane.getChildren().add(layout);
		GridPane.setConstraints(layout, 1, rowIdx);

		rowIdx++;
		addVSpacer(taskPane, rowIdx);

		CheckBox allowToMoveTasksBetweenLists = new XCheckBox(Labels.SETTINGS_VIEW_TASK_MOVE_BETWEEN_LISTS);
		allowToMoveTasksBetweenLists.selectedProperty().bindBidirectional(taskSectionPref.allowToMoveTasksBetweenListsProperty());
		allowToMoveTasksBetweenLists.getStyleClass().add("dialog-label");
		// Enabling asks for confirmation; on cancel the old value is restored without re-triggering this listener
		allowToMoveTasksBetweenLists.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> p, Boolean oldValue, Boolean newValue) {
				// Only a change to true opens the prompt; unchecking is applied without asking,
				// and a null value is ignored.
				if (newValue != null && newValue) {
					OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING, SettingsView.this);					
					op.setTitle(Messages.ALLOW_MOVE_TASKS_BETWEEN_LISTS_TITLE);					
					op.setSubTitle(Messages.ALLOW_MOVE_TASKS_BETWEEN_LISTS_SUBTITLE);
					op.setMessage(Messages.ALLOW_MOVE_TASKS_BETWEEN_LISTS_MESSAGE);
					op.setOkButtonLabel(Messages.ALLOW_MOVE_TASKS_BETWEEN_LISTS_BUTTON_OK);
					op.setCancelButtonLabel(Messages.ALLOW_MOVE_TASKS_BETWEEN_LISTS_BUTTON_CANCEL);
					op.getStage().setWidth(800);
					// showAndGetResult blocks inside the change event until the user answers; any
					// answer other than CANCEL keeps the new value.
					if (op.showAndGetResult() == OptionPaneView.Selection.CANCEL) {
						allowToMoveTasksBetweenLists.selectedProperty().removeListener(this);
						// The bidirectional binding is still active, so restoring the old value
						// also resets the pref.
						allowToMoveTasksBetweenLists.selectedProperty().setValue(oldValue);
						allowToMoveTasksBetweenLists.selectedProperty().addListener(this);
					}
				}
			}
		});		
		taskPane.getChildren().add(allowToMoveTasksBetweenLists);
		rowIdx++;
		GridPane.setConstraints(allowToMoveTasksBetweenLists, 0, rowIdx, 2, 1);
		// The 100 px bottom margin creates the gap below this check box.
		GridPane.setMargin(allowToMoveTasksBetweenLists, new Insets(0, 0, 100, 0));

		rowIdx++;
		addVSpacer(taskPane, rowIdx);

		CheckBox confirmTaskDelete = new XCheckBox(Labels.SETTINGS_VIEW_TASK_CONFIRM_TASK_DELETE);
		confirmTaskDelete.selectedProperty().bindBidirectional(taskSectionPref.confirmTaskDeleationProperty());
		taskPane.getChildren().add(confirmTaskDelete);
		rowIdx++;
		GridPane.setConstraints(confirmTaskDelete, 0, rowIdx, 2, 1);

		CheckBox confirmSubTaskDelete = new XCheckBox(Labels.SETTINGS_VIEW_TASK_CONFIRM_SUB_TASK_DELETE);
		confirmSubTaskDelete.selectedProperty().bindBidirectional(taskSectionPref.confirmSubTaskDeleationProperty());
		taskPane.getChildren().add(confirmSubTaskDelete);
		rowIdx++;
		GridPane.setConstraints(confirmSubTaskDelete, 0, rowIdx, 2, 1);

		CheckBox confirmCompletedTaskDelete = new XCheckBox(Labels.SETTINGS_VIEW_TASK_CONFIRM_COMPLETED_TASK_DELETE);
		confirmCompletedTaskDelete.selectedProperty().bindBidirectional(taskSectionPref.confirmCompletedTaskDeleationProperty());
		taskPane.getChildren().add(confirmCompletedTaskDelete);
		rowIdx++;
		GridPane.setConstraints(confirmCompletedTaskDelete, 0, rowIdx, 2, 1);

		styleGridPane(taskPane);
		categoryButtons.add(createCategoryButton("settings-task", Labels.SETTINGS_VIEW_TASK, taskPane));
	}

	/**
	 * The SwapSelect is driven by the pm's toolbar swap-select model, and the anonymous subclass
	 * renders each entry with ActionPmListItemCell. A spacer of height 10 in row 1 separates it
	 * from the visibility check box in row 2.
	 */
	private void createToolbarPane(List<ImageButton> categoryButtons) {		
		ToolbarPref toolbarPref = this.pm.getPref(ToolbarPref.class);
		GridPane toolbarPane = new GridPane();
		toolbarPane.getStyleClass().add("dialog-content-panel");
				
		SwapSelect<ActionPmListItem> swapSelect = new SwapSelect<ActionPmListItem>(this.pm.getToolbarButtonSwapSelectPm()) {
			@Override
			protected ListCell<ActionPmListItem> createListCell() {
				return new ActionPmListItemCell();
			}
		};
		toolbarPane.getChildren().add(swapSelect);
		GridPane.setConstraints(swapSelect, 0, 0);
		// Lets the swap control take all horizontal space in the single-column grid.
		GridPane.setHgrow(swapSelect, Priority.ALWAYS);
		
		addVSpacer(toolbarPane, 1, 10);
		
		CheckBox visibleCheckBox = new XCheckBox(Labels.SETTINGS_VIEW_TOOLBAR_VISIBILITY);
		visibleCheckBox.selectedProperty().bindBidirectional(toolbarPref.visibleProperty());
		visibleCheckBox.getStyleClass().add("dialog-label");
		toolbarPane.getChildren().add(visibleCheckBox);
		GridPane.setConstraints(visibleCheckBox, 0, 2);
		
		categoryButtons.add(createCategoryButton("settings-toolbar", Labels.SETTINGS_VIEW_TOOLBAR, toolbarPane));
	}
	
	/**
	 * A single check box bound to the pref's autoUpdate flag, spanning two columns like the other
	 * full-width rows.
	 */
	private void createUpdatePane(List<ImageButton> categoryButtons) {				
		UpdatePref updatePref = this.pm.getPref(UpdatePref.class);
		
		GridPane updatePane = new GridPane();
		updatePane.getStyleClass().add("dialog-content-panel");			
		
		CheckBox autoUpdate = new XCheckBox(Labels.SETTINGS_VIEW_UPDATE_AUTO_CHECK);
		autoUpdate.getStyleClass().add("dialog-label");				
		autoUpdate.selectedProperty().bindBidirectional(updatePref.autoUpdateProperty());				
		updatePane.getChildren().add(autoUpdate);
		GridPane.setConstraints(autoUpdate, 0, 0, 2, 1);
		
		styleGridPane(updatePane);
		categoryButtons.add(createCategoryButton("settings-update", Labels.SETTINGS_VIEW_UPDATE, updatePane));
	}

	/**
	 * Attached to every category button, each with its own content node; the event source is cast
	 * to ImageButton, so it must only be set on ImageButtons.
	 */
	private class CategoryButtonClickHandler implements EventHandler<ActionEvent> {

		private Node content;

		public CategoryButtonClickHandler(Node content) {
			this.content = content;
		}

		@Override
		public void handle(ActionEvent eh) {
			ImageButton b = (ImageButton) eh.getSource();
			// Replaces the center of contentPane with this category's pane; the panes are built
			// once and reused, so control state persists between switches.
			contentPane.setCenter(content);
			b.getStyleClass().add("image-button_selected");
			// Clicking the button already shown leaves it selected; only a different previous
			// button is deselected.
			if (selectedCategory != null && selectedCategory != b) {
				selectedCategory.setSelected(false);
			}
			// Remembered so the next click on another category can deselect this one.
			selectedCategory = b;
		}
	}		
}
