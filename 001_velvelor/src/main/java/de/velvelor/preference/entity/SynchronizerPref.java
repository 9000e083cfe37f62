/*
 * Keeps the synchronizer settings: whether to check on shutdown, whether to synchronize in the
 * background, and an interval. Each is a JavaFX property that views can bind. Getters and setters
 * read and write the property values, and xclone copies the three values into a new instance.
 */
package de.velvelor.preference.entity;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;

public class SynchronizerPref extends AbstractPref {

	/**
	 * Both switches start true and the interval starts at 60. No range is enforced on the interval
	 * here, so zero or negative values are stored as given.
	 */
	private final BooleanProperty checkOnShutDown = new SimpleBooleanProperty(true);

	private final BooleanProperty synchInBackground = new SimpleBooleanProperty(true);

	private final LongProperty synchInterval = new SimpleLongProperty(60L);

	public BooleanProperty checkOnShutDownProperty() {
		return checkOnShutDown;
	}

	public long getSynchInterval() {
		return synchInterval.get();
	}

	public boolean isCheckOnShutDown() {
		return checkOnShutDown.get();
	}

	public boolean isSynchInBackground() {
		return synchInBackground.get();
	}

	public void setCheckOnShutDown(boolean checkOnShutDown) {
		this.checkOnShutDown.set(checkOnShutDown);
	}

	public void setSynchInBackground(boolean synchInBackground) {
		this.synchInBackground.set(synchInBackground);
	}

	public void setSynchInterval(long synchInterval) {
		this.synchInterval.set(synchInterval);
	}

	public BooleanProperty synchInBackgroundProperty() {
		return synchInBackground;
	}

	public LongProperty synchIntervalProperty() {
		return synchInterval;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SynchronizerPref [getSynchInterval()=");
		builder.append(getSynchInterval());
		builder.append(", isCheckOnShutDown()=");
		builder.append(isCheckOnShutDown());
		builder.append(", isSynchInBackground()=");
		builder.append(isSynchInBackground());
		builder.append("]");
		return builder.toString();
	}

	/**
	 * New property objects are created, so bindings and listeners on this instance do not carry
	 * over to the copy.
	 */
	@Override
	public SynchronizerPref xclone() {
		SynchronizerPref p = new SynchronizerPref();
		p.setCheckOnShutDown(isCheckOnShutDown());
		p.setSynchInBackground(isSynchInBackground());
		p.setSynchInterval(getSynchInterval());
		return p;
	}

}
