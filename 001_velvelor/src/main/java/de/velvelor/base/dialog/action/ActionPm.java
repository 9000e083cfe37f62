/*
 * Holds everything a view needs to show and run one command: label, tooltip, two icon ids, enabled
 * state, keyboard shortcuts and an optional toolbar slot, mostly as observable values that
 * controls can bind to. Instances come only from the two nested builders. ActionBuilder passes
 * caller-supplied observables straight through. ToogleActionBuilder derives the label, tooltip and
 * both icon ids from one boolean toggle, picking an "on" or "off" string whenever the toggle
 * changes. In both cases the constructor wraps the handler in ActionWrapper, so execute() and
 * getAction() run it only while the enabled expression is true at the moment of the call.
 */
package de.velvelor.base.dialog.action;

import de.velvelor.preference.enums.ToolbarButtonEnum;

import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCombination;

public class ActionPm {
    /**
     * Besides being exposed for binding, the label's value at construction time becomes the
     * wrapper's id.
     */
    private final ObservableValue<String> label;
    private final ToolbarButtonEnum toolbarButtonEnum;
    private final ObservableValue<String> toolTip;
    /**
     * Dereferenced by isEnabled and by the wrapper on every event, so a builder must set it before
     * build for those calls to work.
     */
    private final BooleanExpression enabled;
    private final ObservableValue<String> imageId;
    private final ObservableValue<String> imageIdSmall;
    /**
     * May be null when the builder never set it; ActionPmList checks for null or empty before
     * iterating.
     */
    private final List<KeyCombination> keyCombinations;
    private final EventHandler<ActionEvent> action;

    private ActionPm(
            ObservableValue<String> label,
            ObservableValue<String> toolTip,
            BooleanExpression enabled,
            ObservableValue<String> imageId,
            ObservableValue<String> imageIdSmall,
            List<KeyCombination> keyCombinations,
            EventHandler<ActionEvent> action,
            ToolbarButtonEnum toolbarButtonEnum) {
        super();
        this.label = label;
        this.toolTip = toolTip;
        this.enabled = enabled;
        this.imageId = imageId;
        this.imageIdSmall = imageIdSmall;
        this.keyCombinations = keyCombinations;
        this.toolbarButtonEnum = toolbarButtonEnum;
        // The label is read once, here; with a label reading "Save" the wrapper id stays "Save"
        // even if the binding later changes, and a null label gives an empty id. For a toggle
        // action this reads the toggle's state at build time.
        final String actionId = label != null ? label.getValue() : "";
        // The stored handler is always this wrapper, never the raw one, so anything that registers
        // getAction() on a control also gets the enabled check.
        this.action = new ActionWrapper(actionId, action, enabled);
    }

    public BooleanExpression enabledProperty() {
        return enabled;
    }

    public void execute() {
        // Runs the wrapped handler with a null event, so handlers reached this way must not depend
        // on the event argument.
        action.handle(null);
    }

    /**
     * Returns the enabled-checking wrapper, not the handler given to the builder.
     */
    public EventHandler<ActionEvent> getAction() {
        return action;
    }

    public List<KeyCombination> getKeyCombinations() {
        return keyCombinations;
    }

    public ToolbarButtonEnum getToolbarButtonEnum() {
        return toolbarButtonEnum;
    }

    public ObservableValue<String> imageIdProperty() {
        return imageId;
    }

    public ObservableValue<String> imageIdSmallProperty() {
        return imageIdSmall;
    }

    public boolean isEnabled() {
        // Evaluates the expression once; bind to enabledProperty() to follow later changes.
        return enabled.get();
    }

    public ObservableValue<String> labelProperty() {
        return label;
    }

    public ObservableValue<String> tooltipProperty() {
        return toolTip;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ActionPm [label=");
        // Uses the label's current value, which for a toggle action may differ from the wrapper id
        // fixed at construction.
        builder.append(label != null ? label.getValue() : "");
        builder.append("]");
        return builder.toString();
    }

    /**
     * Collects ready-made observables; any setter left uncalled passes null to the constructor
     * unchanged.
     */
    public static class ActionBuilder {
        private ObservableValue<String> label;
        private ObservableValue<String> toolTip;
        private BooleanExpression enabled;
        private ObservableValue<String> imageId;
        private ObservableValue<String> imageIdSmall;
        private List<KeyCombination> keyCombinations;
        private ToolbarButtonEnum toolbarButtonEnum;
        private EventHandler<ActionEvent> action;

        public ActionBuilder action(EventHandler<ActionEvent> action) {
            this.action = action;
            return this;
        }

        /**
         * Creates a new ActionPm from the builder's current fields on each call, so one builder
         * can produce several actions.
         */
        public ActionPm build() {
            return new ActionPm(label, toolTip, enabled, imageId, imageIdSmall, keyCombinations, action, toolbarButtonEnum);
        }

        public ActionBuilder enabled(BooleanExpression enabled) {
            this.enabled = enabled;
            return this;
        }

        public ActionBuilder imageId(ObservableValue<String> imageId) {
            this.imageId = imageId;
            return this;
        }

        public ActionBuilder imageIdSmall(ObservableValue<String> imageIdSmall) {
            this.imageIdSmall = imageIdSmall;
            return this;
        }

        public ActionBuilder keyCombinations(List<KeyCombination> keyCombinations) {
            this.keyCombinations = keyCombinations;
            return this;
        }

        public ActionBuilder label(ObservableValue<String> label) {
            this.label = label;
            return this;
        }

        public ActionBuilder toolbarButtonEnum(ToolbarButtonEnum toolbarButtonEnum) {
            this.toolbarButtonEnum = toolbarButtonEnum;
            return this;
        }

        public ActionBuilder toolTip(ObservableValue<String> toolTip) {
            this.toolTip = toolTip;
            return this;
        }
    }

    /**
     * Takes plain strings in on/off pairs plus a toggle expression and turns each pair into a
     * binding; toggle must be set before build because every binding listens to it and reads it.
     */
    public static class ToogleActionBuilder {
        private String labelOn;
        private String labelOff;
        private String toolTipOn;
        private String toolTipOff;
        private BooleanExpression enabled;
        private String imageIdOn;
        private String imageIdOff;
        private String imageIdSmallOn;
        private String imageIdSmallOff;
        private List<KeyCombination> keyCombinations;
        private EventHandler<ActionEvent> action;
        private ToolbarButtonEnum toolbarButtonEnum;
        private BooleanExpression toggle;

        public ToogleActionBuilder action(EventHandler<ActionEvent> action) {
            this.action = action;
            return this;
        }

        public ActionPm build() {
            // Four StringBindings, each bound to toggle, are invalidated when it flips and
            // recompute on the next read. Example: labelOn "Pause", labelOff "Play"; while toggle
            // is true the label reads "Pause", and after it turns false the next read yields
            // "Play".
            return new ActionPm(
                    new StringBinding() {
                        {
                            // Registering the dependency in the initializer is what makes the
                            // binding invalidate; without it the first computed value would stay
                            // cached forever.
                            super.bind(toggle);
                        }

                        @Override
                        protected String computeValue() {
                            // The qualified call reaches the builder's private helper rather than
                            // the binding's own computeValue. The builder's fields are read at
                            // each recomputation, not copied at build time, so setting them again
                            // on the builder affects later values.
                            return ToogleActionBuilder.this.computeValue(toggle, labelOn, labelOff);
                        }
                    },
                    new StringBinding() {
                        {
                            super.bind(toggle);
                        }

                        @Override
                        protected String computeValue() {
                            return ToogleActionBuilder.this.computeValue(toggle, toolTipOn, toolTipOff);
                        }
                    },
                    enabled,
                    new StringBinding() {
                        {
                            super.bind(toggle);
                        }

                        @Override
                        protected String computeValue() {
                            return ToogleActionBuilder.this.computeValue(toggle, imageIdOn, imageIdOff);
                        }
                    },
                    new StringBinding() {
                        {
                            super.bind(toggle);
                        }

                        @Override
                        protected String computeValue() {
                            return ToogleActionBuilder.this.computeValue(toggle, imageIdSmallOn, imageIdSmallOff);
                        }
                    },
                    keyCombinations,
                    action,
                    toolbarButtonEnum);
        }

        public ToogleActionBuilder enabled(BooleanExpression enabled) {
            this.enabled = enabled;
            return this;
        }

        public ToogleActionBuilder imageIdOff(String imageIdOff) {
            this.imageIdOff = imageIdOff;
            return this;
        }

        public ToogleActionBuilder imageIdOn(String imageIdOn) {
            this.imageIdOn = imageIdOn;
            return this;
        }

        public ToogleActionBuilder imageIdSmallOff(String imageIdSmallOff) {
            this.imageIdSmallOff = imageIdSmallOff;
            return this;
        }

        public ToogleActionBuilder imageIdSmallOn(String imageIdSmallOn) {
            this.imageIdSmallOn = imageIdSmallOn;
            return this;
        }

        public ToogleActionBuilder keyCombinations(List<KeyCombination> keyCombinations) {
            this.keyCombinations = keyCombinations;
            return this;
        }

        public ToogleActionBuilder labelOff(String labelOff) {
            this.labelOff = labelOff;
            return this;
        }

        public ToogleActionBuilder labelOn(String labelOn) {
            this.labelOn = labelOn;
            return this;
        }

        public ToogleActionBuilder toggle(BooleanExpression toggle) {
            this.toggle = toggle;
            return this;
        }

        public ToogleActionBuilder toolbarButtonEnum(ToolbarButtonEnum toolbarButtonEnum) {
            this.toolbarButtonEnum = toolbarButtonEnum;
            return this;
        }

        public ToogleActionBuilder toolTipOff(String toolTipOff) {
            this.toolTipOff = toolTipOff;
            return this;
        }

        public ToogleActionBuilder toolTipOn(String toolTipOn) {
            this.toolTipOn = toolTipOn;
            return this;
        }

        /**
         * Yields on while the toggle is true and off otherwise; an unset string comes back as
         * null.
         */
        private String computeValue(
                BooleanExpression toggle,
                String on,
                String off) {
            if (toggle.get()) {
                return on;
            } else {
                return off;
            }
        }
    }

    // Delegates to the wrapped handler only while the action is enabled.
    private static final class ActionWrapper implements EventHandler<ActionEvent> {
        private final BooleanExpression enabled;
        private final EventHandler<ActionEvent> action;
        /**
         * Used only in toString, to tell wrappers apart in printed output.
         */
        private final String id;

        public ActionWrapper(String id, EventHandler<ActionEvent> action, BooleanExpression enabled) {
            super();
            this.id = id;
            this.action = action;
            this.enabled = enabled;
        }

        @Override
        public void handle(ActionEvent event) {
            // Checked per event, not at construction, so enabling the action later takes effect
            // without rebuilding it.
            if (enabled.getValue()) {
                action.handle(event);
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("ActionWrapper [id=");
            builder.append(id);
            builder.append("]");
            return builder.toString();
        }
    }
}
