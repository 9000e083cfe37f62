/*
 * Base presentation model for dialogs, holding the title and subtitle as string properties plus
 * two message models, errors and infos, whose text AbstractStandardView shows above the dialog
 * content. VoidPm is a concrete empty model for dialogs that need no state of their own.
 */
package de.velvelor.base.dialog;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDialogPm {

    public static class VoidPm extends AbstractDialogPm {
    }

    public final MessagePm errors = new MessagePm();
    public final MessagePm infos = new MessagePm();

    /**
     * The logger is named after the runtime subclass.
     */
    protected Log LOG = LogFactory.getLog(this.getClass());

    protected final StringProperty subTitle = new SimpleStringProperty();
    protected final StringProperty title = new SimpleStringProperty();

    public void clearMessages() {
        errors.clear();
        infos.clear();
    }

    public StringProperty subTitleProperty() {
        return subTitle;
    }

    public StringProperty titleProperty() {
        return title;
    }
}
