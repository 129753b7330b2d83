/*
 * Base for StateMachine states: processEvent returns true when it handles the event, and onEnter
 * and onExit receive the triggering event.
 */
package app.statemachine;

public abstract class State<T> {
  private final String name = getClass().getSimpleName();

  public String getName() {
    return name;
  }

  public abstract boolean processEvent(T event);

  public abstract void onEnter(T event);

  public abstract void onExit(T event);

  @Override
  public String toString() {
    return getName();
  }
}
