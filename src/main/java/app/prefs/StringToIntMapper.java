/*
 * Parses each emitted string as a decimal int; non-numeric text throws NumberFormatException,
 * which ends the stream with an error.
 */
package app.prefs;

import io.reactivex.functions.Function;

final class StringToIntMapper implements Function<String, Integer> {
  public static final StringToIntMapper INSTANCE = new StringToIntMapper();

  @Override
  public final Integer apply(String it) {
    return Integer.parseInt(it);
  }
}
