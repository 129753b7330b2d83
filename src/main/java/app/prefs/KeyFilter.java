/*
 * Predicate that passes only keys equal to the one given at construction, using null-safe
 * equality.
 */
package app.prefs;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

final class KeyFilter implements Predicate<String> {
  private final String key;

  KeyFilter(String key) {
    this.key = key;
  }

  @Override
  public final boolean test(String it) {
    return Intrinsics.areEqual(it, key);
  }
}
