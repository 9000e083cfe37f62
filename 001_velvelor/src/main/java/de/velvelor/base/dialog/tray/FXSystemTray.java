package de.velvelor.base.dialog.tray;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javafx.application.Platform;

/**
 * Puts an icon in the AWT system tray and forwards a primary click to a JavaFX restore action.
 * Constructing it adds the icon immediately.
 */
public class FXSystemTray {

    private final Runnable restoreAction;
    private TrayIcon trayIcon;

    /**
     * Creates a new system tray icon.
     *
     * @param image
     *      the image. Must not be null.
     * @param tooltip
     *      the tooltip descriptioon.
     * @param restoreAction
     *      Action to be performed on click.
     */
    public FXSystemTray(Image image, PopupMenu popupMenu, String tooltip, Runnable restoreAction) {
        assert image != null;
        assert restoreAction != null;

        this.restoreAction = restoreAction;

        // keep the FX runtime alive when all windows are closed
        Platform.setImplicitExit(false);

        // Adding the icon fails with a RuntimeException if the system tray refuses it, so the
        // constructor never returns without a registered icon.
        trayIcon = setIcon(image, tooltip);

        if (popupMenu != null) {
            trayIcon.setPopupMenu(popupMenu);
        }
    }

    public void removeFromTray() {
        java.awt.SystemTray.getSystemTray().remove(trayIcon);
    }

    private TrayIcon setIcon(Image image, String tooltip) {
        final TrayIcon trayIcon = new TrayIcon(image, tooltip);
        try {
            java.awt.SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException e) {
            throw new RuntimeException("Error setting icon to system tray!", e);
        }
        trayIcon.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Only the primary button triggers the restore action. Other buttons do not run
                // it.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    // AWT mouse events arrive on the AWT event thread, so the restore action is
                    // passed to the JavaFX application thread.
                    Platform.runLater(() -> restoreAction.run());
                }
            }
        });
        return trayIcon;
    }

}
