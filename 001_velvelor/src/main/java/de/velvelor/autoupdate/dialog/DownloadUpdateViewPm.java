package de.velvelor.autoupdate.dialog;

import de.velvelor.application.i18n.Messages;
import de.velvelor.application.properties.BuildProperties;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XFileUtils;
import de.velvelor.base.util.XOsDetector;

import java.io.File;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * <p>
 * Presentation model for the dialog to download a update.
 * </p>
 * 
 */
public class DownloadUpdateViewPm extends AbstractDialogPm {
  private final BooleanProperty downloadButtonVisible = new SimpleBooleanProperty();
  private final BooleanProperty openWebPageButtonVisible = new SimpleBooleanProperty();
  private final StringProperty message = new SimpleStringProperty("");
  private final File workingDir;
  private final XOsDetector.OperationSystemEnum os;
  private final boolean isOpenBrowserSupported;

  /**
   * Constructor.
   * 
   * @param workingDir Working directory of application
   * @param os Operation system
   */
  public DownloadUpdateViewPm(File workingDir, XOsDetector.OperationSystemEnum os) {
    super();
    assert workingDir != null;
    assert os != null;
    this.workingDir = workingDir;
    this.os = os;
    isOpenBrowserSupported = XDesktopUtils.isBrowseSupported();
  }

  /**
   * Is button to download an update visible?
   * 
   * @return Visible flag
   */
  public BooleanProperty downloadButtonVisibleProperty() {
    return downloadButtonVisible;
  }

  /**
   * Message to show before question to download a update.
   * 
   * @return Message
   */
  public ReadOnlyStringProperty messageProperty() {
    return message;
  }

  /**
   * Is check for update page supported (i. e. is it usefull to show button "open browser"?).
   * 
   * @return Is supported
   */
  public BooleanBinding openWebPageButtonVisibleProperty() {
    return new BooleanBinding() {
      {
        bind(openWebPageButtonVisible);
      }

      @Override
      protected boolean computeValue() {
        return openWebPageButtonVisible.get() && isOpenBrowserSupported;
      }
    };
  }

  /**
   * Update model.
   * 
   * @param updateVersion New version.
   */
  public void updateModel(String updateVersion) {
    final String currentVersion = BuildProperties.getVersion().getVersionString();
    String msg = Messages.UPDATE_AVAILABLE_MESSAGE.getString(currentVersion, updateVersion);
    switch (os) {
      case WINDOWS10:
      case WINDOWS:
        if (isInstallDirWritable()) {
          downloadButtonVisible.set(true);
          openWebPageButtonVisible.set(false);
          msg += Messages.UPDATE_AVAILABLE_MESSAGE_DOWNLOAD_UPDATE.getString();
        } else {
          downloadButtonVisible.set(false);
          openWebPageButtonVisible.set(true);
          msg += Messages.UPDATE_AVAILABLE_MESSAGE_GOTO_WEB_PAGE.getString();
        }
        break;
      case LINUX:
        downloadButtonVisible.set(false);
        openWebPageButtonVisible.set(true);
        msg += Messages.UPDATE_AVAILABLE_MESSAGE_UPDATE_WITH_PACKAGE_MGR.getString();
        break;
      default:
        downloadButtonVisible.set(false);
        openWebPageButtonVisible.set(true);
        msg += Messages.UPDATE_AVAILABLE_MESSAGE_GOTO_WEB_PAGE.getString();
    }
    message.set(msg);
  }

  /**
   * Is Installation directory writable?
   * 
   * @return Writable
   */
  private boolean isInstallDirWritable() {
    if (!XFileUtils.isWriteable(workingDir)) {
      return false;
    }
    // Check if all jar-Files are writable
    for (File f : workingDir.listFiles()) {
      if (!f.isDirectory() && "jar".equals(XFileUtils.extension(f))) {
        if (!XFileUtils.isWriteable(f)) {
          return false;
        }
      }
    }
    return true;
  }
}
