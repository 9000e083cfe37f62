/*
 * A TextArea that detects URIs in its text and opens them on shortcut-click. A text change marks
 * the cached index stale. The next mouse move rebuilds it through
 * UriAwareTextAreaUtil.parseUriIndex. Hovering over a URI character shows a hand cursor and a
 * delayed tooltip. Shortcut plus click passes the URI under the pointer to XDesktopUtils.browse.
 * The skin is created in the constructor so the private contentView node can be read through
 * reflection and given the mouse handlers.
 */
package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.TextAreaSkin;
import javafx.scene.text.HitInfo;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XReflectionUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UriAwareTextArea extends TextArea {

	private static final Log LOG = LogFactory.getLog(UriAwareTextArea.class);

    private final Node contentView;
	/**
	 * Holds every character position that belongs to a detected URI, for fast hover lookups;
	 * ranges holds inclusive start and end pairs, used for extracting the text.
	 */
	private final Set<Integer> index = new HashSet<Integer>();
	/**
	 * Starts true so the first mouse move builds the index.
	 */
	private boolean invalid = true;
	private final Set<Integer[]> ranges = new HashSet<Integer[]>();
	private Timeline timeline;
	private final Tooltip tooltip;

	public UriAwareTextArea() {
		this("");
	}

	public UriAwareTextArea(final String text) {
		super(text);

		tooltip = new XTooltip(Labels.NOTESECTION_OPENLINK_TOOLTIP);

		// Force skin creation
		skinProperty().set(new TextAreaSkin(this));
		// Must follow the skin creation, because the field is read from getSkin().
		contentView = getContentView();

		initializeListeners();
	}

	private Node getContentView() {
		return (Node) XReflectionUtils.getPrivateFieldValue(TextAreaSkin.class, getSkin(), "contentView");
	}

	private String getUriText(final int idx) {
		for (Integer[] range : ranges) {
			// Both ends are inclusive, so the substring ends at range[1] + 1; for example, range
			// {4, 10} yields the seven characters 4 through 10.
			if (idx >= range[0] && idx <= range[1]) {
				return getText().substring(range[0], range[1] + 1);
			}
		}
		return null;
	}

    private void hideToolTip() {
		// Stopping a pending timeline keeps a tooltip that is already scheduled from appearing
		// after the pointer has left.
		if(timeline != null) {
			timeline.stop();
			timeline = null;
		}
		if (tooltip.isShowing()) {
        	tooltip.hide();
        }
    }

	private void initializeListeners() {

		// Invalidate URI index after text changes
		textProperty().addListener((InvalidationListener) observable -> {
			// The sets are cleared only on the first change after a rebuild; later edits before
			// the next mouse move find them already empty.
			if (!invalid) {
				invalid = true;
				index.clear();
				ranges.clear();
			}
			hideToolTip();
		});

		// Open uri on mouse click
		contentView.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			LOG.debug("mouse clicked");
			hideToolTip();

			if (e.isShortcutDown()) {
				final HitInfo hit = ((TextAreaSkin) getSkin()).getIndex(e.getX(), e.getY());
				final String text = getUriText(hit.getCharIndex());
				LOG.debug("hit " + hit + ", text '" + text + "'");
				if (text != null) {
					// Surrounding whitespace is trimmed; parseUri returns null for invalid syntax,
					// and then nothing is opened.
					URI uri = parseUri(text.trim());
					if (uri != null) {
						XDesktopUtils.browse(uri);
						}
				}
			}
		});

		// Change mouse icon and show tooltip
		contentView.addEventHandler(MouseEvent.MOUSE_MOVED, e -> {

			// Update uri index if necessary
			if (invalid) {
				UriAwareTextAreaUtil.parseUriIndex(getText(), index, ranges);
				invalid = false;
			}

			// Change mouse icon if hovering over a detected uri
			final HitInfo hit = ((TextAreaSkin) getSkin()).getIndex(e.getX(), e.getY());
			// Hover tests the insertion index, while click looks up the character index.
			if (index.contains(hit.getInsertionIndex())) {
				contentView.setCursor(Cursor.HAND);
				showToolTip(e);
			} else {
				contentView.setCursor(Cursor.TEXT);
				hideToolTip();
			}
		});

		contentView.addEventHandler(MouseEvent.MOUSE_EXITED, event -> hideToolTip());
	}

	private URI parseUri(final String s) {
		URI uri = null;
		try {
			uri = new URI(s);
		} catch (final URISyntaxException e) {
			LOG.debug(s + "is not a valid uri", e);
		}
		return uri;
	}

	private void showToolTip(final MouseEvent e) {
		// While no tooltip shows, each move over a URI stops the old timeline and starts a new
		// one, so the tooltip appears about 1000 ms after the last move, 10 px below and to the
		// right of that pointer position.
		if (!tooltip.isShowing()) {

			if(timeline != null) {
				timeline.stop();
			}

			timeline = new Timeline();
			timeline.setCycleCount(1);
			timeline.setDelay(Duration.millis(1000));
			timeline.getKeyFrames().add(new KeyFrame(Duration.millis(1), actionEvent -> {
				int offset = 10;
				tooltip.show(this, e.getScreenX() + offset, e.getScreenY() + offset);
			}));
			timeline.play();
		}
	}
}
