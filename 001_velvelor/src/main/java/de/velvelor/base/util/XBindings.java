package de.velvelor.base.util;

import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableObjectValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.TableSelectionModel;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

public class XBindings {

    public interface MultiSelectionHolder<T> {
        ObservableList<Integer> selectedItemsIndexProperty();

        void setSelectedItems(List<T> v);
    }

    public interface SelectionHolder<T> {
        ObjectExpression<Integer> selectedItemIndexProperty();

        void setSelectedItem(T v);
    }

    /**
     * Binds the selection of a radio button with a enum value and a enum property
     * bidirectional.
     * 
     * @param <T>         the type of the enum
     * @param radioButton {@link RadioButton} that has to be selected
     * @param property    {@link ObjectProperty} to bind
     * @param value       enum value
     */
    public static <T extends Enum<?>> void bindBidirectional(final RadioButton radioButton,
            final ObjectProperty<T> property, T value) {
        // 1. RadioButton -> Property
        radioButton.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            // Deselecting clears the property to null whatever value it currently holds.
            if (newValue.booleanValue()) {
                property.setValue(value);
            } else {
                property.setValue(null);
            }
        });

        // 2. Property -> RadioButton
        property.addListener((ChangeListener<T>) (observable, oldValue, newValue) -> {
            // This only selects on a match. The property changing to another value never deselects
            // the button. Identity comparison is sufficient for enum constants.
            if (value == newValue) {
                radioButton.setSelected(true);
            }
        });

        // 3. init
        if (property.getValue() == value) {
            radioButton.setSelected(true);
        }
    }

    /**
     * Binds focus to given node. Whenever the property becomes <code>true</code>,
     * the node requests the focus and the property is reset to <code>false</code>.
     * 
     * @param requestFocus {@link BooleanProperty} that indicates whether focus has
     *                     to be requested or not
     * @param nodeToFocus  {@link Node} that will have the focus
     */
    public static void bindFocus(final BooleanProperty requestFocus, final Node nodeToFocus) {
        assert requestFocus != null;
        assert nodeToFocus != null;
        requestFocus.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            // Resetting to false below makes the property a one-shot trigger. Without the reset, a
            // later set(true) would not be a change and would not fire the listener.
            if (newValue == Boolean.TRUE) {
                nodeToFocus.requestFocus();
                requestFocus.set(Boolean.FALSE);
            }
        });
    }

    /**
     * Binds a {@link TableSelectionModel} and a {@link MultiSelectionHolder}
     * together bi-directional. It's possible to update the selection from the
     * {@link TableSelectionModel} or the {@link MultiSelectionHolder} and the other
     * gets automatically updated because it's bi-directional bound.
     * 
     * @param selectionModel  to bind
     * @param selectionHolder to bind
     * @param <T>             the type of the selection model
     */
    public static <T> void bindMultiSelectionModelBidirectional(final TableSelectionModel<T> selectionModel,
            final MultiSelectionHolder<T> selectionHolder) {
        assert selectionModel != null;
        assert selectionHolder != null;

        // Multiple selection mode is forced, because the holder can carry several indices.
        selectionModel.setSelectionMode(SelectionMode.MULTIPLE);

        // 1. SelectionHolder -> SelectionModel
        class MultiSelectionHolderChangeListener implements ListChangeListener<Integer> {

            /**
             * This stays null until the partner listener is injected in step A, which happens
             * before any listener is registered.
             */
            private ListChangeListener<T> selectionModelChangeListener = null;

            @Override
            public void onChanged(Change<? extends Integer> change) {
                // remove listener to not fire another event

                selectionModel.getSelectedItems()
                        .removeListener(selectionModelChangeListener);

                // then update value

                selectionModel.clearSelection();
                // getList() is the holder's full current index list, not the delta, so the model
                // selection is rebuilt from scratch on every change.
                List<? extends Integer> newValue = change.getList();
                if (XCollectionUtils.isEmpty(newValue)) {
                    // nothing to select
                } else if (newValue.size() == 1) {
                    selectionModel.select(newValue.get(0).intValue());
                } else {
                    // Example: indices [4, 1, 7] become selectIndices(4, {1, 7}).
                    int row0 = newValue.get(0);
                    int[] otherRows = new int[newValue.size() - 1];
                    for (int i = 1; i < newValue.size(); i++) {
                        otherRows[i - 1] = newValue.get(i);
                    }
                    selectionModel.selectIndices(row0, otherRows);
                }

                // finally re-add listener

                selectionModel.getSelectedItems().addListener(selectionModelChangeListener);
            }

            public void setSelectinonModelChangeListener(ListChangeListener<T> selectionModelChangeListener) {
                this.selectionModelChangeListener = selectionModelChangeListener;
            }

        }
        MultiSelectionHolderChangeListener selectionHolderChangeListener = new MultiSelectionHolderChangeListener();

        // 2. SelectionModel -> SelectionHolder
        class MultiSelectionModelChangeListener implements ListChangeListener<T> {

            private ListChangeListener<Integer> selectionHolderChangeListener = null;

            /**
             * The holder is handed the model's selected items as returned, not indices. Its index
             * listener is detached during the update so the change does not echo back into the
             * model.
             */
            @Override
            public void onChanged(Change<? extends T> c) {
                // remove listener to not fire another event

                selectionHolder.selectedItemsIndexProperty()
                        .removeListener(selectionHolderChangeListener);

                // then update value

                selectionHolder.setSelectedItems(selectionModel.getSelectedItems());

                // finally re-add listener

                selectionHolder.selectedItemsIndexProperty()
                        .addListener(selectionHolderChangeListener);
            }

            public void setSelectinonHolderChangeListener(ListChangeListener<Integer> selectionHolderChangeListener) {
                this.selectionHolderChangeListener = selectionHolderChangeListener;
            }

        }
        MultiSelectionModelChangeListener selectionModelChangeListener = new MultiSelectionModelChangeListener();

        // A. inject referenes

        selectionHolderChangeListener.setSelectinonModelChangeListener(selectionModelChangeListener);
        // Each listener needs the other's reference to detach it during updates. Both references
        // are set here, before step B registers either listener.
        selectionModelChangeListener.setSelectinonHolderChangeListener(selectionHolderChangeListener);

        // B. add listeners

        selectionModel.getSelectedItems().addListener(selectionModelChangeListener);
        // Neither side is copied at bind time; only changes made after this point propagate.
        selectionHolder.selectedItemsIndexProperty().addListener(selectionHolderChangeListener);
    }

    /**
     * Binds a {@link SelectionModel} and a {@link SelectionHolder} together
     * bi-directional. It's possible to update the selection from the
     * {@link SelectionModel} or the {@link SelectionHolder} and the other gets
     * automatically updated because it's bi-directional bound.
     * 
     * @param selectionModel  to bind
     * @param selectionHolder to bind
     * @param <T>             the type of the selection model
     */
    public static <T> void bindSelectionModelBidirectional(final SelectionModel<T> selectionModel,
            final SelectionHolder<T> selectionHolder) {
        assert selectionModel != null;
        assert selectionHolder != null;

        // 1. SelectionHolder -> SelectionModel
        class SelectionHolderChangeListener implements ChangeListener<Integer> {

            private ChangeListener<T> selectionModelChangeListener = null;

            @Override
            public void changed(ObservableValue<? extends Integer> arg0, Integer oldValue, Integer newValue) {
                // remove listener to not fire another event

                selectionModel.selectedItemProperty().removeListener(selectionModelChangeListener);

                // then update value

                if (newValue != null) {
                    // A null holder index maps to index -1. The model's listener is detached
                    // around this so the selection change is not written back to the holder.
                    selectionModel.select(newValue);
                } else {
                    selectionModel.select(-1);
                }

                // finally re-add listener

                selectionModel.selectedItemProperty().addListener(selectionModelChangeListener);
            }

            public void setSelectinonModelChangeListener(ChangeListener<T> selectionModelChangeListener) {
                this.selectionModelChangeListener = selectionModelChangeListener;
            }

        }
        SelectionHolderChangeListener selectionHolderChangeListener = new SelectionHolderChangeListener();

        // 2. SelectionModel -> SelectionHolder
        class SelectionModelChangeListener implements ChangeListener<T> {

            private ChangeListener<Integer> selectionHolderChangeListener = null;

            @Override
            public void changed(ObservableValue<? extends T> paramObservableValue, T oldValue, T newValue) {
                // remove listener to not fire another event

                selectionHolder.selectedItemIndexProperty().removeListener(selectionHolderChangeListener);

                // then update value

                selectionHolder.setSelectedItem(newValue);

                // finally re-add listener

                selectionHolder.selectedItemIndexProperty().addListener(selectionHolderChangeListener);
            }

            public void setSelectinonHolderChangeListener(ChangeListener<Integer> selectionHolderChangeListener) {
                this.selectionHolderChangeListener = selectionHolderChangeListener;
            }

        }
        SelectionModelChangeListener selectionModelChangeListener = new SelectionModelChangeListener();

        // A. inject referenes

        selectionHolderChangeListener.setSelectinonModelChangeListener(selectionModelChangeListener);
        selectionModelChangeListener.setSelectinonHolderChangeListener(selectionHolderChangeListener);

        // B. add listeners

        selectionModel.selectedItemProperty().addListener(selectionModelChangeListener);
        // As with the multi-selection binding, there is no initial sync; only later changes
        // propagate.
        selectionHolder.selectedItemIndexProperty().addListener(selectionHolderChangeListener);
    }

    /**
     * Binds the value of an {@link ObservableValue} with a properties value of any
     * {@link Object} unidirectional. The observable is initialized with the
     * current property value (if writable), and every change to the
     * {@link ObservableValue} will directly change the property.
     * 
     * @param observable   to bind and set
     * @param o            {@link Object} containing the property
     * @param propertyName name of the property
     */
    public static void bindUnidirectional(ObservableValue<?> observable, final Object o, final String propertyName) {
        assert observable != null;
        assert o != null;
        assert propertyName != null;

        // 1. init value from model
        if (observable instanceof WritableObjectValue) {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            WritableObjectValue writableObjectValue = (WritableObjectValue) observable;
            // Runs before the listener is added, so loading the initial model value is not written
            // straight back to the model. Text properties qualify as WritableObjectValue. A
            // read-only observable is not initialized.
            writableObjectValue.set(XPropertyUtils.getProperty(o, propertyName));
        }

        // 2. propagate changes to model
        observable.addListener(new ChangeListener<Object>() {

            @Override
            public void changed(ObservableValue arg0, Object oldValue, Object newValue) {
                // Every change is written to the model, including null values.
                XPropertyUtils.setProperty(o, propertyName, newValue);
            }

        });
    }

    /**
     * Binds the value of a property inside the provided model with JavaFX
     * {@link TextArea#textProperty()} property value unidirectional. Every change
     * to the {@link TextArea} will directly change the property.
     * 
     * @param textArea     {@link TextArea} to bind and set
     * @param o            to extract property from
     * @param propertyName name of the property
     */
    public static void bindUnidirectional(final TextArea textArea, final Object o, final String propertyName) {
        bindUnidirectional(textArea.textProperty(), o, propertyName);
    }

    /**
     * Binds the value of a property inside the provided model with JavaFX
     * {@link TextField#textProperty()} property value unidirectional. Every change
     * to the {@link TextField} will directly change the property.
     * 
     * @param textfield    {@link TextField} to bind and set
     * @param o            to extract property from
     * @param propertyName name of the property
     */
    public static void bindUnidirectional(final TextField textfield, final Object o, final String propertyName) {
        bindUnidirectional(textfield.textProperty(), o, propertyName);
    }

    /**
     * Provides a {@link BooleanBinding} that is <code>true</code> if the provided
     * text <code>isNotEmpty</code> and <code>false</code> otherwise. A text is
     * <code>empty</code> if (1) text is <code>null</code> or (2) text is equal to
     * <code>""</code> (means: has length <code>0</code>).
     * 
     * @param text to observe for empty value
     * @return whether text is not empty
     */
    public static BooleanBinding isNotEmpty(ObjectExpression<String> text) {
        // Example: null gives false, "" gives false, " " gives true, so whitespace counts as not
        // empty.
        return text.isNotNull()
                   .and(text.isNotEqualTo(""));
    }

    private XBindings() {
        // hide constructor
    }

}
