package de.velvelor.base.dialog;

/**
 * Shared values; ViewHelper implements this interface to use them unqualified.
 */
public interface StyleConstants {

    public static final int BUTTON_WIDTH = 85;

    /* font size, do NOT change! */
    public static final int DEFAULT_FONT_SIZE = 11;
    
    /* dialog icon path */
    public static final String DIALOG_ICON_PATH = "icon/dialog_icon";
    
}
