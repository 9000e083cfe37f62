package de.velvelor.application;

import java.util.Arrays;

/**
 * Version of the application, a dotted list of numbers (e.g. "2.1.3"),
 * compared number by number; missing numbers count as 0.
 */
public class AppVersion implements Comparable<AppVersion> {

	private final String versionString;

	private final int[] numbers;

	public AppVersion(final String versionString) {
		assert versionString != null;
		this.versionString = versionString;
		final String[] parts = versionString.trim().split("\\.");
		numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i].trim());
		}
	}

	@Override
	public int compareTo(final AppVersion other) {
		final int length = Math.max(numbers.length, other.numbers.length);
		for (int i = 0; i < length; i++) {
			final int result = Integer.compare(number(i), other.number(i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof AppVersion) && (compareTo((AppVersion) obj) == 0);
	}

	public int getMajor() {
		return numbers[0];
	}

	/**
	 * @return the text this version was created from
	 */
	public String getVersionString() {
		return versionString;
	}

	@Override
	public int hashCode() {
		// trailing zeros are ignored, as in compareTo
		int length = numbers.length;
		while (length > 1 && numbers[length - 1] == 0) {
			length--;
		}
		return Arrays.hashCode(Arrays.copyOf(numbers, length));
	}

	@Override
	public String toString() {
		return versionString;
	}

	private int number(final int i) {
		return i < numbers.length ? numbers[i] : 0;
	}
}
