package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.LabeledSkinBase;
import com.sun.javafx.scene.control.LabeledText;

import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XReflectionUtils;
import de.velvelor.base.util.XStringUtils;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class XLabel extends Label {

	private LabeledText labeledText;

	public XLabel() {
		super("");
	}

	public XLabel(final AbstractResource text) {
		super(text.getString());
	}

	public XLabel(final AbstractResource text, final Object... args) {
		super(text.getString(args));
	}

	/**
	 * When no skin exists yet, the listener is added once the first skin arrives. Each call adds
	 * another text listener.
	 */
	public void installTooltipIfTextIsCuttedOff(final Tooltip tooltip) {
		if(getSkin() != null) {
			addTextChangeListenerToInstallTooltip((LabeledSkinBase<?>) getSkin(), tooltip);
		} else {
			skinProperty().addListener((observable, oldSkin, newSkin) -> {
				if(oldSkin == null && newSkin != null) {
					addTextChangeListenerToInstallTooltip((LabeledSkinBase<?>) getSkin(), tooltip);
				}
			});
		}
	}

	public void setText(AbstractResource text) {
		setText(text.getString());
	}

	public void setText(AbstractResource text, final Object... args) {
		setText(text.getString(args));
	}

	private void addTextChangeListenerToInstallTooltip(final LabeledSkinBase<?> skin, final Tooltip tooltip) {

		if(labeledText == null) {
			// The skin's private text node holds the displayed, possibly truncated, text. It is
			// looked up once and cached.
			labeledText = (LabeledText) XReflectionUtils.getPrivateFieldValue(LabeledSkinBase.class, skin, "text");
		}

		labeledText.textProperty().addListener((observable, oldText, newText) -> {
            String text = labeledText.getText();

            // A trailing "..." means the label was truncated. The tooltip is updated only when the
            // displayed text changes.
            if (XStringUtils.isNotEmpty(text) && text.endsWith("...")) {
                Tooltip.install(this, tooltip);
            } else {
                Tooltip.uninstall(this, tooltip);
            }
        });

	}
}
