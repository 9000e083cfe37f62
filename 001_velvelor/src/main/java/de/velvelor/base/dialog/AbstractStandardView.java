/*
 * Base for dialog views that builds a fixed three-part layout: a header with icon, title and
 * subtitle, a center panel wrapping the subclass content, and a bottom button bar. createRoot asks
 * subclasses for content and buttons, styles the grid panes it finds in the content, and adds
 * listeners so that info and error messages from the presentation model appear above the content.
 * Title, subtitle and icon style id are read when the header is built, so they must be set before
 * the root is created, and scaleFonts needs the header labels to exist already.
 */
package de.velvelor.base.dialog;

import de.velvelor.base.dialog.control.MessagePanel;
import de.velvelor.base.dialog.control.NumberedListPane;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.base.util.XStringUtils;

import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public abstract class AbstractStandardView<PM extends AbstractDialogPm> extends AbstractView<PM> {

    /**
     * Right margin given to grid children that carry the dialog-label style class.
     */
    public static final Insets DIALOG_LABEL_PADDING = new Insets(0, 15, 0, 0);

    /**
     * Vertical gap between rows in styled grid panes.
     */
    public static final double DIALOG_ROW_HEIGH = 14;

    public static final int CONTENT_PANE_PADDING = 10;
    public static final int DEFAULT_HEADER_TITLE_FONT_SIZE = 18;
    public static final int DEFAULT_HEADER_DESCRIPTION_FONT_SIZE = 11;

    private String iconStyleId;
    private String subTitle;
    private ImageView icon;

    private String title;
    private Label titleLabel;
    private Label subTitleLabel;

    public AbstractStandardView(PM pm) {
        super(pm);
    }

    public AbstractStandardView(PM pm, AbstractView<?> owner) {
        super(pm, owner);
    }

    public AbstractStandardView(PM pm, AbstractViewSection<?> owner) {
        super(pm, owner);
    }

    public AbstractStandardView(PM pm, Stage stage) {
        super(pm, stage);
    }

    public AbstractStandardView(PM pm, Window owner, Stage stage) {
        super(pm, owner, stage);
    }

    public ImageView getIcon() {
        return icon;
    }

    public Label getSubTitleLabel() {
        return subTitleLabel;
    }

    public Label getTitleLabel() {
        return titleLabel;
    }

    /**
     * Styles the header inline on top of the base scaling: the title in bold from a base of 18 pt,
     * the subtitle from a base of 11 pt, both scaled.
     */
    @Override
    public void scaleFonts(String fontFamily, int scale) {
        super.scaleFonts(fontFamily, scale);

        int titleFontSize = ViewHelper.getScaledFontSize(DEFAULT_HEADER_TITLE_FONT_SIZE, scale);
        titleLabel.setStyle("-fx-font-family: \"" + fontFamily + "\";"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: " + titleFontSize + "pt;");

        int descriptionFontSize = ViewHelper.getScaledFontSize(DEFAULT_HEADER_DESCRIPTION_FONT_SIZE, scale);
        subTitleLabel.setStyle("-fx-font-family: \"" + fontFamily + "\";"
                + "-fx-font-size: " + descriptionFontSize + "pt;");
    }

    public void setIconStyleId(String iconStyleId) {
        this.iconStyleId = iconStyleId;
    }

    public void setSubTitle(AbstractResource subTitle) {
        // A null resource clears the subtitle instead of failing.
        this.subTitle = subTitle != null ? subTitle.getString() : null;
    }

    public void setSubTitleAsText(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * title must not be null.
     */
    public void setTitle(AbstractResource title) {
        setTitleAsText(title.getString());
    }

    /**
     * Sets the window title at once, but the header label picks up the stored text only when
     * createHeaderPanel runs.
     */
    public void setTitleAsText(String title) {
        stage.setTitle(title);
        this.title = title;
    }

    /**
     * Adds a vertical spacer of the given height at column 0 of row rowIdx; the grid constraint
     * takes effect only when p is a GridPane.
     */
    protected void addVSpacer(Pane p, int rowIdx, int height) {
        Node spacer = XFXUtils.createVSpacer(height);
        p.getChildren().add(spacer);
        GridPane.setConstraints(spacer, 0, rowIdx);
    }

    protected abstract List<Button> createButtons();

    protected abstract Node createContent();

    /**
     * The default null means no left-side buttons; override it to place buttons before the spacer.
     */
    protected List<Button> createLeftButtons() {
        return null;
    }

    @Override
    protected Parent createRoot() {
        BorderPane root = new BorderPane();
        root.setId("dialog-root");

        root.setTop(createHeaderPanel());
        root.setCenter(createContentPanel());
        root.setBottom(createButtonPanel());

        return root;
    }

    /**
     * Walks the content tree: plain GridPanes (not NumberedListPanes) are styled, a TabPane styles
     * each tab whose content is such a grid, and other Panes are searched recursively; the
     * children of a styled GridPane are not visited, and tab contents that are not grids are
     * skipped.
     */
    protected void styleContentPane(Node contentPanel) {
        if (contentPanel instanceof GridPane && !(contentPanel instanceof NumberedListPane)) {
            styleGridPane((GridPane) contentPanel);
        } else if (contentPanel instanceof TabPane) {
            for (Tab t : ((TabPane) contentPanel).getTabs()) {
                if (t.getContent() instanceof GridPane && !(t.getContent() instanceof NumberedListPane)) {
                    styleGridPane((GridPane) t.getContent());
                }
            }
        } else if (Pane.class.isAssignableFrom(contentPanel.getClass())) {
            Pane p = (Pane) contentPanel;
            for (Node child : p.getChildren()) {
                styleContentPane(child);
            }
        }
    }

    /**
     * Sets the row gap and gives each dialog-label child the right margin, leaving other children
     * untouched.
     */
    protected void styleGridPane(GridPane p) {
        p.setVgap(DIALOG_ROW_HEIGH);
        for (Node child : p.getChildren()) {
            if (child.getStyleClass().contains("dialog-label")) {
                GridPane.setMargin(child, DIALOG_LABEL_PADDING);
            }
        }
    }

    /**
     * Both listeners share the top slot of contentPanel, so the latest non-empty info or error
     * replaces the other, and emptying either message removes whatever panel is shown; without a
     * pm no messages are wired.
     */
    private void bindMessageField(BorderPane contentPanel) {
        if (pm != null) {
            pm.infos.messageProperty().addListener((observable, oldValue, newValue) -> {
                if (XStringUtils.isNotEmpty(newValue)) {
                    MessagePanel messagePanel = new MessagePanel(MessagePanel.MessageType.INFO);
                    messagePanel.textProperty().set(newValue);
                    contentPanel.setTop(messagePanel);
                } else {
                    contentPanel.setTop(null);
                }
                // The window height is refitted each time a panel appears or goes.
                sizeToSceneHight();
            });
            pm.errors.messageProperty().addListener((observable, oldValue, newValue) -> {
                if (XStringUtils.isNotEmpty(newValue)) {
                    MessagePanel messagePanel = new MessagePanel(MessagePanel.MessageType.ERROR);
                    messagePanel.textProperty().set(newValue);
                    contentPanel.setTop(messagePanel);
                } else {
                    contentPanel.setTop(null);
                }
                sizeToSceneHight();
            });
        }
    }

    private Node createButtonPanel() {
        HBox buttonPanel = new HBox();
        buttonPanel.setId("dialog-button-panel");

        List<Button> leftButtons = createLeftButtons();
        if (XCollectionUtils.isNotEmpty(leftButtons)) {
            for (Button button : leftButtons) {
                // Each button gets at least the shared button width so that buttons with labels of
                // different lengths still line up.
                button.setMinWidth(StyleConstants.BUTTON_WIDTH);
                buttonPanel.getChildren().add(button);
            }
        }

        // The growing spacer pushes the buttons from createButtons to the right edge while the
        // left buttons stay on the left.
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        buttonPanel.getChildren().add(spacer);

        List<Button> buttons = createButtons();
        if (XCollectionUtils.isNotEmpty(buttons)) {
            for (Button button : buttons) {
                button.setMinWidth(StyleConstants.BUTTON_WIDTH);
                buttonPanel.getChildren().add(button);
            }
        }

        return buttonPanel;
    }

    private Node createContentPanel() {
        Node content = createContent();
        // Styled before wrapping, so the walk starts at the subclass content node itself.
        styleContentPane(content);
        BorderPane contentPanel = new BorderPane();
        contentPanel.getStyleClass().add("dialog-content-panel");
        contentPanel.setCenter(content);
        bindMessageField(contentPanel);
        return contentPanel;
    }

    private Node createHeaderPanel() {

        // Rebuilt on every call, so the getters return the nodes of the latest header, or null
        // before any header has been built.
        icon = new ImageView();
        icon.setId(iconStyleId);

        titleLabel = new Label(title);
        titleLabel.setId("dialog-title");

        subTitleLabel = new Label(subTitle);
        subTitleLabel.setId("dialog-description");

        VBox vBox = new VBox();
        vBox.getChildren().add(titleLabel);
        vBox.getChildren().add(subTitleLabel);

        BorderPane headerPanel = new BorderPane();
        headerPanel.setId("dialog-header-panel");
        headerPanel.setLeft(icon);
        headerPanel.setCenter(vBox);
        return headerPanel;
    }

    /**
     * Deferred with Platform.runLater so the scene has taken in the new message panel before
     * resizing; the current width is restored after sizeToScene so that only the height follows
     * the content.
     */
    private void sizeToSceneHight() {
        Platform.runLater(() -> {
            Stage stage = getStage();
            double width = stage.getWidth();
            stage.sizeToScene();
            stage.setWidth(width);
        });
    }
}
