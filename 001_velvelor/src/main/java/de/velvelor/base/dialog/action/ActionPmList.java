/*
 * A mutable list of actions with lookups that serve keyboard dispatch and toolbar assembly; the
 * filtering methods return new lists and leave this one unchanged.
 */
package de.velvelor.base.dialog.action;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.preference.enums.ToolbarButtonEnum;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public class ActionPmList extends ArrayList<ActionPm> {
    /**
     * Scans in list order and returns the first action with any matching shortcut, so when two
     * actions share a combination the earlier one wins; returns null if nothing matches.
     */
    public ActionPm getActionByKeyEvent(KeyEvent event) {
        for (final ActionPm action : this) {
            if (XCollectionUtils.isNotEmpty(action.getKeyCombinations())) {
                for (final KeyCombination kc : action.getKeyCombinations()) {
                    if (kc.match(event)) {
                        return action;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The result follows the order of enums, not of this list: enums [B, A] over actions [A, B]
     * give [B, A]. Each enum adds at most one action, the first match, and enums with no match are
     * skipped.
     */
    public ActionPmList getActionsByToolbarButtonIds(List<ToolbarButtonEnum> enums) {
        final ActionPmList l = new ActionPmList();
        if (XCollectionUtils.isNotEmpty(enums)) {
            for (final ToolbarButtonEnum e : enums) {
                for (final ActionPm a : this) {
                    if (a.getToolbarButtonEnum() == e) {
                        l.add(a);
                        break;
                    }
                }
            }
        }
        return l;
    }

    /**
     * Keeps list order and drops actions that have no toolbar slot.
     */
    public ActionPmList getToolbarButtonActions() {
        final ActionPmList toolbarButtonActions = new ActionPmList();
        for (final ActionPm action : this) {
            if (action.getToolbarButtonEnum() != null) {
                toolbarButtonActions.add(action);
            }
        }
        return toolbarButtonActions;
    }
}
