/* Stand-in for Confluence's API: calls each registered @EventListener method whose parameter takes the event. */
package com.atlassian.event.api;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventPublisher {
    private final Set<Object> listeners = new CopyOnWriteArraySet<>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Listener exceptions reach the caller here, wrapped in InvocationTargetException; Atlassian's
     * publisher declares no checked exception and logs listener failures instead.
     */
    public void publish(Object event) throws Exception {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }
}
