/*
 * Immutable nullable holder shaped like a Kotlin class with a companion object: every factory just
 * wraps the given value, and callers test it with isPresent or read it with getValue or getOrNull.
 */
package app.util;

import java.util.Objects;

/**
 * Holder for a value that may be null.
 */
public final class Optional<T> {
    public static final Optional.Companion Companion = new Optional.Companion();
    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    // Static forms of the Companion factories: Kotlin reads Optional.Companion as the nested class,
    // not as the field, so it can only reach these.
    public static <T> Optional<T> empty() {
        return Companion.empty();
    }

    public static <T> Optional<T> ofNullable(T value) {
        return Companion.ofNullable(value);
    }

    /**
     * Throws NullPointerException for an empty holder, so callers check isPresent first or use
     * getOrNull.
     */
    public final T getValue() {
        T result = this.value;
        if (result == null) {
            throw new NullPointerException();
        }

        return result;
    }

    public final T getOrNull() {
        return this.value;
    }

    public final boolean isPresent() {
        return this.value != null;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Optional) {
                Optional that = (Optional) other;
                // Two empty holders are equal because Objects.equals(null, null) is true.
                if (Objects.equals(this.value, that.value)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Empty holders hash to 0, which keeps hashCode consistent with equals treating them as
        // equal.
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // An empty holder prints as "Optional(of=null)".
        return "Optional(of=" + this.value + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final <T> Optional<T> empty() {
            return new Optional<>(null);
        }

        /**
         * of does not reject null; of(null) gives an empty holder equal to empty().
         */
        public final <T> Optional<T> of(T value) {
            return new Optional<>(value);
        }

        public final <T> Optional<T> ofNullable(T value) {
            return new Optional<>(value);
        }
    }
}
