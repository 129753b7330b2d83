/*
 * Kotlin function that maps a Transition node to the State it wraps, turning an ancestor chain
 * into states.
 */
package app.statemachine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StateMapper extends Lambda implements Function1 {
  public static final StateMapper INSTANCE = new StateMapper();

  StateMapper() {
    super(1);
  }

  public final State stateOf(Transition it) {
    return it.getState();
  }

  @Override
  public Object invoke(Object o) {
    return stateOf((Transition) o);
  }
}
