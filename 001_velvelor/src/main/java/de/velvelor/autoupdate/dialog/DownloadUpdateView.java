/*
 * Asks the user whether to fetch an available update and hands the choice back to the auto-updater
 * through the VetoCallBack interface. downloadNow runs showAndGetResult through
 * XFXUtils.runAndWait2. That method first lets the presentation model build the message and button
 * visibility for the given version, then shows the dialog modally and returns the result field.
 * The button handlers write result and close the dialog, so the value returned is whichever button
 * was pressed.
 */
package de.velvelor.autoupdate.dialog;

import de.velvelor.application.i18n.Messages;
import de.velvelor.autoupdate.AutoUpdater.VetoCallBack;
import de.velvelor.autoupdate.AutoUpdater.VetoCallBack.VetoCallBackResult;
import de.velvelor.base.dialog.AbstractMessageView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XFXUtils;

import java.util.List;

import javafx.scene.control.Button;

/**
 * <p>
 * View to show the dialog to download a update.
 * </p>
 * 
 */
public class DownloadUpdateView extends AbstractMessageView<DownloadUpdateViewPm>
    implements VetoCallBack {
  /**
   * Stays REMIND_ME_LATER when the dialog is closed without any of the three buttons, since only
   * their handlers change it.
   */
  private VetoCallBackResult result = VetoCallBackResult.REMIND_ME_LATER;

  /**
   * Constructor.
   * 
   * @param pm Presentation model
   * @param owner Owner
   */
  public DownloadUpdateView(DownloadUpdateViewPm pm, AbstractView<?> owner) {
    super(pm, owner);
    setTitle(Messages.UPDATE_AVAILABLE_TITLE);
    setSubTitle(Messages.UPDATE_AVAILABLE_SUBTITLE);
    setIconStyleId("software-update-large");
    getStage().setWidth(655);

    // The label shows whatever updateModel last wrote, so the text follows the version and the
    // operating system branch chosen there.
    label.textProperty().bind(pm.messageProperty());
  }

  /**
   * {@inheritDoc}
   * 
   * @see de.velvelor.autoupdate.AutoUpdater.VetoCallBack#downloadNow(java.lang.String)
   */
  @Override
  public VetoCallBackResult downloadNow(final String updateVersion) {
    return XFXUtils.runAndWait2(() -> showAndGetResult(updateVersion));
  }

  /**
   * Helper to invoke dialog and wait for result.
   * 
   * @param updateVersion New version
   * @return User selection
   */
  public VetoCallBackResult showAndGetResult(String updateVersion) {
    assert updateVersion != null;

    // Must run before showAndWait, because it sets the message and the two visibility flags that
    // the bound label and buttons read.
    pm.updateModel(updateVersion);
    showAndWait();
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Button> createButtons() {
    final Button downloadNow = new XButton(Messages.UPDATE_AVAILABLE_BUTTON_DOWNLOAD);
    downloadNow.setDefaultButton(true);
    downloadNow.visibleProperty().bind(pm.downloadButtonVisibleProperty());
    downloadNow.setOnAction((e) -> {
      result = VetoCallBackResult.UPDATE_NOW;
      close();
    });

    final Button remindLater = new XButton(Messages.UPDATE_AVAILABLE_BUTTON_LATER);
    remindLater.setOnAction((e) -> {
      result = VetoCallBackResult.REMIND_ME_LATER;
      close();
    });

    final Button doNotUpdate = new XButton(Messages.UPDATE_AVAILABLE_BUTTON_SKIP);
    doNotUpdate.setOnAction((e) -> {
      result = VetoCallBackResult.DONT_UPDATE;
      close();
    });

    return XCollectionUtils.createList(downloadNow, remindLater, doNotUpdate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Button> createLeftButtons() {
    final Button openWebPage = new XButton(Messages.UPDATE_AVAILABLE_BUTTON_OPEN_WEB_PAGE);
    openWebPage.setDefaultButton(true);
    XFXUtils.bindVisibility(openWebPage, pm.openWebPageButtonVisibleProperty());
    // This only opens the download page; the dialog stays open and result is unchanged.
    openWebPage.setOnAction((e) -> XDesktopUtils
        .browse("http://www.updates-site.example/index.php?page=download"));
    return XCollectionUtils.createList(openWebPage);
  }

}
