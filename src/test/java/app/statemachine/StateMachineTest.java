/*
 * Tests a hierarchical event machine with a small tree of logging states: A is the root, B and D
 * sit under A, C sits under B and is the state the machine starts in. Every call to enter, exit or
 * handle an event is appended to the shared log, so each test compares the exact order of calls.
 * The moves maps are read only while an event is handled, so a test fills them in and then calls
 * start. The tests cover entry and exit order, events passing outward from the inner state, misuse
 * exceptions, and action states that move on as soon as they are entered.
 */
package app.statemachine;

import static org.junit.Assert.*;

import app.logging.Logger;
import java.util.*;
import kotlin.Unit;
import org.junit.*;

public class StateMachineTest {
    final List<String> log = new ArrayList<>();
    final StateMachine<String> sm = new StateMachine<>("sm", new Logger("sm", Logger.LogLevel.ERR));

    /** Logs its calls; handles the events in moves, going to the mapped state (null: stays). */
    class S extends State<String> {
        final String id;
        final Map<String, State<String>> moves = new HashMap<>();
        S(String id) { this.id = id; }
        /**
         * An event with a non-null target starts a transition. An event mapped to null still
         * returns true, so it counts as handled and the state stays put. An absent key returns
         * false, which lets the machine offer the event to the next outer state.
         */
        @Override public boolean processEvent(String e) {
            log.add(id + "?" + e);
            if (moves.get(e) != null) sm.transitionTo(moves.get(e));
            return moves.containsKey(e);
        }
        @Override public void onEnter(String e) { log.add("+" + id); }
        @Override public void onExit(String e) { log.add("-" + id); }
    }

    // A > B > C and A > D (and the extras under A), C active
    final S a = new S("A"), b = new S("B"), c = new S("C"), d = new S("D");

    @SafeVarargs
    final void start(State<String>... extras) {
        // Only C is added with true as the third argument. The first test's log shows it as the
        // state that becomes active once A and B are entered.
        sm.start(null, (builder, same) -> {
            builder.addState(a, null, false);
            builder.addState(b, a, false);
            builder.addState(c, b, true);
            builder.addState(d, a, false);
            for (State<String> extra : extras) builder.addState(extra, a, false);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void startEntersRootFirstAndTransitionsTouchOnlyTheUnsharedStates() {
        c.moves.put("go", d);
        start();
        // C moves to D. Their common ancestor A is neither exited nor entered again, so only C and
        // B are left and only D is entered.
        sm.processEvent("go");
        assertEquals(Arrays.asList("+A", "+B", "+C", "C?go", "-C", "-B", "+D"), log);
    }

    @Test
    public void eventsGoInnermostFirstAndMisuseThrows() {
        // A fresh Builder, used outside start, rejects adding b under a with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> sm.new Builder().addState(b, a, false));
        // A null target makes A handle "x" without moving, so the event ends at A after C and B
        // decline it.
        a.moves.put("x", null);
        start();
        log.clear();
        sm.processEvent("x");
        assertEquals(Arrays.asList("C?x", "B?x", "A?x"), log);
        // A call to transitionTo made from the test itself, rather than from a state handling an
        // event, throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> sm.transitionTo(d));
        // When no state handles the event, not even the root, processEvent throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> sm.processEvent("unknown"));
    }

    @Test
    public void actionStateTransitsAtOnceAndRejectsEvents() {
        ActionState<String> passing = new ActionState<String>() {
            // Entering passing transitions straight on to D within the same "go" event.
            @Override public void performEnter() { log.add("+pass"); sm.transitionTo(d); }
        };
        ActionState<String> stuck = new ActionState<String>() {
            @Override public void performEnter() {}
        };
        c.moves.put("go", passing);
        d.moves.put("stop", stuck);
        start(passing, stuck);
        log.clear();
        sm.processEvent("go");
        // Only "+pass" and "+D" follow the exits, because passing is not an S and its exit is not
        // logged. A is never left.
        assertEquals(Arrays.asList("C?go", "-C", "-B", "+pass", "+D"), log);
        // stuck is entered and stays active, so the next event reaches it first.
        sm.processEvent("stop");
        // its own exception, not the machine's "not able to handle" IllegalArgumentException
        assertEquals(RuntimeException.class, assertThrows(RuntimeException.class, () -> sm.processEvent("e")).getClass());
    }
}
