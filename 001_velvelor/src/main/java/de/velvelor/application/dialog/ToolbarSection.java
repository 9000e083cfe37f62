/*
 * Builds the toolbar node from ToolbarSectionPm: one ImageActionButton per PM action, then a
 * growing spacer, then a fixed sync button taken from the main view PM. Every change to the PM's
 * action list triggers a full rebuild of the toolbar items, and the toolbar's visibility follows
 * the PM's visible property.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.factory.PmFactory;
import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.control.ImageActionButton;
import de.velvelor.base.util.XFXUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class ToolbarSection extends AbstractViewSection<ToolbarSectionPm> {

    private Region spacer;
    private ImageActionButton synchButton;
    /**
     * Fetched from the factory singleton during construction, so PmFactory must already be built
     * by then.
     */
    final private MainViewPm mainViewPm = PmFactory.instance().getMainViewPm();

    final private ToolBar toolbar = new ToolBar();

    public ToolbarSection() {
        super(PmFactory.instance().getToolbarSectionPm());
        // Any kind of change to the action list rebuilds the whole toolbar.
        pm.actions().addListener((ListChangeListener<ActionPm>) c -> {
          updateToolbar();
        });
    }

    @Override
    protected Node createSection() {
        // The sync button and spacer are created here, before the first updateToolbar call,
        // because every rebuild appends them after the action buttons.
        synchButton = new ImageActionButton(mainViewPm.getSyncActiveAccountAct());
        spacer = new Region();
        // Letting the spacer grow pushes the sync button to the right end of the toolbar.
        HBox.setHgrow(spacer, Priority.ALWAYS);

        updateToolbar();

        // bind visibility of the toolbar node to the visible property of the ToolbarSectionPm
        XFXUtils.bindVisibility(toolbar, pm.visibleProperty());

        return toolbar;
    }

    private List<ImageActionButton> createButtons() {

        final List<ImageActionButton> buttons = new ArrayList<>();
        for (final ActionPm action : pm.actions()) {
           buttons.add(new ImageActionButton(action));
        }
        return buttons;

    }

    private void updateToolbar() {
        // Clearing first drops the old buttons, and fresh buttons are created for every action on
        // each rebuild instead of being reused.
        toolbar.getItems().clear();
        toolbar.getItems().addAll(createButtons());
        toolbar.getItems().add(spacer);
        toolbar.getItems().add(synchButton);
    }

}
