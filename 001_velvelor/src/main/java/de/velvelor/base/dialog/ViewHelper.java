/*
 * Static helpers for dialog stages: scaling the default font size by a percentage and attaching
 * the dialog icon images from the class path.
 */
package de.velvelor.base.dialog;

import javafx.scene.image.Image;
import javafx.stage.Stage;

public class ViewHelper implements StyleConstants {

    public static int getScaledFontSize(int fontSize, int scale) {
        // Uses integer arithmetic, so the fraction is dropped; for example, size 11 with scale 20
        // gives 11 + 220 / 100 = 13.
        return fontSize + ((fontSize * scale) / 100);
    }
    
    /**
     * Adds the images to the stage's existing icon list, loading them from below DIALOG_ICON_PATH.
     */
    public static void setIcons(Stage stage) {
        final Image fxImageSmall = getImage(
                DIALOG_ICON_PATH + "/icon_16x16.png");
        final Image fxImageLarge = getImage(
                DIALOG_ICON_PATH + "/icon_32x32.png");
        final Image fxImageXLarge = getImage(
                DIALOG_ICON_PATH + "/icon_32x32.png");

        stage.getIcons().addAll(fxImageSmall, fxImageLarge, fxImageXLarge);
    }
    
    private static Image getImage(String url) {
        return new Image(ViewHelper.class.getClassLoader().getResourceAsStream(url));
    }

    /**
     * Not instantiable.
     */
    private ViewHelper() {
    }
    
}
