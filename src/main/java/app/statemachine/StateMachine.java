/*
 * Runs a hierarchical state machine whose states form a tree of Transition nodes built through
 * Builder. start runs the configurator, freezes the tree, enters the activated state's chain from
 * the root down, then follows any pending target. processEvent offers an event to the current
 * state and then its ancestors, innermost first, until one returns true; handlers call
 * transitionTo, which only records a target. transitionToTarget then exits the states the two
 * chains do not share and enters the new ones, repeating until current equals target, and replays
 * queued events after each step.
 */
package app.statemachine;

import app.logging.Logger;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateMachine<T> {
  /**
   * Kotlin property references passed to the notNull delegates: index 0 is currentState and index
   * 1 is targetState.
   */
  static final KProperty<Object>[] propertyDelegates;
  /**
   * Copy of the Builder's map made by start; looking up a state that was never added throws
   * NoSuchElementException.
   */
  private Map<State<T>, Transition<T>> transitionTree;
  /**
   * notNull delegates: reading either state before Builder.activate sets it throws
   * IllegalStateException, so start needs at least one state activated.
   */
  private final ReadWriteProperty currentStateDelegate;
  private final ReadWriteProperty targetStateDelegate;
  /**
   * Nesting count of enter and processEvent calls in progress; transitionTo and transitionToTarget
   * require it above zero, and finally blocks restore it even when a callback throws.
   */
  private int depth;
  private final List<T> queue;
  private final String name;
  private final Logger logger;

  static {
    KProperty[] delegates = new KProperty[2];
    MutablePropertyReference1Impl currentStateProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateMachine.class), "currentState", "getCurrentState()Lcom/galrinor/game/statemachine/State;");
    Reflection.mutableProperty1(currentStateProperty);
    delegates[0] = currentStateProperty;
    MutablePropertyReference1Impl targetStateProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateMachine.class), "targetState", "getTargetState()Lcom/galrinor/game/statemachine/State;");
    Reflection.mutableProperty1(targetStateProperty);
    delegates[1] = targetStateProperty;
    propertyDelegates = delegates;
  }

  /**
   * Collects the state tree in insertion order before start; a parent must be added before its
   * children.
   */
  public final class Builder {
    private final Map<State<T>, Transition<T>> transitions = new LinkedHashMap<>();

    // applies the default arguments: parent = null, activate = false
    public static void addState$default(StateMachine.Builder builder, State state, State parent, boolean activate, int mask, Object marker) {
      // Bit 2 of mask selects the parent default and bit 4 the activate default, so mask 6 gives
      // addState(state, null, false).
      builder.addState(state, (mask & 2) != 0 ? null : parent, (mask & 4) != 0 ? false : activate);
    }

    public final void addState(State<T> state, State<T> parent, boolean activate) {
      Transition transition = null;
      if (parent != null) {
        transition = transitions.get(parent);
        if (transition == null) {
          throw new IllegalArgumentException("Parent " + parent + " must be added before adding a child");
        }
      }
      // A child stores its parent's node, so following parent links from any state reaches the
      // root.
      transitions.put(state, new Transition(state, transition));
      if (activate) {
        activate(state);
      }
    }

    public final Map<State<T>, Transition<T>> getTransitions() {
      return transitions;
    }

    /**
     * Setting current and target to the same state means start begins with no pending transition;
     * a later activate replaces an earlier one.
     */
    public final void activate(State<T> state) {
      updateCurrentState(StateMachine.this, state);
      updateTargetState(StateMachine.this, state);
    }
  }

  public StateMachine(String name, Logger logger) {
    this.name = name;
    this.logger = logger;
    Delegates delegates = Delegates.INSTANCE;
    currentStateDelegate = delegates.notNull();
    targetStateDelegate = delegates.notNull();
    queue = new ArrayList<>();
  }

  public static final int access$getDepth$p(StateMachine machine) {
    return machine.depth;
  }

  /**
   * These static accessors let the inner Builder set the state fields of its enclosing machine.
   */
  public static final void updateCurrentState(StateMachine machine, State state) {
    machine.setCurrentState(state);
  }

  public static final void access$setDepth$p(StateMachine machine, int depth) {
    machine.depth = depth;
  }

  public static final void updateTargetState(StateMachine machine, State state) {
    machine.setTargetState(state);
  }

  // the state followed by all of its parents, innermost first
  private final List<State<T>> ancestorsOf(State<T> state) {
    // Follows parent links from the state's node until null, then maps nodes to states; for A1
    // under A under Root this gives [A1, A, Root].
    return SequencesKt.toList(SequencesKt.map(SequencesKt.generateSequence(MapsKt.getValue(transitionTree, state), ParentMapper.INSTANCE), StateMapper.INSTANCE));
  }

  private final void enter(T event) {
    depth = (depth + 1);
    try {
      // Reversed so onEnter runs root first: [Root, A, A1].
      Iterable<State<T>> states = CollectionsKt.reversed(ancestorsOf(getCurrentState()));
      if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
        logger.log("[" + getName() + "] entering " + states, null);
      }
      for (State<T> state : states) {
        state.onEnter(event);
      }
      // Follows any transitionTo called inside an onEnter callback.
      transitionToTarget(event);
    } finally {
      depth = (depth - 1);
    }
  }

  private final State<T> getCurrentState() {
    return (State)currentStateDelegate.getValue(this, propertyDelegates[0]);
  }

  private final State<T> getTargetState() {
    return (State)targetStateDelegate.getValue(this, propertyDelegates[1]);
  }

  private final void transitionToTarget(T event) {
    boolean nested = depth > 0;
    if (!nested) {
      throw new IllegalStateException("Check failed.");
    }
    // Loops because an onEnter may call transitionTo again; it ends only when a pass leaves target
    // equal to current.
    while (!Intrinsics.areEqual(getCurrentState(), getTargetState())) {
      List<State<T>> statesFrom = ancestorsOf(getCurrentState());
      List<State<T>> statesTo = ancestorsOf(getTargetState());
      Set<State<T>> identical = CollectionsKt.intersect(statesFrom, statesTo);
      Iterable<State<T>> exiting = CollectionsKt.minus(statesFrom, identical);
      // Example: current A1 (under A under Root) and target B (under Root) give identical {Root},
      // exiting [A1, A] innermost first, and entering [B] outermost first.
      Iterable<State<T>> entering = CollectionsKt.reversed(CollectionsKt.minus(statesTo, identical));
      // Current is updated before the callbacks, so a transitionTo from an onEnter starts from the
      // new state and sets a fresh target for the next pass.
      setCurrentState(getTargetState());
      if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
        logger.log("[" + getName() + "] exiting " + exiting + ", entering " + entering, null);
      }
      for (State<T> state : exiting) {
        state.onExit(event);
      }
      for (State<T> state : entering) {
        state.onEnter(event);
      }
      flushQueue();
    }
  }

  private final void flushQueue() {
    // The queue is copied and then cleared, so processing a queued event starts with an empty
    // queue.
    Iterable<T> queuedEvents = CollectionsKt.toList(queue);
    queue.clear();
    for (T queuedEvent : queuedEvents) {
      processEvent(queuedEvent);
    }
  }

  private final void setCurrentState(State<T> state) {
    currentStateDelegate.setValue(this, propertyDelegates[0], state);
  }

  private final void setTargetState(State<T> state) {
    targetStateDelegate.setValue(this, propertyDelegates[1], state);
  }

  // applies the default argument: event = null
  public static void start$default(StateMachine machine, Object event, Function2 configurator, int mask, Object marker) {
    // Bit 1 of mask selects the null default for event.
    machine.start((mask & 1) != 0 ? null : event, configurator);
  }

  public final String getName() {
    return name;
  }

  public final void processEvent(T event) {
    depth = (depth + 1);
    try {
      List<State<T>> statesFrom = ancestorsOf(getCurrentState());
      if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
        logger.log("[" + getName() + "] " + event + " -> (" + CollectionsKt.joinToString(statesFrom, " > ", "", "", -1, "...", null) + ')', null);
      }
      State<T> handler = null;
      // Innermost state first; the first one to return true stops the search, so a child can take
      // over an event before its ancestors see it.
      for (State<T> state : statesFrom) {
        if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
          logger.log("[" + getName() + "] " + state + ".processEvent()", null);
        }
        if (state.processEvent(event)) {
          handler = state;
          break;
        }
      }
      // An event that no state in the chain accepts is an error rather than being dropped.
      if (handler == null) {
        throw new IllegalArgumentException("[" + getName() + "] was not able to handle " + event);
      }
      // Any target set by the handler takes effect here, after its processEvent has returned.
      transitionToTarget(event);
    } finally {
      depth = (depth - 1);
    }
  }

  /**
   * Must run before processEvent: it builds the tree through the configurator, which receives the
   * builder as both arguments, and passes event to each onEnter.
   */
  public final void start(T event, Function2<? super Builder, ? super Builder, Unit> configurator) {
    Builder builder = new Builder();
    configurator.invoke(builder, builder);
    // toMap takes a copy, so later changes to the Builder's map do not alter the running tree.
    transitionTree = MapsKt.toMap(builder.getTransitions());
    enter(event);
  }

  /**
   * Only records the target; the exit and entry callbacks run in transitionToTarget after the
   * current handler returns, and a second call before then replaces the first.
   */
  public final void transitionTo(State<T> state) {
    boolean nested = depth > 0;
    if (!nested) {
      throw new IllegalStateException("transitionTo can only be called within processEvent");
    }
    setTargetState(state);
    if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
      logger.log("[" + getName() + "] " + getCurrentState().getName() + " -> " + getTargetState().getName(), null);
    }
  }
}
