package de.velvelor.base.dialog.dragndrop;

import javafx.scene.control.skin.VirtualContainerBase;
import javafx.scene.control.skin.VirtualFlow;

import de.velvelor.base.util.XFXUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.util.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a base to make an element or cell of a javafx control draggable
 * and dropable.
 */
public abstract class AbstractDragnDropSupport {

  /**
   * This is the css class for on drag enter style of a cell.
   */
  public static final String                    CSS_CLASS_ON_DRAG_ENTERED     = "on-drag-entered";
  /**
   * Maps the string identifying the content type of the dragboard to {@link DataFormat}.
   */
  private static final Map<String, DataFormat>  CONTENT_TYPES                 = new HashMap<>();
  /**
   * Height of the scroll activating drag zones at the top and the bottom of
   * the control with respect to the row height.
   */
  private static final double                   DRAG_ZONE_HEIGH               = 1.5;
  private static final Log                      LOG                           = LogFactory
                                                                                  .getLog(AbstractDragnDropSupport.class);
  /**
   * After {@link #REST_ON_DRAG_TARGET_TIME_OUT} milliseconds while the
   * dragged element is over a drag target,
   * {@link #restingOnDragTarget(Object, Object, String)} is called.
   */
  private static final long                     REST_ON_DRAG_TARGET_TIME_OUT = 1000;
  /**
   * Time used for animation to complete drag zone height.
   */
  private static final int                      SCORLL_ANIMATION_DURATION     = 260;
  /**
   * Number of scrolling cycles to fully animate scrolling.
   */
  private static final int                      SCROLL_ANIMATION_CYCLES       = 8;
  /**
   * This is the height of extension during scroll animation with respect to the table
   * row height.
   */
  private static final double                   SCROLL_ANIMATION_HEIGHT       = 1.5;
  /**
   * If the lower edge of the drag and drop control is near the mouse cursor the
   * controls scroll down at least this amount of pixels.
   */
  private static final double                   SCROLL_DOWN_DRAG_ZONE_EXTENSION = 12;
  /**
   * Content types which are accepted as drag and drop target.
   */
  private final DataFormat[]                    acceptedContentTypes;
  /**
   * Content types which are accepted as drag and drop target
   * in string format.
   */
  private final String[]                        acceptedContentTypesAsString;

  private double              cellHeight;
  private final DataFormat    contentType;
  private final Control       control;
  private double              controlHeaderHeight;
  private double              controlYMax;
  private double              controlYMin;
  private final DragEventHandler dragEventHandler = new DragEventHandler();
  final private List<?>       list;
  private final OnDragDetectedMouseEventHandler onDragDetectedMouseEventHandler
    = new OnDragDetectedMouseEventHandler();

  /**
   * Creates a new dnd support.
   * @param contentType content type of the elements which can be dragged
   * @param acceptedContentTypes content types of elements which are accepted
   *        to be dragged.
   * @param control control which items should be dragable
   * @param list list which represents the table model.
   */
  public AbstractDragnDropSupport(final String contentType,
                                  final String[] acceptedContentTypes,
                                  final Control control,
                                  final List<?> list) {
    super();
    assert contentType != null;
    assert acceptedContentTypes != null;
    assert acceptedContentTypes.length > 0;
    assert control != null;
    assert list != null;
    // Each accepted type keeps its string and DataFormat at the same index; the handler relies on
    // this pairing.
    this.contentType = getOrCreateContentType(contentType);
    this.list = list;
    this.control = control;
    this.acceptedContentTypes = new DataFormat[acceptedContentTypes.length];
    this.acceptedContentTypesAsString = new String[acceptedContentTypes.length];
    for (int i = 0; i < acceptedContentTypes.length; i++) {
      this.acceptedContentTypes[i] = getOrCreateContentType(acceptedContentTypes[i]);
      this.acceptedContentTypesAsString[i] = acceptedContentTypes[i];
    }
  }

  /**
   * Makes an {@link IndexedCell} to a drag and drop object.
   * @param cell {@link IndexedCell} to make drag and drop active.
   */
  public void makeDragable(final IndexedCell<?> cell) {
    cell.getStyleClass().add("draggable-item");
    // Every cell receives the same handler objects, so at most one rest timer and one scroll
    // animation run per support instance.
    cell.setOnDragDetected(onDragDetectedMouseEventHandler);
    cell.setOnDragExited(dragEventHandler);
    cell.setOnDragOver(dragEventHandler);
    cell.setOnDragEntered(dragEventHandler);
    cell.setOnDragDropped(dragEventHandler);
  }

  /**
   * This method is to reject drag target. Default implementation is to accept every drag
   * element.
   * @param index index of the hovered drag target item
   * @param item hovered item which is the drag target
   * @param contentType type of content which is drag and dropped
   * @return true if the hovered item can be a drag drop target for the dragged element
   *         or false if the hovered item can not be a drag and drop target.
   */
  protected boolean acceptDragTarget(final int index, final Object item, final String contentType) {
    return true;
  }

  /**
   * This allows drop on empty rows below any element.
   * @param contentType type of content which is drag an dropped.
   * @return If true, then the first empty row can be target
   *         of a drag-drop action, if false then the first empty
   *         row can not be target of an drag-drop action.
   */
  protected boolean acceptFirstEmptyRowAsDragTarget(final String contentType) {
    return true;
  }

  /**
   * This method is call after a drag done.
   * @param contentType the type of content which is dragged
   * @param item the table item of the list model which is dragged
   * @param fromIndex the index of the table model list from where the drag begins
   * @param toIndex the index of the table model list where the drag item is dropped to
   */
  protected abstract void dragDone(final String contentType,
                                   final Object item,
                                   final int fromIndex,
                                   final int toIndex);

  /**
   * This is for setting the in drag enter style class name.
   * @param contentType type of dragged object which is over drag target.
   *        - the type of the target object
   * @return the style class name to add style to control.
   */
  protected String getOnDragEnteredStyleClass(final String contentType) {
    return CSS_CLASS_ON_DRAG_ENTERED;
  }

  /**
   * Returns always true. Override this method to disable
   * all drag and drop mechanism.
   * @return true if drag and drop is enabled.
   */
  protected boolean isDragnDropEnabled() {
    return true;
  }

  /**
   * This is triggered if an item is dragged and is over a drag target for
   * {@link #REST_ON_DRAG_TARGET_TIME_OUT} milliseconds. It shall be overridden
   * to provide feature as expand hierarchies or something else if it can be expanded
   * at the given position.
   * @param dragTarget - target of the drag action
   * @param item item which is dragged
   * @param contentType type of dragged object which is over the target
   *        - the type of the target object
   */
  protected void restingOnDragTarget(final Object dragTarget,
                                     final Object item,
                                     final String contentType) {
    // nothing to do
  }

  /**
   * Gets the control bounds from drag and drop control
   * @param cell current column cell which is dragged
   */
  private void determineControlBounds(final IndexedCell<?> cell) {
    // Captured once at drag start in scene coordinates. Scroll zones use this geometry for the
    // whole drag, even if the control moves or resizes.
    controlYMin = control.localToScene(control.getBoundsInLocal()).getMinY();
    controlYMax = control.localToScene(control.getBoundsInLocal()).getMaxY();
    cellHeight = cell.getLayoutBounds().getHeight();
    controlHeaderHeight = getControlHeaderHeight();
  }

  /**
   * Gets the header height of the control if control is a table or 0.
   * @return header height of the control if control is a table or 0.
   */
  private double getControlHeaderHeight() {
    if (TableView.class.isAssignableFrom(control.getClass())) {
      // Relies on the table skin containing a node with style class column-header-background;
      // applies to TableView subclasses as well.
      return control.lookup(".column-header-background").getLayoutBounds().getHeight();
    }
    return 0.0;
  }

  /**
   * Gets the data format for given content type id. If the
   * data format is not already managed a new instance is
   * returned.
   * @param contentType type of content
   * @return instance of the content type
   */
  private DataFormat getOrCreateContentType(final String contentType) {
    DataFormat type = CONTENT_TYPES.get(contentType);
    if (type == null) {
      // Created at most once per identifier and then reused by every support instance.
      type = new DataFormat(contentType);
      CONTENT_TYPES.put(contentType, type);
    }
    return type;
  }


  /**
   * Handles the drag exit, over, enter and drop events.
   *
   */
  private class DragEventHandler implements EventHandler<DragEvent> {
    private Timeline restOnDragTargetTl;
    private final ScrollHelper scrollHelper = new ScrollHelper();

    @SuppressWarnings("unchecked")
    @Override
    public void handle(final DragEvent e) {
      final String contentType = getAcceptedDragBoardContentType(e);
      if (contentType == null) {
        // Without an accepted type, no style change, scrolling or drop handling happens for this
        // event.
        return; // no accepted content type on drag board
      }
      final EventType<?> eventType = e.getEventType();
      @SuppressWarnings("rawtypes")
      final IndexedCell<?> cell = (IndexedCell)e.getSource();

      final Object item = e.getDragboard().getContent(CONTENT_TYPES.get(contentType));
      // Exit restores the style and cancels the rest timer only for targets that were accepted,
      // matching the enter branch.
      if (eventType == DragEvent.DRAG_EXITED) {
        if (acceptDragTarget(list, cell, item, contentType)) {
          updateCellStyle(cell, eventType, contentType);
          stopRestOnDragTartetTl();
        }
      } else if (eventType == DragEvent.DRAG_OVER) {
        if (acceptDragTarget(list, cell, item, contentType)) {
          e.acceptTransferModes(TransferMode.MOVE);
        } else {
          e.acceptTransferModes(TransferMode.NONE);
        }
      } else if (eventType == DragEvent.DRAG_ENTERED) {
        if (acceptDragTarget(list, cell, item, contentType)) {
          scrollHelper.scroll(e);
          updateCellStyle(cell, eventType, contentType);
          startRestOnDragTargetTl(cell.getItem(), item, contentType);
        }
      } else if (eventType == DragEvent.DRAG_DROPPED) {
        // A drop is not re-checked against acceptDragTarget; drag over only permits it on accepted
        // cells.
        stopRestOnDragTartetTl();
        updateCellStyle(cell, eventType, contentType);
        // Found via equals in the model list; -1 when the dropped item is not in it.
        final Integer fromIdx = list.indexOf(item);
        final Integer toIdx = cell.getIndex();
        dragDone(contentType, item, fromIdx, toIdx);
      }
    }

    /**
     * Returns true if the target cell lies within the list (or is the first
     * empty row, if allowed) and the target is accepted.
     * @param list the table model list
     * @param targetCell the hovered cell
     * @param item the dragged item
     * @param contentType the type of the dragboard content
     * @return true if drag to target is accepted.
     */
    private boolean acceptDragTarget(final List<?> list,
                                     final IndexedCell<?> targetCell,
                                     final Object item,
                                     final String contentType) {
      // Allows indices up to list.size() when the first empty row is accepted, otherwise below it.
      // Example: with 5 items, index 5 passes only when empty rows are accepted; index 6 never
      // passes.
      int i = acceptFirstEmptyRowAsDragTarget(contentType) ? 0 : -1;
      if ((targetCell.getIndex() - list.size()) <=  i) {
        return AbstractDragnDropSupport.this.acceptDragTarget(targetCell.getIndex(), item, contentType);
      }
      return false;
    }

    /**
     * Gets the first accepted content type on dragboard returns it. Null if
     * there is none.
     * @param e {@link DragEvent}
     * @return the first accepted content type on dragboard returns it. Null if
     * there is none.
     */
    private String getAcceptedDragBoardContentType(final DragEvent e) {
      // Checked in the order given to the constructor, so earlier types take priority when several
      // are present.
      for (int i = 0; i < acceptedContentTypes.length; i++) {
        if (e.getDragboard().getContent(acceptedContentTypes[i]) != null) {
          return acceptedContentTypesAsString[i];
        }
      }
      return null;
    }

    /**
     * Starts the rest on drag target timeline. After
     * {@link #REST_ON_DRAG_TARGET_TIME_OUT} milliseconds
     *  {@link #restingOnDragTarget(Object, Object, String)} is called.
     * @param dragTarget - target of the drag action
     * @param item item which is dragged
     * @param contentType type of dragged object which is over the target
     *        - the type of the target object
     */
    private void startRestOnDragTargetTl(final Object dragTarget,
                                         final Object item,
                                         final String contentType) {
      // Any earlier timer is stopped first, so only the last entered target can receive
      // restingOnDragTarget.
      stopRestOnDragTartetTl();
      restOnDragTargetTl = new Timeline();
      restOnDragTargetTl.setCycleCount(1);
      // The delay holds off the single 1 ms key frame, so the callback fires once, about 1 s after
      // entering the target.
      restOnDragTargetTl.setDelay(Duration.millis(REST_ON_DRAG_TARGET_TIME_OUT));
      restOnDragTargetTl.getKeyFrames().add(new KeyFrame(Duration.millis(1),
                                                         event -> {
                                                           restingOnDragTarget(dragTarget, item, contentType);
                                                         }));
      restOnDragTargetTl.play();
    }

    /**
     * Stops the rest on drag target timeline.
     * @see #REST_ON_DRAG_TARGET_TIME_OUT
     */
    private void stopRestOnDragTartetTl() {
      if (restOnDragTargetTl != null) {
        restOnDragTargetTl.stop();
        restOnDragTargetTl = null;
      }
    }

    /**
     * Updates the cell style, based on drag enter,
     * exit and drop behavior.
     * @param cell target cell of the move operation.
     * @param type event type
     * @param contentType the type of the dragboard content
     */
    private void updateCellStyle(final IndexedCell<?> cell, final EventType<?> type,
                                 final String contentType) {
      if (type == DragEvent.DRAG_EXITED || type == DragEvent.DRAG_DROPPED) {
        XFXUtils.removeStyleClass(cell, getOnDragEnteredStyleClass(contentType));
      } else if (type == DragEvent.DRAG_ENTERED) {
        cell.getStyleClass().add(getOnDragEnteredStyleClass(contentType));
      } else {
        // Drag over never reaches this method; any other type is a caller error.
        throw new IllegalArgumentException("Unexpected event type '"
                                           + type
                                           + "'");
      }
    }
  }

  private class OnDragDetectedMouseEventHandler implements EventHandler<MouseEvent> {
    @SuppressWarnings("unchecked")
    @Override
    public void handle(final MouseEvent e) {
      @SuppressWarnings("rawtypes")
      final IndexedCell cell  = (IndexedCell<?>)e.getSource();
      // Drag starts only for cells holding a list item and only while drag and drop is enabled.
      // The event is consumed either way.
      if (acceptDragSource(cell, list)) {
        final ClipboardContent content = new ClipboardContent();
        content.put(contentType, list.get(cell.getIndex()));
        // The drag is started on the control, not the cell; the dragged value is the list element
        // at the cell's index.
        control.startDragAndDrop(TransferMode.MOVE).setContent(content);
        determineControlBounds(cell);
      }
      e.consume();
    }

    /**
     * Returns true if the event source object is accepted to be used as
     * a drag an drop element.
     * @param cell the source cell
     * @param list the drop an drag list item list
     * @return true if the event source object is accepted.
     */
    private boolean acceptDragSource(final IndexedCell<?> cell,
                                     final List<?> list) {
      if (!isDragnDropEnabled()) {
        return false;
      }
      return cell.getIndex() < list.size();
    }
  }

  private class ScrollHelper {
    private Timeline timeline;
    /**
     * This scrolls the control a bit if the mouse cursor is at the top or the
     * bottom of the control.
     * @param e current drag event of the control.
     */
    @SuppressWarnings("synthetic-access")
    public void scroll(final DragEvent e) {
      double eventY = e.getSceneY();
      // vertical drag zone depends on the row height
      double dragZoneHeight = cellHeight * DRAG_ZONE_HEIGH;
      int direction = 0;
      if (LOG.isTraceEnabled()) {
        LOG.trace("up " + (eventY - controlYMin)
                         + " <= " + (dragZoneHeight + controlHeaderHeight));
        LOG.trace("dw " + (controlYMax - eventY)
                         + " <= " + (dragZoneHeight + SCROLL_DOWN_DRAG_ZONE_EXTENSION));
      }

      // check if downward scrolling should be activated
      if ((controlYMax - eventY) <= (dragZoneHeight + SCROLL_DOWN_DRAG_ZONE_EXTENSION)) {
        direction = 1;
      } else if ((eventY - controlYMin) <= (dragZoneHeight + controlHeaderHeight)) {
        direction = -1;
      }

      if (direction != 0) {
        // Called only on drag enter, so scrolling happens each time the cursor enters a new cell
        // near an edge, not while it rests.
        startScrollAnimation(direction);
      }
    }

    /**
     * Gets the control flow.
     * @return control flow.
     */
    private VirtualFlow<?> getControlFlow() {
      try {
        // Reads the private "flow" field of VirtualContainerBase. This needs the skin to extend
        // that class, and reflective access to javafx.scene.control.skin must be open. Any failure
        // is rethrown unchecked.
        final Field flowField = VirtualContainerBase.class.getDeclaredField("flow");
        flowField.setAccessible(true);
        return (VirtualFlow<?>)flowField.get(control.getSkin());
      } catch (Exception e) {
        throw new RuntimeException("Unable to get flow from '"
                                     + control
                                     + "'.",
                                   e);
      }
    }

    /**
     * Scrolls control to given direction to give room for drag and drop of element.
     * @param direction direction to scroll down the control is 1,
     *                  direction to scroll up is -1.
     */
    private void startScrollAnimation(final int direction) {
      // Restarting stops any running animation, so two scrolls never overlap.
      if (timeline != null) {
        timeline.stop();
      }
      timeline = new Timeline();
      timeline.setCycleCount(SCROLL_ANIMATION_CYCLES);
      // Integer division: 260 / 8 = 32 ms per cycle, so the 8 cycles take 256 ms.
      double duration = SCORLL_ANIMATION_DURATION
                        / SCROLL_ANIMATION_CYCLES;
      timeline.getKeyFrames().add(new KeyFrame(Duration.millis(duration),
                                               new EventHandler<ActionEvent>() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void handle(final ActionEvent event) {
          // Example: a 24 px row gives 24 * 1.5 / 8 = 4.5 px per cycle, 36 px over the whole
          // animation.
          double offset = cellHeight
                          * SCROLL_ANIMATION_HEIGHT
                          / SCROLL_ANIMATION_CYCLES;
          getControlFlow().scrollPixels(offset * direction);
        }
      }, new KeyValue[0]));
      timeline.play();
    }
  }

}
