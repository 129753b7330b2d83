/*
 * State whose work runs in performEnter on entry; it must transition away at once, so any event
 * that reaches it throws.
 */
package app.statemachine;

public abstract class ActionState<T> extends State<T> {
  public abstract void performEnter();

  @Override
  public void onEnter(T event) {
    performEnter();
  }

  @Override
  public void onExit(T event) {}

  @Override
  public boolean processEvent(T event) {
    throw new RuntimeException("performComplexTransition() must transit immediately");
  }
}
