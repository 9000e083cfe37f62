package de.velvelor.base.dialog;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Custom focus traversal handler.
 * 
 * The tab key moves the focus along the given list of nodes, shift + tab
 * moves it backwards. Disabled, invisible or detached nodes are skipped.
 */
public class FocusTraversalHandler implements EventHandler<KeyEvent> {
    
    /**
     * Base for FocusTraversalHandler: TAB steps through a fixed node list, skipping nodes that
     * cannot take focus.
     */
    private static final Log LOG = LogFactory.getLog(FocusTraversalHandler.class);

    private final List<Node> focusOrder;
    private final Scene scene; 

    /**
     * Creates a new custom focus traversal handler.
     * 
     * @param scene
     *            the scene containing the focus owners
     * @param focusOrder
     *            list of components contained in the given scene to use for
     *            focus traversal
     */
    public FocusTraversalHandler(Scene scene, List<Node> focusOrder) {
        // The list must be non-empty because the fallback uses its first entry. It is kept by
        // reference, so later changes to it affect traversal.
        assert scene != null;
        assert focusOrder != null;
        assert !focusOrder.isEmpty();

        this.scene = scene;
        this.focusOrder = focusOrder;
    }
    
    @Override
    public void handle(KeyEvent e) {
        // Handle focus traversing
        if (e.getCode() == KeyCode.TAB) {
            Node focusOwner = this.scene.focusOwnerProperty().get();
            
            if (focusOwner != null) {
                // A focus owner that is not in the list leaves the event unconsumed, so default
                // traversal applies.
                int idx = this.focusOrder.indexOf(focusOwner);

                if (idx >= 0) {
                    // A text area handles a plain tab key itself, so only
                    // traverse if shortcut and/or shift key is pressed.
                    if (TextArea.class.isAssignableFrom(focusOwner.getClass()) 
                            && !e.isShortcutDown() && !e.isShiftDown()) {
                        return;
                    }

                    // returns true, if shift + tab is pressed
                    boolean backward = e.isShiftDown();

                    if (backward) {
                        previous(idx);
                    } else {
                        next(idx);
                    }

                    // Consumed so the default traversal does not move the focus a second time.
                    e.consume();
                }
            } else {
                // This is a fallback. It can happen that on opening the
                // dialog the focus is not set which breaks the sequential
                // navigation. Therefore you should always set the focus
                // on a node within your dialog when displaying the view.           
                this.focusOrder.get(0).requestFocus();
                e.consume();
            }
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("focus changed: " + focusOwner + " -> " 
                        + scene.focusOwnerProperty().get());
            }
        }
    }
    
    private boolean isFocusable(Node node) {
        // A node counts as focusable only if it is enabled, visible along its whole parent chain,
        // and still in this scene; removed or moved nodes are skipped.
        return (!node.isDisabled() && isVisibleRecursive(node) 
                && node.getScene() == this.scene);
    }
    
    private boolean isVisibleRecursive(Node node) {
        if (!node.isVisible()) {
            return false;
        }
        
        if (node.getParent() != null) {
            return isVisibleRecursive(node.getParent());
        }
        
        return true;
    }

    /**
     * Change the focus owner to the next node in focus order.
     * 
     * @param idx
     *            the index of the node currently focused
     */
    private void next(int idx) {
        int newIdx;

        // Wraps around, e.g. with 3 nodes index 2 goes to 0.
        if (idx + 1 < this.focusOrder.size()) {
            newIdx = idx + 1;
        } else {
            // at the end of list, back to front
            newIdx = 0;
        }

        Node newFocusOwner = this.focusOrder.get(newIdx);
        
        if (isFocusable(newFocusOwner)) {
            newFocusOwner.requestFocus();
        } else {
            // Skips nodes that cannot take focus by continuing in the same direction.
            next(newIdx);
        }
    }

    /**
     * Change the focus owner to the previous node in focus order.
     * 
     * @param idx
     *            the index of the node currently focused
     */
    private void previous(int idx) {
        int newIdx;

        if (idx - 1 >= 0) {
            newIdx = idx - 1;
        } else {
            // at the beginning of list, go to the end
            newIdx = this.focusOrder.size() - 1;
        }
     
        Node newFocusOwner = this.focusOrder.get(newIdx);
        
        if (isFocusable(newFocusOwner)) {
            newFocusOwner.requestFocus();
        } else {
            previous(newIdx);
        }
    }
    
}
