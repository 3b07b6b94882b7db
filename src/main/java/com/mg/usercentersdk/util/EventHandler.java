package com.mg.usercentersdk.util;

import java.util.ArrayList;

/**
 * An event: execute calls each listener added to it, in the order they were added.
 */
public class EventHandler<T> {

    public interface IListener<T> {
        void onEvent(Object sender, T arg);
    }

    private final ArrayList<IListener<T>> listeners = new ArrayList<IListener<T>>();

    public void add(IListener<T> listener) {
        listeners.add(listener);
    }

    public void execute(Object sender, T arg) {
        for (IListener<T> listener : new ArrayList<IListener<T>>(listeners))
            listener.onEvent(sender, arg);
    }
}
