/*
 * Presentation model for a settings dialog that edits preference objects in place. The constructor
 * loads seven preference types, keeping the live object in currentPrefs and an xclone copy in
 * originalPrefs. It then seeds a swap-select list of toolbar actions from the stored toolbar
 * selection. save pushes the new values to the updater and synchronizer and persists each current
 * object. cancel reapplies the stored font on the main view and calls switchTheme when the theme
 * changed. mustRestartAppToApplySettings compares the language code between the two copies.
 */
package de.velvelor.preference.dialog;

import de.velvelor.account.service.IAccountService;
import de.velvelor.application.App;
import de.velvelor.application.i18n.Labels;
import de.velvelor.autoupdate.AutoUpdater;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.dialog.action.ActionPmListItem;
import de.velvelor.base.dialog.control.SwapSelectPm;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.preference.entity.AbstractPref;
import de.velvelor.preference.entity.ConnectionPref;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.SynchronizerPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.entity.ToolbarPref;
import de.velvelor.preference.entity.UpdatePref;
import de.velvelor.preference.enums.ThemeEnum;
import de.velvelor.preference.enums.ToolbarButtonEnum;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.synchronization.Synchronizer;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.http.HttpHost;

public class SettingsPm extends AbstractDialogPm {

  /**
   * Holds the system proxy as host:port, or a localized label for a direct connection; it is set
   * once in the constructor.
   */
  private final StringProperty autoDetectedProxy = new SimpleStringProperty("");

  private final Config cfg;

  /**
   * Keyed by preference class; holds the objects that the dialog edits and that save persists.
   */
  private final Map<Class<?>, Object> currentPrefs = new HashMap<>();

  /**
   * Copies taken at load time and never changed afterwards; they are the baseline for cancel and
   * the restart check.
   */
  private final Map<Class<?>, Object> originalPrefs = new HashMap<>();

  private final SwapSelectPm<ActionPmListItem> toolbarButtonSwapSelectPm;

  public SettingsPm(Config cfg) {
    assert cfg != null;

    this.cfg = cfg;

    // These loads must come before getOriginalPref(ToolbarPref.class) below, which would otherwise
    // return null.
    this.loadPrefAndStoreInLocalMaps(GeneralPref.class);
    this.loadPrefAndStoreInLocalMaps(SynchronizerPref.class);
    this.loadPrefAndStoreInLocalMaps(ConnectionPref.class);
    this.loadPrefAndStoreInLocalMaps(UpdatePref.class);
    this.loadPrefAndStoreInLocalMaps(TaskListPref.class);
    this.loadPrefAndStoreInLocalMaps(TaskSectionPref.class);
    this.loadPrefAndStoreInLocalMaps(ToolbarPref.class);

    HttpHost proxy = HttpClientFactory.getHttpSystemProxy();
    if (proxy != null) {
      autoDetectedProxy.set(proxy.getHostName() + ":" + proxy.getPort());
    } else {
      autoDetectedProxy.set(Labels.SETTINGS_VIEW_CONNECTION_DIRECT.getString());
    }

    List<ToolbarButtonEnum> selectedIds = this.getOriginalPref(ToolbarPref.class)
        .getSelectedButtons();
    ActionPmList selectedActions = cfg.toolbarActions.getActionsByToolbarButtonIds(selectedIds);

    // The available side lists all toolbar actions; the selected side lists only those matching
    // the stored button ids.
    this.toolbarButtonSwapSelectPm = new SwapSelectPm<>(
        ActionPmListItem.createActionListItems(cfg.toolbarActions),
        ActionPmListItem.createActionListItems(selectedActions));
  }

  public StringProperty autoDetectedProxyProperty() {
    return autoDetectedProxy;
  }

  public void cancel() {
    // Reapplies the font family and scale from the copies taken at load time, so the main view
    // shows the values stored before the dialog opened.
    int fontScale = this.getOriginalPref(GeneralPref.class).getFontScale();
    String fontFamily = this.getOriginalPref(GeneralPref.class).getFontFamily();
    App.instance().getMainView().scaleFonts(fontFamily, fontScale);

    ThemeEnum oldTheme = this.getOriginalPref(GeneralPref.class).getTheme();
    ThemeEnum newTheme = this.getCurrentPref(GeneralPref.class).getTheme(); 
    if (oldTheme != newTheme) {
      App.instance().getMainView().switchTheme(newTheme, oldTheme);
    }
  }

  /**
   * The map holds, for each loaded class, an instance of that class, so the cast holds. A class
   * that was never loaded returns null.
   */
  public <T extends AbstractPref> T getPref(Class<T> prefType) {
    return (T) currentPrefs.get(prefType);
  }

  public SwapSelectPm<ActionPmListItem> getToolbarButtonSwapSelectPm() {
    return toolbarButtonSwapSelectPm;
  }

  /**
   * Only the language code triggers a restart: for example, an original code "de" and a current
   * code "en" return true.
   */
  public boolean mustRestartAppToApplySettings() {
    return !(this.getOriginalPref(GeneralPref.class).getLanguageCode()
        .equals(this.getPref(GeneralPref.class).getLanguageCode()));
  }

  public void save() {
    // Only the disabled case is acted on here: the updater is stopped, but enabling the option
    // does not start it.
    if (!this.getPref(UpdatePref.class).isAutoUpdate()) {
      cfg.autoUpdater.stop();
    }

    if (this.getPref(SynchronizerPref.class).isSynchInBackground()) {
      // With background sync on, the synchronizer is rescheduled with the chosen interval; with it
      // off, automatic sync is stopped.
      cfg.synchronizer.schedule(this.getPref(SynchronizerPref.class).getSynchInterval(), false);
    } else {
      cfg.synchronizer.stopAutoSynch();
    }

    // The selected items of the swap-select list are mapped back to enum ids in list order. They
    // are written into the current ToolbarPref before the save loop, so the stored selection
    // matches the dialog.
    List<ToolbarButtonEnum> enums = toolbarButtonSwapSelectPm.getSelectedItemsAsCopy().stream()
        .map(ActionPmListItem::getToolbarButtonEnum).collect(Collectors.toList());

    this.getCurrentPref(ToolbarPref.class).setSelectedButtons(enums);

    Set<Map.Entry<Class<?>, Object>> currentPrefsEntries = currentPrefs.entrySet();
    // Each loaded preference object is saved, whether it changed or not, with one call each.
    for (Map.Entry<Class<?>, Object> entry : currentPrefsEntries) {
      cfg.preferenceService.savePreferences((AbstractPref) entry.getValue());
    }
  }

  @SuppressWarnings("unchecked")
  private <T extends AbstractPref> T getCurrentPref(Class<T> prefType) {
    return (T) currentPrefs.get(prefType);
  }

  @SuppressWarnings("unchecked")
  private <T extends AbstractPref> T getOriginalPref(Class<T> prefType) {
    return (T) originalPrefs.get(prefType);
  }

  private <T extends AbstractPref> void loadPrefAndStoreInLocalMaps(Class<T> prefType) {
    // The service must return a non-null object, or the xclone call below throws.
    T pref = cfg.preferenceService.getPreferenes(prefType);
    currentPrefs.put(prefType, pref);
    // The clone keeps originalPrefs apart from edits made on the live object stored in
    // currentPrefs.
    originalPrefs.put(prefType, pref.xclone());
  }

  /**
   * Dependencies arrive as package-visible fields. The constructor reads preferenceService and
   * toolbarActions, and save uses autoUpdater, synchronizer and preferenceService.
   */
  static class Config {
    IAccountService accountService;
    AutoUpdater autoUpdater;
    ILocalTaskListService localTaskListService;
    INotificationManager notificationManager;
    IPreferenceService preferenceService;
    Synchronizer synchronizer;
    ActionPmList toolbarActions;
  }
}
