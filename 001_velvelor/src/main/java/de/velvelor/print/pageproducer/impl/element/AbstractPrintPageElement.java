/*
 * Base for printable page elements. Each subclass builds a JavaFX node for one piece of a printed
 * page and adds its own estimated height to calcContentHeight, so a page producer can compare that
 * estimate with the printable area before placing the node. The two print methods log the measured
 * sizes and the estimated sizes side by side.
 */
package de.velvelor.print.pageproducer.impl.element;

import javafx.print.PageLayout;
import javafx.scene.Node;
import javafx.scene.image.Image;

public abstract class AbstractPrintPageElement
{
	// class members
	public static final double CHECKBOX_WIDTH = 16;
	public static final double CHECKBOX_HEIGHT = 16;
	public static final double CHECKBOX_TO_TEXT_SPACER = 3;
	public static final double CHECKBOX_WITH_SPACE_WIDTH = CHECKBOX_WIDTH + CHECKBOX_TO_TEXT_SPACER;

	/**
	 * Both images are loaded once, when the class initializes, and every element shares them; a
	 * plain path like this is looked up on the classpath.
	 */
	public static final Image CHECKBOX_CHECKED = new Image("icon/dialog_icon/checkbox_for_print_checked_16x16.png");
	public static final Image CHECKBOX_UNCHECKED = new Image("icon/dialog_icon/checkbox_for_print_unchecked_16x16.png");



	// instance members
	protected double calcContentHeight;
	protected final PageLayout pageLayout;
	protected final double printableHeight;
	protected final double printableWidth;

	// constructors
	protected AbstractPrintPageElement(PageLayout pageLayout)
	{
		assert pageLayout != null;

		this.pageLayout = pageLayout;
		// Printable size is read once here, and every later fit check uses these copies.
		this.printableHeight = pageLayout.getPrintableHeight();
		this.printableWidth = pageLayout.getPrintableWidth();
	}

	// methods
	public double getCalculatedContentHeight()
	{
		return calcContentHeight;
	}

	abstract public Node getContent();

	abstract public void printActualContentSize();

	abstract public void printCalculatedContentSize();
}
