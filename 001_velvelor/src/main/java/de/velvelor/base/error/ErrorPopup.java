/*
 * Shows an always-on-top JavaFX error window with the caller's message in bold, the throwable's
 * own message below it, and the full stack trace in a read-only text area, plus an OK button that
 * closes the window. The stage is configured in the constructor, while the scene is built only
 * when showAndWait runs, which blocks until the window closes. Without a throwable, the text area
 * shows a placeholder and the second label is empty.
 */
package de.velvelor.base.error;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.ViewHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

// -------------------------------------------------------------
public class ErrorPopup {

    private static final String ICON_URL = "/icon/dialog_icon/op_important_64x64.png";
    private static final double HEIGHT = 500;
    private static final double WIDTH = 680;

    private final String message;
    /**
     * Created together with the popup object, so the constructor must run on the JavaFX
     * application thread, as Stage requires.
     */
    private final Stage stage = new Stage();

    /**
     * May be null; createScene then falls back to placeholder text.
     */
    private final Throwable t;

    // -------------------------------------------------------------
    public ErrorPopup(String message, Throwable t) {
        assert message != null;

        this.message = message;
        this.t = t;

        ViewHelper.setIcons(stage);
        stage.setAlwaysOnTop(true);
        stage.setHeight(HEIGHT);
        stage.setWidth(WIDTH);

        stage.setTitle(Messages.GENERAL_ERROR_TITLE.getString());
    }

    // -------------------------------------------------------------
    public void showAndWait() {

        stage.setScene(createScene());

        stage.toFront();
        stage.requestFocus();
        // Blocks until OK or the window's close control closes the stage, and must be called on
        // the JavaFX application thread.
        stage.showAndWait();
    }

    // -------------------------------------------------------------
    private Scene createScene() {

        final String stackTraceText;
        final String errorMessage;

        if (t != null) {
            final var sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            stackTraceText = getStacktraceString(t);
            // The throwable's message may be null; the label then simply shows no text.
            errorMessage = t.getMessage();
        } else {
            stackTraceText = "--- no further information ---"; // NOSONAR
            errorMessage = "";
        }

        final var icon = new ImageView();
        // The leading slash makes the path resolve from the classpath root rather than from this
        // class's package.
        icon.setImage(new Image(ErrorPopup.class.getResourceAsStream(ICON_URL)));
        var messageLabel = new Label(message);

        final var font = messageLabel.getFont();
        // Keeps the label's default font family and size and switches only the weight to bold.
        messageLabel.setFont(Font.font(font.getFamily(), FontWeight.BOLD, font.getSize()));
        var errorMessageLabel = new Label(errorMessage);
        errorMessageLabel.setWrapText(true);
        final var messageBox = new VBox(messageLabel, errorMessageLabel);

        final var header = new BorderPane();
        header.setLeft(icon);
        header.setCenter(messageBox);
        BorderPane.setMargin(messageBox, new Insets(0, 0, 0, 10));

        var textArea = new TextArea(stackTraceText);
        textArea.setEditable(false);
        textArea.setPrefRowCount(40);

        final var ok = new Button("OK");
        ok.setPrefWidth(85);
        ok.setOnAction((event) -> stage.close());
        ok.setDefaultButton(true);
        // Deferred because a node can take focus only once its scene is showing, which happens
        // after this method returns.
        Platform.runLater(() -> ok.requestFocus());

        final var buttonPane = new BorderPane();
        buttonPane.setRight(ok);

        var main = new BorderPane();
        main.setTop(header);
        main.setCenter(textArea);
        main.setBottom(buttonPane);

        BorderPane.setMargin(header, new Insets(10, 10, 0, 10));
        BorderPane.setMargin(textArea, new Insets(10, 10, 10, 10));
        BorderPane.setMargin(buttonPane, new Insets(10, 10, 10, 10));

        return new Scene(main);
    }

    // -------------------------------------------------------------
    private String getStacktraceString(Throwable t) {

        final var sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
