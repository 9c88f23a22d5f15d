// Stand-in for the host's API (Crowd): only the members this add-on calls.
package com.atlassian.crowd.event.user;

/**
 * Published after a user has been deleted.
 */
public class UserDeletedEvent {
    private final String username;

    public UserDeletedEvent(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
