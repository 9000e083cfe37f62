/*
 * Tells the user about an update that must be fetched by hand and reports the choice through
 * MajorUpdateCallBack. When majorUpdateAvailable is called off the JavaFX application thread, it
 * calls itself again via XFXUtils.runAndWait2, so setting the label text and showing the dialog
 * happen on that thread. It then returns the result field set by the OK or skip button handler. No
 * presentation model is used, so the message is set directly on the label.
 */
package de.velvelor.autoupdate.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.autoupdate.AutoUpdater.MajorUpdateCallBack;
import de.velvelor.autoupdate.AutoUpdater.MajorUpdateCallBack.MUCResult;
import de.velvelor.base.dialog.AbstractDialogPm.VoidPm;
import de.velvelor.base.dialog.AbstractMessageView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XFXUtils;

import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * <p>
 * View to show dialog that user has fetch a update manually.
 * </p>
 * 
 */
public class MajorUpdateAvailableView extends AbstractMessageView<VoidPm>
    implements MajorUpdateCallBack {

  /**
   * Returned when the dialog closes without OK or skip being pressed, since only those handlers
   * assign it.
   */
  private MUCResult result = MUCResult.OK;

  /**
   * Constructor.
   * 
   * @param owner Owning view
   */
  public MajorUpdateAvailableView(AbstractView<?> owner) {
    super(null, owner);

    setTitle(Messages.MAJOR_UPDATE_AVAILABLE_TITLE);
    setSubTitle(Messages.MAJOR_UPDATE_AVAILABLE_SUBTITLE);
    setIconStyleId("software-update-large");
    getStage().setWidth(640);
  }

  /**
   * {@inheritDoc}
   * 
   * @see de.velvelor.autoupdate.AutoUpdater.MajorUpdateCallBack#
   *      majorUpdateAvailable(java.lang.String)
   */
  @Override
  public MUCResult majorUpdateAvailable(final String updateVersion) {
    assert updateVersion != null;

    if (!Platform.isFxApplicationThread()) {
      // Re-enters this method through runAndWait2 so that the else branch runs on the FX thread,
      // and its result is returned to the caller.
      return XFXUtils.runAndWait2(() -> majorUpdateAvailable(updateVersion));
    } else {
      label.setText(Messages.MAJOR_UPDATE_AVAILABLE_MESSAGE.getString(updateVersion));
      showAndWait();
      return result;
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Button> createButtons() {
    final Button ok = new XButton(Labels.BUTTON_OK);
    ok.setDefaultButton(true);
    ok.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent arg0) {
        result = MUCResult.OK;
        close();
      }
    });

    final Button doNotUpdate = new XButton(Messages.MAJOR_UPDATE_AVAILABLE_BUTTON_SKIP);
    doNotUpdate.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent arg0) {
        result = MUCResult.DONT_UPDATE;
        close();
      }
    });
    // Gives OK the focus when the dialog opens, in addition to making it the default button.
    requestFocusOnShow(ok);
    return XCollectionUtils.createList(ok, doNotUpdate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Button> createLeftButtons() {
    final Button openWebPage = new XButton(Messages.MAJOR_UPDATE_AVAILABLE_BUTTON_OPEN_WEB_PAGE);
    // Opens the download page without closing the dialog or changing result.
    openWebPage.setOnAction((e) -> XDesktopUtils
        .browse("http://www.updates-site.example/index.php?page=download"));
    return XCollectionUtils.createList(openWebPage);
  }

}
