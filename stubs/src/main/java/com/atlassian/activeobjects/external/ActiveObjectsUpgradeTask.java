// Stand-in for the host's API (Active Objects): only the members this add-on calls.
package com.atlassian.activeobjects.external;

/**
 * An upgrade task of an {@code <ao>} module, run when its model version is newer than the stored one.
 */
public interface ActiveObjectsUpgradeTask {
    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects);
}
