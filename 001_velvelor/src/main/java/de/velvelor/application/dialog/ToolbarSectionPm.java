/*
 * Holds which actions the toolbar shows and whether it is visible, both derived from the
 * ToolbarPref preference. The constructor applies the stored preference once and subscribes to
 * toolbar preference change notifications. Both paths go through initializeModel, which maps the
 * selected button ids to actions from the full action list.
 */
package de.velvelor.application.dialog;

import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.preference.entity.ToolbarPref;
import de.velvelor.preference.notifications.AbstractPrefChangeNotification;
import de.velvelor.preference.service.IPreferenceService;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ToolbarSectionPm extends AbstractDialogPm {

    private final ObservableList<ActionPm> actions = FXCollections.observableArrayList();
    private final ActionPmList allActions;
    /**
     * Stays false until the constructor's initial initializeModel call sets it from the
     * preference.
     */
    private final BooleanProperty visible = new SimpleBooleanProperty(false);


    public ToolbarSectionPm(ActionPmList allActions, INotificationManager notificationManager, IPreferenceService preferenceService) {
        super();
        assert notificationManager != null;
        assert preferenceService != null;
        assert allActions != null;

        this.allActions = allActions;

        // Each notification carries the new preference, which replaces the current actions and
        // visibility.
        notificationManager.addNotificationListener(AbstractPrefChangeNotification.ToolbarPrefChangeNotification.class, (notfication) -> {
            initializeModel(notfication.getNewValue());
        });

        initializeModel(preferenceService.getPreferenes(ToolbarPref.class));
    }

    public ObservableList<ActionPm> actions() {
        return actions;
    }

    public ReadOnlyBooleanProperty visibleProperty() {
        return visible;
    }

    private void initializeModel(ToolbarPref pref) {
        // setAll replaces the list contents in one call, so listeners such as ToolbarSection
        // rebuild from the complete new selection.
        actions.setAll(allActions.getActionsByToolbarButtonIds(pref.getSelectedButtons()));
        visible.set(pref.isVisible());
    }



}
