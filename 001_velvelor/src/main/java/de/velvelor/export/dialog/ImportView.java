/*
 * Collects the settings for a CSV import into the active account and passes them to an ImportPm
 * presentation model. The dialog content is a tab pane with two tabs. The mode tab chooses the
 * file and one of four import modes. The settings tab chooses the separator, the quote character
 * and how line breaks are handled. Every widget is bound to a property of pm, and the mode
 * property is computed from the radio button group. The Import button checks pm.validate(), asks
 * for confirmation when the whole account content would be replaced, and only then calls
 * pm._import().
 */
package de.velvelor.export.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.HtmlView;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.control.WidgetLabel;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.converter.EnumToLabelConverter;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.export.enums.LineBreakImportEnum;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.ObjectBinding;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

public class ImportView extends AbstractStandardView<ImportPm> {

  /**
   * The model is given the account id that is active when the dialog is built, plus services taken
   * from ServiceFactory. The main view is passed as the owner.
   */
  public ImportView() {
    super( new ImportPm(
      App.instance().getActiveAccountHolder().getActiveAccountId(),
      ServiceFactory.instance().getImportService(),
      ServiceFactory.instance().getNotificationManager(),
      ServiceFactory.instance().getPreferenceService()
    ),
      App.instance().getMainView()
    );

    setTitle( Labels.IMPORTVIEW_TITILE );
    setSubTitle( Labels.IMPORTVIEW_SUBTITILE );

    setIconStyleId( "task-import-large" );

    // The width is fixed so that the file text field, which needs at least 450 pixels, and the
    // mode rows fit.
    getStage().setWidth( 800 );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Button> createButtons() {
    // Import is the default button, so Enter fires it. Its handler runs its checks in order and
    // stops at the first one that fails: validation, then confirmation, then the import.
    Button ok = new XButton( Labels.IMPORTVIEW_BUTTON_IMPORT );
    ok.defaultButtonProperty().setValue( true );
    ok.setOnAction( e -> {
      // When validation fails, nothing else happens and the dialog stays as it is.
      if ( !pm.validate() ) {
        return;
      }

      // replacing the whole account content needs a confirmation
      if ( ImportPm.ImportModeEnum.REPLACE_ACCOUNT_CONTENT == pm.modeProperty().get() ) {
        OptionPaneView op = new OptionPaneView( OptionPaneView.OptionType.WARNING, this );
        op.setTitle( Messages.IMPORTVIEW_REPLACE_ACCOUNT_CONTENT_WARNING_TITLE );
        op.setMessage( Messages.IMPORTVIEW_REPLACE_ACCOUNT_CONTENT_WARNING_MESSAGE );
        op.setOkButtonLabel( Labels.BUTTON_YES );
        op.setCancelButtonLabel( Labels.BUTTON_NO );

        // Only a CANCEL result stops the import; any other result falls through to pm._import().
        if ( OptionPaneView.Selection.CANCEL == op.showAndGetResult() ) {
          return;
        }
      }

      pm._import();
    } );

    Button cancel = new XButton( Labels.BUTTON_CANCEL );
    cancel.cancelButtonProperty().setValue( true );
    // Cancel is the cancel button, so Escape also closes the dialog.
    cancel.setOnAction( e -> close() );

    return Arrays.asList( ok, cancel );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Node createContent() {
    Tab settings = new Tab();
    settings.setText( Labels.IMPORTVIEW_TAB_SETTINGS.getString() );
    settings.setClosable( false );
    settings.setContent( createSettingsTab() );

    Tab modeTab = new Tab();
    modeTab.setText( Labels.IMPORTVIEW_TAB_MODE.getString() );
    modeTab.setClosable( false );
    modeTab.setContent( createModusTab() );

    TabPane tabPane = new TabPane();
    // The mode tab comes first, so it is the tab shown when the dialog opens, even though the
    // settings tab is built first.
    tabPane.getTabs().addAll( modeTab, settings );

    return tabPane;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Button> createLeftButtons() {
    Button help = new XButton( Labels.BUTTON_HELP );
    // Each click opens a new 820 by 645 help window that shows the import.html page.
    help.setOnAction( e -> new HtmlView( Labels.IMPORTVIEW_HELP_TITLE, "import.html", 820, 645 ).show() );

    return Arrays.asList( help );
  }

  /**
   * Creates the "Mode" tab content.
   * @return the content.
   */
  private Node createModusTab() {
    GridPane content = new GridPane();
    content.getStyleClass().add( "dialog-content-panel" );

    int rowIdx = 0;

    Label fileChooserLabel = new WidgetLabel( Labels.IMPORTVIEW_FILE );
    fileChooserLabel.getStyleClass().add( "dialog-label" );
    GridPane.setConstraints( fileChooserLabel, 0, rowIdx );
    content.getChildren().add( fileChooserLabel );

    TextField file = new TextField();
    file.setMinWidth( 450 );
    // Because the binding is bidirectional, a path already held in pm shows up in the field at
    // once, and typed text goes straight back to pm.
    file.textProperty().bindBidirectional( pm.fileProperty() );

    Button fileChoser = new Button( "..." );
    fileChoser.setOnAction( e -> {
      FileChooser fileChooser = new FileChooser();
      fileChooser.setTitle( Labels.IMPORTVIEW_FILE_CHOOSER_TITLE.getString() );
      fileChooser.getExtensionFilters().add( new FileChooser.ExtensionFilter( "csv", "*.csv" ) );

      File f = fileChooser.showOpenDialog( stage );

      // Closing the chooser without picking a file sets the property to null, which also clears a
      // path that was shown before. A chosen file is stored as its absolute path.
      pm.fileProperty().set( f != null ? f.getAbsolutePath() : null );
    } );

    HBox fileChooserBox = new HBox( file, XFXUtils.createHSpacer( 10 ), fileChoser );
    fileChooserBox.getStyleClass().add( "dialog-widget" );
    fileChooserBox.setAlignment( Pos.CENTER_LEFT );
    GridPane.setConstraints( fileChooserBox, 1, rowIdx );
    content.getChildren().add( fileChooserBox );

    rowIdx++;

    addVSpacer( content, rowIdx, 1 );

    // import modes
    ToggleGroup group = new ToggleGroup();
    RadioButton createNewLists = new RadioButton( Labels.IMPORTVIEW_MODE_NEW_LISTS.getString() );
    createNewLists.setToggleGroup( group );
    // This option is selected before the mode binding is created, so the binding's first computed
    // value is CREATE_NEW_LISTS and never the error branch.
    createNewLists.setSelected( true );

    TextField suffix = new TextField();
    suffix.textProperty().bindBidirectional( pm.suffixProperty() );
    // The suffix is only editable while the new-lists option is selected. For any other mode it
    // stays disabled but keeps its bound text.
    suffix.disableProperty().bind( group.selectedToggleProperty().isNotEqualTo( createNewLists ) );
    suffix.setMaxWidth( 100 );

    HBox createNewListsBox = new HBox( createNewLists, XFXUtils.createHSpacer( 10 ), suffix );

    rowIdx++;
    // Each radio row spans both grid columns, starting at column 0, below the file row and the
    // spacer row.
    GridPane.setConstraints( createNewListsBox, 0, rowIdx, 2, 1 );
    createNewListsBox.setAlignment( Pos.CENTER_LEFT );
    content.getChildren().add( createNewListsBox );

    RadioButton replaceListContent = new RadioButton( Labels.IMPORTVIEW_MODE_REPLACE_LISTS.getString() );
    content.getChildren().add( replaceListContent );
    rowIdx++;
    GridPane.setConstraints( replaceListContent, 0, rowIdx, 2, 1 );
    replaceListContent.setToggleGroup( group  );

    RadioButton replaceAccountContent = new RadioButton( Labels.IMPORTVIEW_MODE_REPLACE_ACCOUNT.getString() );
    content.getChildren().add( replaceAccountContent );
    rowIdx++;
    GridPane.setConstraints( replaceAccountContent, 0, rowIdx, 2, 1 );
    replaceAccountContent.setToggleGroup( group  );

    RadioButton updateExisting = new RadioButton( Labels.IMPORTVIEW_MODE_UPDATE.getString() );
    content.getChildren().add( updateExisting );
    rowIdx++;
    GridPane.setConstraints( updateExisting, 0, rowIdx, 2, 1 );
    updateExisting.setToggleGroup( group  );

    // This one-way binding recomputes pm's mode each time the group's selected toggle changes. The
    // toggles are compared by identity with the four buttons created above, so a new button also
    // needs its own branch here and a new ImportModeEnum value.
    pm.modeProperty().bind( new ObjectBinding<ImportPm.ImportModeEnum>() {
      {
        bind( group.selectedToggleProperty() );
      }

      @Override
      protected ImportPm.ImportModeEnum computeValue() {
        Toggle selected = group.getSelectedToggle();

        if ( selected == createNewLists ) {
          return ImportPm.ImportModeEnum.CREATE_NEW_LISTS;
        }
        else if ( selected == replaceListContent ) {
          return ImportPm.ImportModeEnum.REPLACE_LIST_CONTENT;
        }
        else if ( selected == replaceAccountContent ) {
          return ImportPm.ImportModeEnum.REPLACE_ACCOUNT_CONTENT;
        }
        else if ( selected == updateExisting ) {
          return ImportPm.ImportModeEnum.UPDATE_EXISTING;
        }

        // This is reached only when the selected toggle matches none of the four buttons, for
        // example null. It throws rather than leaving pm with no mode.
        throw Emergency.create( "Unknown toogle button '" + selected + "'" );
      }
    } );

    return content;
  }

  /**
   * Creates the "Settings" tab content.
   * @return the content.
   */
  private Node createSettingsTab() {
    GridPane content = new GridPane();
    content.getStyleClass().add( "dialog-content-panel" );

    int rowIdx = 0;

    Label separatorLabel = new WidgetLabel( Labels.EXPORTVIEW_SEPARATOR );
    separatorLabel.getStyleClass().add( "dialog-label" );
    content.getChildren().add( separatorLabel );
    // The row counter goes up before each label is placed, so the first label and field pair lands
    // in grid row 1 and row 0 stays empty.
    rowIdx++;
    GridPane.setConstraints( separatorLabel, 0, rowIdx );

    TextField separator = new TextField();
    separator.textProperty().bindBidirectional( pm.seperatorProperty() );
    separator.setMaxWidth( 25 );
    XFXUtils.setMaxLenght( separator, 1 );
    content.getChildren().add( separator );
    GridPane.setConstraints( separator, 1, rowIdx );

    Label quoteLabel = new WidgetLabel( Labels.EXPORTVIEW_QUOTE );
    quoteLabel.getStyleClass().add( "dialog-label" );
    content.getChildren().add( quoteLabel );
    rowIdx++;
    GridPane.setConstraints( quoteLabel, 0, rowIdx );

    TextField delimiter = new TextField();
    delimiter.textProperty().bindBidirectional( pm.quoteProperty() );
    delimiter.setMaxWidth( 25 );
    XFXUtils.setMaxLenght( delimiter, 1 );
    content.getChildren().add( delimiter );
    GridPane.setConstraints( delimiter, 1, rowIdx );

    // line breaks
    Label lineBreaksLabel = new WidgetLabel( Labels.IMPORTVIEW_LINE_BREAKS );
    lineBreaksLabel.getStyleClass().add( "dialog-label" );
    content.getChildren().add( lineBreaksLabel );
    rowIdx++;
    GridPane.setConstraints( lineBreaksLabel, 0, rowIdx );

    ComboBox<LineBreakImportEnum> lineBreaks = new ComboBox<>();
    lineBreaks.getItems().addAll( LineBreakImportEnum.values() );
    lineBreaks.setConverter( new EnumToLabelConverter<>( LineBreakImportEnum.values() ) );
    // The bidirectional binding preselects whatever value pm already holds, and it writes the
    // user's choice back to pm.
    lineBreaks.valueProperty().bindBidirectional( pm.lineBreakInsertsProperty() );
    lineBreaks.getStyleClass().add( "dialog-widget" );
    content.getChildren().add( lineBreaks );
    GridPane.setConstraints( lineBreaks, 1, rowIdx );
    XFXUtils.setFixWidth( lineBreaks, 150 );

    return content;
  }
}
