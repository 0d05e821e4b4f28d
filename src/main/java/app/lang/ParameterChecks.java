package app.lang;

public abstract class ParameterChecks {

    /**
     * Throws a NullPointerException naming the value when it is null.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }
}
