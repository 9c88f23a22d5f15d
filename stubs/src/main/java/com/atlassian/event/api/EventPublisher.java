// Stand-in for the host's API (Atlassian events): only the members this add-on calls.
package com.atlassian.event.api;

/**
 * Delivers published events to the {@link EventListener} methods of registered listeners.
 */
public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
