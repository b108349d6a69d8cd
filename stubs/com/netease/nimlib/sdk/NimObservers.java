/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in internal: the observers of one event, told on the calling thread. */
public class NimObservers<T> {
    private static final List<NimObservers<?>> ALL = new ArrayList<>();
    private final List<Observer<T>> observers = new ArrayList<>();

    public NimObservers() {
        ALL.add(this);
    }

    /** Forgets every observer of every event (a new app start). */
    public static void clearAll() {
        for (NimObservers<?> o : ALL) {
            o.observers.clear();
        }
    }

    public void register(Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register && observer != null) {
            observers.add(observer);
        }
    }

    public void fire(T event) {
        for (Observer<T> o : new ArrayList<>(observers)) {
            o.onEvent(event);
        }
    }
}
