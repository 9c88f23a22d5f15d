// Stand-in for the host's API (Crowd): only the members this add-on calls.
package com.atlassian.crowd.event.group;

/**
 * Published after a group has been deleted.
 */
public class GroupDeletedEvent {
    private final String groupName;

    public GroupDeletedEvent(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
