/*
 * Converts enum constants to and from text of the form fully qualified class name, colon, constant
 * name, so an enum value can be stored as a string and restored by reflection.
 */
package de.velvelor.base.enums;

public final class EnumUtils {

    // -----------------------------------------------
    public static <T extends Enum<T>> T enumFromString(String string) {

        var split = string.split(":");

        Class<T> enumClass = null;
        try {
            enumClass = (Class<T>) Class.forName(split[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Unable to find enum class '" + split[0]);
        }

        // The constant part is trimmed and upper-cased, so "a.b.Color: red" resolves to RED; text
        // without a colon throws ArrayIndexOutOfBoundsException.
        return Enum.valueOf(enumClass, split[1].trim().toUpperCase());
    }

    // -----------------------------------------------
    public static <T extends Enum<T>> String enumToString(T value) {
        return value.getDeclaringClass().getName() + ":" + value.name();
    }

    // -----------------------------------------------
    private EnumUtils() {
        // nix
    }
}
