/*
 * Captures an action's toolbar slot, small icon id and label as plain serializable values for
 * display in lists. The values are read once when the item is created, and identity, through
 * equals and hashCode, rests on the toolbar slot alone.
 */
package de.velvelor.base.dialog.action;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.preference.enums.ToolbarButtonEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionPmListItem implements Serializable {
    private final ToolbarButtonEnum toolbarButtonEnum;
    private final String iconId;
    private final String label;

    /**
     * A null or empty input gives an empty list; otherwise each action yields one item in input
     * order.
     */
    public static List<ActionPmListItem> createActionListItems(List<ActionPm> actionPms) {
        List<ActionPmListItem> l = new ArrayList<>();
        if (XCollectionUtils.isNotEmpty(actionPms)) {
            for (ActionPm a : actionPms) {
                l.add(new ActionPmListItem(a));
            }
        }
        return l;
    }

    public ActionPmListItem(ActionPm actionPm) {
        super();
        // These asserts run only when assertions are enabled; callers should pass actions with a
        // toolbar slot, for example from getToolbarButtonActions.
        assert actionPm != null;
        assert actionPm.getToolbarButtonEnum() != null;
        this.toolbarButtonEnum = actionPm.getToolbarButtonEnum();
        // Snapshots the current values; a toggle action's later changes are not reflected in the
        // item.
        this.iconId = actionPm.imageIdSmallProperty().getValue();
        this.label = actionPm.labelProperty().getValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ActionPmListItem other = (ActionPmListItem) obj;
        // Only the toolbar slot is compared, so two items with the same slot but different labels
        // or icons are equal, matching hashCode.
        if (toolbarButtonEnum != other.toolbarButtonEnum) {
            return false;
        }
        return true;
    }

    public String getIconId() {
        return iconId;
    }

    public String getLabel() {
        return label;
    }

    public ToolbarButtonEnum getToolbarButtonEnum() {
        return toolbarButtonEnum;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (toolbarButtonEnum == null ? 0 : toolbarButtonEnum.hashCode());
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ActionPmListItem [toolbarButtonEnum=");
        builder.append(toolbarButtonEnum);
        builder.append("]");
        return builder.toString();
    }
}
