/*
 * Argument check in Kotlin companion form: the static checkArgument forwards to Companion, which
 * formats the template only when expression is false and throws IllegalArgumentException. For
 * example, checkArgument(n > 0, "n=%d", -1) throws with message "n=-1".
 */
package app.util;

public final class Preconditions {
    public static final class Companion {
        private Companion() {
        }

        public final void checkArgument(boolean expression, String template, Object... args) {
            if (!expression) {
                String message = String.format(template, args);

                throw new IllegalArgumentException(message);
            }
        }
    }

    public static final Preconditions.Companion Companion = new Preconditions.Companion();

    public static final void checkArgument(boolean expression, String template, Object... args) {
        Companion.checkArgument(expression, template, args);
    }
}
