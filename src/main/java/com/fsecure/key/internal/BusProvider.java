/*
 * Keeps one process-wide list of subscriber objects and calls their handler methods by reflection
 * when an event is posted. register and unregister change the list under the instance lock. post
 * moves delivery to the main thread, and dispatch copies the list first, so a handler can register
 * or unregister during delivery. Handlers are looked up on every dispatch by walking the target's
 * class and its superclasses, with no cache.
 */
package com.fsecure.key.internal;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's event bus. A registered object receives, on the main thread, every posted event whose
 * type matches the one parameter of its methods marked Subscribe.
 */
public final class BusProvider {
    private static final BusProvider INSTANCE = new BusProvider();
    private final List<Object> subscribers = new ArrayList<>();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        // Duplicates are judged by identity, not equals. Registering the same object twice keeps
        // one slot, while two equal but distinct objects both receive events.
        for (Object o : subscribers) {
            if (o == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
                return;
            }
        }
    }

    /**
     * Delivers event to every matching handler. Posts made off the main thread are delivered on it.
     */
    public void post(final Object event) {
        // Off the main thread, the event is queued and post returns before any handler runs. On
        // the main thread, every handler has run by the time post returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
            return;
        }
        dispatch(event);
    }

    private void dispatch(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            Set<String> called = new HashSet<>();
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getParameterTypes().length != 1 || !isHandler(m)
                            || !m.getParameterTypes()[0].isInstance(event)
                            || !called.add(m.getName() + m.getParameterTypes()[0].getName())) {
                        continue;
                    }
                    try {
                        // This lets private handler methods be called too.
                        m.setAccessible(true);
                        m.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A handler's RuntimeException is rethrown unwrapped, and any other
                        // throwable is wrapped. Either way this dispatch stops, and later methods
                        // and targets do not get the event.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }

    private static boolean isHandler(Method m) {
        if (m.isBridge() || m.isSynthetic()) {
            return false;
        }
        for (Annotation a : m.getAnnotations()) {
            String name = a.annotationType().getSimpleName();
            // Only the annotation's simple name is matched, so an annotation called Subscribe from
            // any package marks a handler.
            if (name.equals("Subscribe")) {
                return true;
            }
        }
        return false;
    }
}
