package de.velvelor.base.util;

import de.velvelor.base.error.Emergency;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * The XFXUtils class.
 */
public class XFXUtils {

	/**
	 * adds a css style sheet
	 * 
	 * @param scene
	 *          the scene
	 * @param css
	 *          the css name without .css or .bss
	 */
	public static void addStyleSheet(Scene scene, String css) {
		assert scene != null;
		assert css != null;

		// The name resolves to a .css resource first, then .bss. A name matching neither throws a
		// RuntimeException. Adding the same sheet twice appends a second entry.
		scene.getStylesheets().add(getStyleSheet(css).toExternalForm());
	}

	/**
	 * binds the visibility property to another property
	 * 
	 * @param node
	 *          the node
	 * @param visibleProperty
	 *          the property
	 */
	public static void bindVisibility(Node node, ObservableValue<? extends Boolean> visibleProperty) {
		// Managed is bound along with visible, so a hidden node also gives up its layout space.
		// While bound, neither property can be set directly, and setVisible on this node would
		// throw.
		node.visibleProperty().bind(visibleProperty);
		node.managedProperty().bind(visibleProperty);
	}

	/**
	 * creates a horizontal spacer
	 * 
	 * @param width
	 *          to width
	 * @return spacer
	 */
	public static Node createHSpacer(int width) {
		// Min and max are pinned to the same width, so the parent layout can neither shrink nor
		// stretch the spacer. Its height stays free.
		Region r = new Region();
		r.setMinWidth(width);
		r.setMaxWidth(width);
		return r;
	}

	/**
	 * creates a vertical spacer
	 * 
	 * @param height
	 *          the height
	 * @return spacer
	 */
	public static Node createVSpacer(int height) {
		Region r = new Region();
		r.setMinHeight(height);
		r.setMaxHeight(height);
		return r;
	}

	/**
	 * defines the tool tip behavior
	 * 
	 * @param openDelay
	 *          open delay in milliseconds
	 * @param visibleDuration
	 *          visible duration in milliseconds
	 * @param closeDelay
	 *          close delay in milliseconds
	 * @param hideOnExit
	 *          true to hide the tooltip on exit
	 */
	public static void defineTooltipBehaviour(double openDelay, double visibleDuration, double closeDelay,
			boolean hideOnExit) {
		// This replaces the tooltip timing through reflection on JavaFX internals. It depends on a
		// nested class named TooltipBehavior with a (Duration, Duration, Duration, boolean)
		// constructor and on a field named BEHAVIOR. Every lookup or access failure ends in
		// Emergency.now.
		Tooltip obj = new Tooltip();
		try {
			// look up the nested TooltipBehavior class via reflection
			Class<?>[] clazzes = obj.getClass().getDeclaredClasses();
			if (XArrayUtils.isEmpty(clazzes)) {
				Emergency.now("Unable to find TooltipBehavior class via reflection");
			}
			Class<?> behaviorClass = null;
			// The loop does not stop on a match, so if several nested classes share the name, the
			// last one wins.
			for (Class<?> clazz : clazzes) {
				if ("TooltipBehavior".equals(clazz.getSimpleName())) {
					behaviorClass = clazz;
				}
			}
			if (behaviorClass == null) {
				Emergency.now("Unable to find TooltipBehavior class via reflection");
			}

			Constructor<?> constructor = behaviorClass.getDeclaredConstructor(new Class<?>[] { Duration.class, Duration.class, Duration.class,
					boolean.class });
			constructor.setAccessible(true);
			// Duration(double) takes milliseconds, so the parameters pass straight through. For
			// example, 500 gives a half-second open delay.
			Object tooltipBehavior = constructor.newInstance(new Object[] { new Duration(openDelay), new Duration(visibleDuration),
					new Duration(closeDelay), hideOnExit });

			Field fieldBehavior = obj.getClass().getDeclaredField("BEHAVIOR");
			fieldBehavior.setAccessible(true);
			fieldBehavior.set(obj, tooltipBehavior);

		} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException | NoSuchFieldException e) {
			Emergency.now("Unable to install tooltip behavior", e);
		}

	}

	/**
	 * gets a nested child by css class
	 * 
	 * @param root
	 *          the root child
	 * @param cssClass
	 *          the css class
	 * @return the child or null
	 */
	public static Node getChildByCssClass(Node root, String cssClass) {
		// The search is depth-first in pre-order. The node itself is checked before its children,
		// children are visited in list order, and the first match is returned. Nodes that are not
		// a Parent end their branch.
		if (root.getStyleClass().contains(cssClass)) {
			return root;
		} else {
			if (Parent.class.isAssignableFrom(root.getClass())) {
				Node result = null;
				for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
					result = getChildByCssClass(child, cssClass);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * checks if a style class is set
	 * 
	 * @param node
	 *          the node
	 * @param styleClass
	 *          the style class
	 * @return true if set
	 */
	public static boolean hasStyleClass(Node node, String styleClass) {
		assert styleClass != null;

		// An empty style class list counts as not set.
		if (XCollectionUtils.isNotEmpty(node.getStyleClass())) {
			for (String s : node.getStyleClass()) {
				if (styleClass.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * checks if the key is PLUS, ADD or EQUALS
	 * 
	 * @param code
	 *          the key
	 * @return true if we have a '+'
	 */
	public static boolean isPlusKey(KeyCode code) {
		// ADD is the numeric keypad plus. EQUALS is the key that carries '+' when shifted on
		// common layouts.
		return KeyCode.PLUS == code || KeyCode.ADD == code || KeyCode.EQUALS == code;
	}

	/**
	 * checks is the window is showing
	 * 
	 * @param window
	 *          the window
	 * @return true is showing
	 */
	public static boolean isShowing(Window window) {
		// A null window counts as not showing. An iconified stage also counts as not showing, even
		// though the window itself reports showing.
		if (window == null) {
			return false;
		}

		boolean iconified = false;
		if (window instanceof Stage) {
			iconified = ((Stage) window).isIconified();
		}

		return !iconified && window.isShowing();
	}

	/**
	 * creates the key codes for a plus key
	 * 
	 * @param modifiers
	 *          the modifier
	 * @return the list
	 */
	public static List<KeyCombination> keyCodesForPlus(KeyCombination.Modifier... modifiers) {
		// This list also holds CLOSE_BRACKET, which isPlusKey does not accept. All four
		// combinations share the same modifiers.
		return XCollectionUtils.createList(new KeyCodeCombination(KeyCode.PLUS, modifiers), new KeyCodeCombination(KeyCode.ADD, modifiers),
				new KeyCodeCombination(KeyCode.EQUALS, modifiers), new KeyCodeCombination(KeyCode.CLOSE_BRACKET, modifiers));
	}

	/**
	 * removes a style class
	 * 
	 * @param node
	 *          the node
	 * @param className
	 *          the style class
	 */
	public static void removeStyleClass(Node node, String className) {
		assert node != null;
		assert className != null;

		// remove(Object) drops only the first occurrence, so the loop repeats until every
		// duplicate of the class is gone.
		while (node.getStyleClass().contains(className)) {
			node.getStyleClass().remove(className);
		}
	}

	/**
	 * removes a css style sheet
	 * 
	 * @param scene
	 *          the scene
	 * @param css
	 *          the css name without .css or .bss
	 */
	public static void removeStyleSheet(Scene scene, String css) {
		assert scene != null;
		assert css != null;

		// Removal matches by external form, so the name must resolve to the same resource it did
		// when added. The .css-before-.bss order is the same.
		scene.getStylesheets().remove(getStyleSheet(css).toExternalForm());
	}

	/**
	 * requests the focus in JFX thread
	 * 
	 * @param node
	 *          the node
	 */
	public static void requestFocusLater(final Node node) {
		// Safe to call from any thread, because the focus request is queued onto the FX
		// application thread.
		Platform.runLater(() -> node.requestFocus());
	}

	/**
	 * run a callable as runLater and waits for accomplishment
	 * 
	 * @param callable
	 *          the callable to be executed
	 * @param <T>
	 *          the data type
	 * @return the result of the callable
	 * @throws InterruptedException
	 *           if we were interrupted
	 * @throws ExecutionException
	 *           if an error occurred
	 */
	public static <T> T runAndWait(Callable<T> callable) throws InterruptedException, ExecutionException {
		// This blocks the caller until the FX thread has run the callable. Calling it on the FX
		// application thread itself waits forever, because the queued task can only start after
		// the current one returns.
		FutureTask<T> future = new FutureTask<T>(callable);
		Platform.runLater(future);
		return future.get();
	}

	/**
	 * run a runnable as runLater and waits for accomplishment
	 * 
	 * @param runnable
	 *          the runnable to be executed
	 * @throws InterruptedException
	 *           if we were interrupted
	 * @throws ExecutionException
	 *           if an error occurred
	 */
	public static void runAndWait(Runnable runnable) throws InterruptedException, ExecutionException {
		// The same blocking rule applies here. An exception thrown by the runnable arrives wrapped
		// in an ExecutionException.
		FutureTask<?> future = new FutureTask<Void>(runnable, null);
		Platform.runLater(future);
		future.get();
	}

	/**
	 * run a callable as runLater and waits for accomplishment
	 * 
	 * @param callable
	 *          the callable to be executed
	 * @param <T>
	 *          the data type
	 * @return the result of the callable
	 */
	public static <T> T runAndWait2(Callable<T> callable) {
		// Both an interrupt and a failure inside the callable are rethrown as an unchecked
		// RuntimeException, with the original as its cause.
		FutureTask<T> future = new FutureTask<T>(callable);
		Platform.runLater(future);
		try {
			return future.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException("Error while executing callable in JFX!", e);
		}
	}

	/**
	 * run a runnable as runLater and waits for accomplishment
	 * 
	 * @param runnable
	 *          the runnable to be executed
	 */
	public static void runAndWait2(Runnable runnable) {
		FutureTask<?> future = new FutureTask<Void>(runnable, null);
		Platform.runLater(future);
		try {
			future.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException("Error while executing runnable in JFX!", e);
		}
	}

	/**
	 * sets a fix height
	 * 
	 * @param node
	 *          the node
	 * @param height
	 *          the height
	 */
	public static void setFixHeight(Region node, double height) {
		// Pref, min and max are all set, so no layout pass can give the region any other height.
		node.setPrefHeight(height);
		node.setMinHeight(height);
		node.setMaxHeight(height);
	}

	/**
	 * sets a fix size
	 * 
	 * @param node
	 *          the node
	 * @param width
	 *          the width
	 * @param height
	 *          the height
	 */
	public static void setFixSize(Region node, double width, double height) {
		setFixHeight(node, height);
		setFixWidth(node, width);
	}

	/**
	 * sets a fix width
	 * 
	 * @param node
	 *          the node
	 * @param width
	 *          the width
	 */
	public static void setFixWidth(Region node, double width) {
		node.setPrefWidth(width);
		node.setMinWidth(width);
		node.setMaxWidth(width);
	}

	/**
	 * sets the maximum length of a text input
	 * 
	 * @param tf
	 *          the text input
	 * @param maxLength
	 *          the maximum length
	 */
	public static void setMaxLenght(TextField tf, int maxLength) {
		// The listener truncates after the change has been applied. The setText call fires the
		// listener once more, and that pass sees a length within the limit and stops. For example,
		// with maxLength 5, pasting "abcdefgh" leaves "abcde".
		tf.textProperty().addListener((ChangeListener<String>) (ov, oldValue, newValue) -> {
			if (tf.getText().length() > maxLength) {
				tf.setText(tf.getText().substring(0, maxLength));
			}
		});
	}

	/**
	 * sets the visibility and the managed
	 * 
	 * @param node
	 *          the node
	 * @param visible
	 *          true to make it visible
	 */
	public static void setVisible(Node node, boolean visible) {
		// Managed follows visible, so a hidden node frees its layout space. This throws if the
		// node was bound through bindVisibility.
		node.visibleProperty().set(visible);
		node.managedProperty().set(visible);
	}

	/**
	 * gets the style sheet url
	 * 
	 * @param name
	 *          the name without .css or .bss
	 * @return the style sheet
	 */
	private static URL getStyleSheet(String name) {
		assert name != null;

		// try css
		URL url = XFXUtils.class.getClassLoader().getResource(name + ".css");
		if (url == null) {
			// try bss
			url = XFXUtils.class.getClassLoader().getResource(name + ".bss");
		}

		if (url == null) {
			throw new RuntimeException("Can not find css file '" + name + ".css/.bss'");
		}

		return url;
	}

	/**
	 * Default constructor
	 */
	private XFXUtils() {

	}
}
