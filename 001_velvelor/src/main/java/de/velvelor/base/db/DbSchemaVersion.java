package de.velvelor.base.db;

/**
 * Version of the data base schema in the form "major.minor". Schemas with the
 * same major version are compatible.
 */
public class DbSchemaVersion {

	private final String version;

	private final int major;

	public DbSchemaVersion(final String version) {
		assert version != null;
		this.version = version.trim();
		final int dot = this.version.indexOf('.');
		this.major = Integer.parseInt(dot < 0 ? this.version : this.version.substring(0, dot));
	}

	/**
	 * @param found the version of an existing data base
	 * @return {@code true} if a data base of the found version can be used with
	 *         this version
	 */
	public boolean isCompatible(final DbSchemaVersion found) {
		return (found != null) && (found.major == major);
	}

	@Override
	public String toString() {
		return version;
	}
}
