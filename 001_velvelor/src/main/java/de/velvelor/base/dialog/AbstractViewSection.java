package de.velvelor.base.dialog;

import javafx.scene.Node;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for a reusable part of a view, bound to a presentation model that cannot be replaced.
 */
public abstract class AbstractViewSection<PM extends AbstractDialogPm> {
    
    protected Log LOG = LogFactory.getLog(getClass());

    /* this is the pm instance used by this region */
    protected final PM pm;
    
    private Node section;

    protected AbstractViewSection(PM pm) {
        this.pm = pm;
    }
    
    public PM getPM() {
        return pm;
    }
    
    public Node getSection() {
        // Created lazily once; every later call returns the same node.
        if (section == null) {
            section = createSection();
        }
        
        return section;
    }
    
    /**
     * Create the main section of this UI component. Called once, on the first
     * call of {@link AbstractViewSection#getSection()}.
     * 
     * @return main section
     */
    protected abstract Node createSection();
    
}
