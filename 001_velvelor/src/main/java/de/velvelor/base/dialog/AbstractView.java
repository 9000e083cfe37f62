package de.velvelor.base.dialog;

import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.base.util.XOsDetector;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.enums.ThemeEnum;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract root class for all dialogs.
 */

public abstract class AbstractView<PM extends AbstractDialogPm> {

    /**
     * Logger is per runtime class, so subclasses log under their own name.
     */
    protected Log LOG = LogFactory.getLog(getClass());

    /* this is the pm instance used by this view */
    protected PM pm;

    /* the stage for the view window */
    protected Stage stage;

    /**
     * Without an owner the window is neither owned nor modal.
     */
    public AbstractView(PM pm) {
        this(pm, null, new Stage());
    }

    /**
     * The owner view must already have a scene; only its window is used.
     */
    public AbstractView(PM pm, AbstractView<?> owner) {
        this(pm, owner.getStage().getScene().getWindow(), new Stage());
    }

    /**
     * The owner section's node must already be attached to a scene in a window.
     */
    public AbstractView(PM pm, AbstractViewSection<?> owner) {
        this(pm, owner.getSection().getScene().getWindow(), new Stage());
    }
    
    public AbstractView(PM pm, Stage stage) {
        this(pm, null, stage);
    }

    /**
     * initOwner and initModality must run before the stage is first shown, which is why they
     * happen here. Window-modal blocks only the owner window, and only when an owner is given.
     */
    public AbstractView(PM pm, Window owner, Stage stage) {
        assert stage != null;
        this.pm = pm;
        this.stage = stage;

        ViewHelper.setIcons(stage);

        if (owner != null) {
            stage.initOwner(owner);
            stage.initModality(Modality.WINDOW_MODAL);
        }
        
        // Abort with window close button
        stage.setOnCloseRequest((event) -> {
            // Routes the window close button through the same cancel path as the Escape key, so
            // subclass overrides see every way of closing.
            onCancel();
        });
    }
    
    public void close() {
        stage.close();
    }
    
    public Stage getStage() {
        return stage;
    }

    public void scaleFonts(String fontFamily, int scale) {
        // Integer math, e.g. scale 20 gives 11 + 11 * 20 / 100 = 13pt. This replaces any inline
        // style already set on the root.
        int fontSize = ViewHelper.getScaledFontSize(StyleConstants.DEFAULT_FONT_SIZE, scale);

        stage.getScene().getRoot().setStyle(new StringBuilder()
                .append("-fx-font-family: \"").append(fontFamily).append("\";")
                .append("-fx-font-size: ").append(fontSize).append("pt")
                .toString());
    }

    public void show() {
        // All show variants build the scene on first use.
        showInternal(false, false, false);
    }

    public void showAndWait() {
        showInternal(true, false, false);
    }

    public void showHidden() {
        showInternal(false, true, false);
    }

    public void showIconified() {
        showInternal(false, false, true);
    }
    
    /**
     * Switch given theme.
     * 
     * @param oldTheme
     *            theme whose style sheet is removed
     * @param newTheme
     *            theme whose style sheet is added
     */
    public void switchTheme(ThemeEnum oldTheme, ThemeEnum newTheme) {
        // The standard theme has no own style sheet, so only non-standard themes are removed or
        // added.
        if (ThemeEnum.STANDARD != oldTheme) {
            XFXUtils.removeStyleSheet(getStage().getScene(), oldTheme.getFxLayoutName());
        }

        if (ThemeEnum.STANDARD != newTheme) {
            XFXUtils.addStyleSheet(getStage().getScene(), newTheme.getFxLayoutName());
        }
    }
    
    /**
     * Override this method to perform some additional actions on the scene
     * after the view (main pane) has been created and installed.
     * 
     * For example registering action handlers.
     * 
     * This method is intended to display additional elements not part of the
     * main view but belongs to the scene e.g. tool tips.
     */
    protected void afterInitializeStage() {
    }
    
    /**
     * Create the focus traversal handler or null to skip custom focus
     * traversal handling.
     * 
     * Skip this method for dialog that doesn't need custom focus traversal
     * handling.
     * 
     * @return focus traversal handler or null to skip custom focus traversal
     *         handling
     */
    protected FocusTraversalHandler createFocusTraversalHandler() {
        return null;
    }
    
    /**
     * Create the main pane and all GUI elements the main pane is depending on.
     * 
     * Don't create the tool tips here but in method
     * {@link AbstractView#afterInitializeStage()}.
     * 
     * @return the main pane of the view
     */
    protected abstract Parent createRoot();

    /**
     * Abort the current edit, close the dialog or go up to the previous layer.
     * 
     * Close the dialog by default. Overwrite this method to implement some
     * other cancel actions.
     */
    protected void onCancel() {
        close();
    }

    /**
     * Request focus on the given node as soon as the window is shown.
     * 
     * @param node
     *            the node to get focus
     */
    protected void requestFocusOnShow(Node node) {
        // Deferred so the request runs after the current show call has put the window on screen;
        // focus requested before that does not take effect.
        Platform.runLater(() -> node.requestFocus());
    }
    
    private void centerOnOwner(Window owner) {
        // Example: owner at x 100 with width 800 and a stage width of 400 gives x 300.
        stage.setX(owner.getX() + (owner.getWidth() - stage.getWidth()) / 2);
        stage.setY(owner.getY() + (owner.getHeight() - stage.getHeight()) / 2);
    }

    /**
     * Initialize the stage for this view.
     * 
     * On this occasion the scene will be created and all necessary elements of
     * the window will be build up and configured, tool tips created and focus
     * traversal handler are set up.
     */
    private void initializeStage() {
        // Runs only once per view, because showInternal calls it only while the stage has no
        // scene.
        Scene scene = new Scene(createRoot());
        
        setLayout(scene);
        
        stage.setScene(scene);

        FocusTraversalHandler handler = createFocusTraversalHandler();

        if (handler != null) {
            // An event filter on the root sees TAB before the controls can act on it.
            stage.getScene().getRoot().addEventFilter(KeyEvent.KEY_PRESSED, handler);
        }
        
        // Abort with escape key
        stage.addEventFilter(KeyEvent.KEY_PRESSED, (evt) -> {
            if (evt.getCode() == KeyCode.ESCAPE) {
                onCancel();
            }
        });
        
        // Hook for derived classes
        afterInitializeStage();
    }

    private void setLayout(Scene scene) {
        // Style the layout by using the default style sheet, all dialogs
        // are directly using that one!
        XFXUtils.addStyleSheet(scene, "layout");
        
        // Dialog icon style sheet
        XFXUtils.addStyleSheet(scene, "icon/dialog_icon");
        
        // Added after the base layout sheet, so its rules win over equal rules there; the theme
        // sheet is added last and wins over both.
        if (XOsDetector.isWindows10()) {
            XFXUtils.addStyleSheet(scene, "layout-windows10");
        }

        // add the style sheet of a non-standard theme
        ThemeEnum theme = ServiceFactory.instance().getPreferenceService()
                .getPreferenes(GeneralPref.class)
                .getTheme();
       
        if (theme != ThemeEnum.STANDARD) {
            XFXUtils.addStyleSheet(scene, theme.getFxLayoutName());
        }
        
        stage.setScene(scene);
    }
    
    private void showInternal(boolean wait, boolean hidden, boolean iconified) {
        // Later calls reuse the existing scene.
        if (stage.getScene() == null) {
            initializeStage();
        }

        // set font
        GeneralPref pref = ServiceFactory.instance().getPreferenceService()
                .getPreferenes(GeneralPref.class);
        
        // Applied on every show so a changed font preference reaches reused views.
        scaleFonts(pref.getFontFamily(), pref.getFontScale());

        Window owner = stage.getOwner();

        // Center the stage on it's owner.
        if (owner == null || !XFXUtils.isShowing(owner)) {
            // An owner that is not showing would give a useless position.
            stage.centerOnScreen();
        } else {
            // The stage must be layouted first to get the width and
            // height. These values on 0 produces wrong placement!
            if (stage.getWidth() > 0 && stage.getHeight() > 0)  {
                centerOnOwner(owner);
            } else {
                // use a listener for other events to get real width
                // and height before center stage
                stage.showingProperty().addListener((InvalidationListener) (Observable observable) -> {
                    centerOnOwner(owner);
                });
            }
        }

        if (!hidden) {
            // Set before showing so the window appears minimized from the start. With hidden, the
            // scene and fonts are prepared but nothing is shown.
            stage.setIconified(iconified);

            if (wait) {
                // block until the stage is closed
                stage.showAndWait();
            } else {
                stage.show();
                if (!iconified) {
                    // Bringing a minimized window to the front would undo the iconified state.
                    stage.toFront();
                }
            }
        }
        
        LOG.debug("width: " + stage.getWidth());
        LOG.debug("height: " + stage.getHeight());
    }

}
