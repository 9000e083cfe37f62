/*
 * Keeps the update settings: an observable auto-update switch, a retry delay, two optional skip
 * markers and the address used for update checks. Only the switch is a JavaFX property; the other
 * settings are plain fields. xclone copies every field into a new instance that has its own
 * property.
 */
package de.velvelor.preference.entity;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class UpdatePref extends AbstractPref {

	private final BooleanProperty autoUpdateProperty = new SimpleBooleanProperty(true);

	/**
	 * 1000 * 60 * 30 is computed in int arithmetic as 1,800,000 and then widened to long, which is
	 * thirty minutes if the value is read as milliseconds. Larger constants written this way could
	 * overflow int before the widening.
	 */
	private long autoUpdateRetrySleep = 1000 * 60 * 30;
	/**
	 * Both skip fields start as null, which means no skip is set, so readers must handle null.
	 */
	private Integer skipMajorUpdate;
	private String skipUpdate;
	private String updateUrl = "http://www.app-updates.example/app";

	public BooleanProperty autoUpdateProperty() {
		return autoUpdateProperty;
	}

	public long getAutoUpdateRetrySleep() {
		return autoUpdateRetrySleep;
	}

	public Integer getSkipMajorUpdate() {
		return skipMajorUpdate;
	}

	public String getSkipUpdate() {
		return skipUpdate;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public boolean isAutoUpdate() {
		// getValue returns a Boolean, which is unboxed here.
		return autoUpdateProperty.getValue();
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdateProperty.setValue(autoUpdate);
	}

	public void setAutoUpdateRetrySleep(long autoUpdateRetrySleep) {
		this.autoUpdateRetrySleep = autoUpdateRetrySleep;
	}

	public void setSkipMajorUpdate(Integer skipMajorUpdate) {
		this.skipMajorUpdate = skipMajorUpdate;
	}

	public void setSkipUpdate(String skipUpdate) {
		this.skipUpdate = skipUpdate;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UpdatePref [getAutoUpdateRetrySleep()=");
		builder.append(getAutoUpdateRetrySleep());
		builder.append(", getSkipMajorUpdate()=");
		builder.append(getSkipMajorUpdate());
		builder.append(", getSkipUpdate()=");
		builder.append(getSkipUpdate());
		builder.append(", getUpdateUrl()=");
		builder.append(getUpdateUrl());
		builder.append(", isAutoUpdate()=");
		builder.append(isAutoUpdate());
		builder.append("]");
		return builder.toString();
	}

	@Override
	public AbstractPref xclone() {
		UpdatePref p = new UpdatePref();
		// Writes the clone's private property directly, which Java allows because both objects are
		// of the same class. The clone keeps its own property object and copies only the value.
		p.autoUpdateProperty.setValue(autoUpdateProperty.getValue());
		p.setAutoUpdateRetrySleep(autoUpdateRetrySleep);
		p.setUpdateUrl(updateUrl);
		p.setSkipUpdate(skipUpdate);
		p.setSkipMajorUpdate(skipMajorUpdate);
		return p;
	}
}
