// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config.managedconfiguration;

/**
 * Builds a changed copy of a {@link ManagedConfigurationItem}.
 */
public class ManagedConfigurationItemBuilder {
    private final String itemId;
    private boolean managed;
    private ConfigurationItemAccessLevel configurationItemAccessLevel;
    private String descriptionI18nKey;

    private ManagedConfigurationItemBuilder(ManagedConfigurationItem item) {
        this.itemId = item.getItemId();
        this.managed = item.isManaged();
        this.configurationItemAccessLevel = item.getConfigurationItemAccessLevel();
        this.descriptionI18nKey = item.getDescriptionI18nKey();
    }

    public static ManagedConfigurationItemBuilder builder(ManagedConfigurationItem item) {
        return new ManagedConfigurationItemBuilder(item);
    }

    public ManagedConfigurationItemBuilder setManaged(boolean managed) {
        this.managed = managed;
        return this;
    }

    public ManagedConfigurationItemBuilder setConfigurationItemAccessLevel(ConfigurationItemAccessLevel level) {
        this.configurationItemAccessLevel = level;
        return this;
    }

    public ManagedConfigurationItemBuilder setDescriptionI18nKey(String descriptionI18nKey) {
        this.descriptionI18nKey = descriptionI18nKey;
        return this;
    }

    public ManagedConfigurationItem build() {
        return new ManagedConfigurationItem(itemId, managed, configurationItemAccessLevel, descriptionI18nKey);
    }
}
