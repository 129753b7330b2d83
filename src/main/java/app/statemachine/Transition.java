/*
 * Tree node pairing a State with its parent node; the root's parent is null.
 */
package app.statemachine;

public final class Transition<T> {
  private State<T> state;
  private Transition<T> parent;

  public final Transition<T> getParent() {
    return parent;
  }

  public final State<T> getState() {
    return state;
  }

  public Transition(State<T> state, Transition<T> parent) {
    this.state = state;
    this.parent = parent;
  }
}
