/*
 * Kotlin function mapping a Transition node to its parent; generateSequence stops at the root,
 * whose parent is null.
 */
package app.statemachine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ParentMapper extends Lambda implements Function1 {
  public static final ParentMapper INSTANCE = new ParentMapper();

  ParentMapper() {
    super(1);
  }

  public final Transition parentOf(Transition it) {
    return it.getParent();
  }

  @Override
  public Object invoke(Object o) {
    return parentOf((Transition) o);
  }
}
