// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api.lifecycle;

/**
 * A component told when the host application has started and when it stops.
 */
public interface LifecycleAware {
    void onStart();

    void onStop();
}
