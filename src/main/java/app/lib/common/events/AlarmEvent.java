/*
 * Carries alarm events on one static RxJava subject: post pushes an event in and events hands the
 * same subject out as an Observable. Subscribers tell the three kinds apart by subclass and read
 * the alarm id from getId.
 */
package app.lib.common.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * What happened to an alarm, posted by the alarm code on one app-wide stream: the alarm with this
 * id was dismissed, stopped or cancelled. Subscribers see only the events posted after they
 * subscribe.
 */
public abstract class AlarmEvent {
    /**
     * toSerialized lets post be called from any thread, while subscribers still receive onNext
     * calls one at a time.
     */
    private static final Subject<AlarmEvent> EVENTS = PublishSubject.<AlarmEvent>create().toSerialized();

    public static Observable<AlarmEvent> events() {
        return EVENTS;
    }

    public static void post(AlarmEvent event) {
        EVENTS.onNext(event);
    }

    private final int id;

    /**
     * The constructor is private, so only the nested subclasses can extend AlarmEvent.
     */
    private AlarmEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static final class Dismissed extends AlarmEvent {
        public Dismissed(int id) {
            super(id);
        }
    }

    public static final class Stopped extends AlarmEvent {
        public Stopped(int id) {
            super(id);
        }
    }

    public static final class Cancelled extends AlarmEvent {
        public Cancelled(int id) {
            super(id);
        }
    }
}
