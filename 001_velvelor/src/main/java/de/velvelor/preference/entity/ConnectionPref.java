/*
 * Holds the connection settings: a mode (AUTO, DIRECT or MANUAL) plus a proxy host and port, each
 * kept in a JavaFX property so views can bind to it or listen to it. The getters and setters read
 * and write the property values, and xclone copies those values into a fresh instance.
 */
package de.velvelor.preference.entity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ConnectionPref extends AbstractPref {

	/**
	 * Defaults to AUTO, while host and port start as null.
	 */
	private final ObjectProperty<ConnectionMode> connectionMode = new SimpleObjectProperty<>(ConnectionMode.AUTO);

	private final StringProperty proxyHost = new SimpleStringProperty();

	/**
	 * Kept as text, so no numeric range is checked here.
	 */
	private final StringProperty proxyPort = new SimpleStringProperty();

	public ObjectProperty<ConnectionMode> connectionModeProperty() {
		return connectionMode;
	}

	public ConnectionMode getConnectionMode() {
		return connectionMode.get();
	}

	public String getProxyHost() {
		return proxyHost.get();
	}

	public String getProxyPort() {
		return proxyPort.get();
	}

	public StringProperty proxyHostProperty() {
		return proxyHost;
	}

	public StringProperty proxyPortProperty() {
		return proxyPort;
	}

	public void setConnectionMode(ConnectionMode connectionMode) {
		this.connectionMode.set(connectionMode);
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost.set(proxyHost);
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort.set(proxyPort);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConnectionPref [getConnectionMode()=");
		builder.append(getConnectionMode());
		builder.append(", getProxyHost()=");
		builder.append(getProxyHost());
		builder.append(", getProxyPort()=");
		builder.append(getProxyPort());
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The copy gets new property objects, so listeners or bindings on this instance do not follow
	 * it; only the current values carry over.
	 */
	@Override
	public ConnectionPref xclone() {
		ConnectionPref p = new ConnectionPref();
		p.setConnectionMode(getConnectionMode());
		p.setProxyHost(getProxyHost());
		p.setProxyPort(getProxyPort());
		return p;
	}

	public enum ConnectionMode {
		AUTO, DIRECT, MANUAL;
	}

}
