/*
 * Converts between Paper objects and their names for a JavaFX choice control: toString gives the
 * paper name, and fromString returns the first paper in the given list with that exact name or
 * throws IllegalStateException.
 */
package de.velvelor.print.dialog;

import java.util.List;

import javafx.print.Paper;
import javafx.util.StringConverter;

public class PaperToStringConverter extends StringConverter<Paper> {

	private final List<Paper> papers;

	public PaperToStringConverter(List<Paper> papers) {
		this.papers = papers;
	}

	@Override
	public Paper fromString(String string) {

		for (Paper paper : papers) {
			if (paper.getName().equals(string)) {
				return paper;
			}
		}

		throw new IllegalStateException("There is no paper named '" + string + "'!");
	}

	@Override
	public String toString(Paper paper) {
		return paper.getName();
	}
}
