/*
 * Keeps the VTDirections custom field present and correctly set up in Jira.
 * idempotentCreateAndLockCustomField refreshes the field manager and runs
 * isCustomFieldConfigurationValid. When that check fails, it creates the field, or, if one exists
 * with the wrong setup, unlocks, removes and recreates it. Creation sets the field's managed
 * access level to LOCKED and queues a re-index message. The access-level helper writes only when
 * the level differs, so repeated calls change nothing once the field is right.
 */
package vivid.trace.customfield;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemBuilder;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.Collections;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.polypara.annotation.Constant;

@Named
public class DirectionsCustomFieldManager
{
    private final static Logger log = LoggerFactory.getLogger(DirectionsCustomFieldManager.class);

    @Constant
    private static final String CUSTOM_FIELD_TYPE_KEY = "vivid.trace:VTDirections-custom-field-type";

    /**
     * Compared with the searcher descriptor's getKey, which is the module key without the
     * "vivid.trace:" prefix that createCustomField uses for its lookup.
     */
    @Constant
    private static final String CUSTOM_FIELD_SEARCHER_KEY = "VTDirections-custom-field-searcher";

    private final CustomFieldManager customFieldManager;
    private final I18nResolver i18nResolver;
    private final ManagedConfigurationItemService managedConfigurationItemService;
    private final ReindexMessageManager reindexMessageManager;

    @Inject
    public DirectionsCustomFieldManager
        (@ComponentImport CustomFieldManager customFieldManager
            ,@ComponentImport I18nResolver i18nResolver
            ,@ComponentImport ManagedConfigurationItemService managedConfigurationItemService
            ,@ComponentImport ReindexMessageManager reindexMessageManager
        )
    {
        this.customFieldManager = Objects.requireNonNull(customFieldManager);
        this.i18nResolver = i18nResolver;
        this.managedConfigurationItemService = managedConfigurationItemService;
        this.reindexMessageManager = Objects.requireNonNull(reindexMessageManager);
    }

    /**
     * Returns null when the field or its type is missing, so a caller's equals against the
     * expected key is simply false instead of throwing.
     */
    private String getCustomFieldTypeKey(CustomField field)
    {
        if(field == null)
            return null;
        CustomFieldType customFieldType = field.getCustomFieldType();
        if(customFieldType==null)
            return null;
        return customFieldType.getKey();
    }

    /**
     * Walks field, searcher and descriptor, returning null at the first missing link; a null
     * result makes the searcher check in isCustomFieldConfigurationValid fail.
     */
    private String getCustomFieldSearcherKey(CustomField field)
    {
        if(field == null)
            return null;
        CustomFieldSearcher customFieldSearcher = field.getCustomFieldSearcher();
        if(customFieldSearcher == null)
            return null;
        CustomFieldSearcherModuleDescriptor descriptor =
            customFieldSearcher.getDescriptor();
        if(descriptor == null)
            return null;
        return descriptor.getKey();
    }

    /**
     * Verify that the custom field is globally available, enabled,
     * and configured for our desired custom field type and its custom field searcher type.
     * Output a log message at the error level describing invalidities.
     */
    public boolean isCustomFieldConfigurationValid()
    {
        log.debug("Verifying custom field '{}'", "VTDirections");
        // The checks form an else-if chain, so only the first failing condition is logged; e.g. a
        // field with the wrong type that is also disabled logs just the type error.
        boolean valid=true;
        CustomField customField = DirectionsCFType.getCustomField(customFieldManager);
        if(customField==null)
        {
            // A missing field gives false with no error log; idempotentCreateAndLockCustomField
            // handles this case by creating the field.
            valid=false;
        }
        else if(!(CUSTOM_FIELD_TYPE_KEY.equals(getCustomFieldTypeKey(customField))))
        {
            // The actual type key is read again only for the message, falling back to "(UNKNOWN)"
            // when the field has no type.
            String key="(UNKNOWN)";
            CustomFieldType cft = customField.getCustomFieldType();
            if(cft!=null)
                key=cft.getKey();
            log.error("Custom field {}'s type must be '{}' but is actually '{}'",
                "VTDirections",
                CUSTOM_FIELD_TYPE_KEY,
                key);
            valid=false;
        }
        else if(!(CUSTOM_FIELD_SEARCHER_KEY.equals(getCustomFieldSearcherKey(customField))))
        {
            // Same fallback as above, but walking searcher then descriptor, either of which may be
            // absent.
            String key="(UNKNOWN)";
            CustomFieldSearcher cfs = customField.getCustomFieldSearcher();
            if(cfs!=null)
            {
                CustomFieldSearcherModuleDescriptor d =
                    cfs.getDescriptor();
                if(d!=null)
                    key=d.getKey();
            }
            log.error("Custom field {}'s field searcher must be '{}' but is actually '{}'",
                "VTDirections",
                "VTDirections-custom-field-searcher",
                key);
            valid=false;
        }
        else if(!customField.isAllIssueTypes())
        {
            log.error("Custom field {} must be available to all issue types but is not",
                "VTDirections");
            valid=false;
        }
        else if(!customField.isGlobal())
        {
            log.error("Custom field {} must be global but is not",
                "VTDirections");
            valid=false;
        }
        else if(!customField.isEnabled())
        {
            log.error("Custom field {} must be enabled but is not",
                "VTDirections");
            valid=false;
        }
        return valid;
    }

    private void createCustomField(String createVerb)
    {
        try
        {
            // The global issue context matches the isGlobal check that
            // isCustomFieldConfigurationValid later makes.
            CustomField customField = customFieldManager.createCustomField
                ("VTDirections"
                    , i18nResolver.getText("vivid.trace.custom-field.description")
                    , customFieldManager.getCustomFieldType(CUSTOM_FIELD_TYPE_KEY)
                    , customFieldManager.getCustomFieldSearcher("vivid.trace:VTDirections-custom-field-searcher")
                    , Collections.singletonList(GlobalIssueContext.getInstance())
                    , Collections.singletonList(null) // All issue types
                );
            // Locking restricts administrator edits through managed configuration; an update
            // failure is only logged by the helper, not thrown.
            idempotentSetCustomFieldAccessLevel(customField, ConfigurationItemAccessLevel.LOCKED);

            // A null user is passed to pushMessage, and the warning states that a re-index is
            // needed before the field works.
            reindexMessageManager.pushMessage
                (null,
                    i18nResolver.getText("vivid.trace.custom-field.reindex-message"));
            log.warn("{} custom field {}; A re-index must be performed before " +
                    "Vivid Trace will operate properly.",
                createVerb,
                "VTDirections");
        }
        catch (Exception e)
        {
            // Any exception lands here, including one from locking or queuing the message after
            // the field was created. If a field now exists, it is set to SYS_ADMIN rather than
            // left locked.
            log.warn("Encountered exception while attempting to create custom field '{}'",
                "VTDirections",
                e);
            CustomField existingCustomField =
                DirectionsCFType.getCustomField(customFieldManager);
            if(existingCustomField!=null)
            {
                // The custom field exists; make it editable by system administrators
                idempotentSetCustomFieldAccessLevel(existingCustomField,
                    ConfigurationItemAccessLevel.SYS_ADMIN);
            }
        }
    }

    /**
     * Ensure that the custom field exists and is configured appropriately.
     */
    public void idempotentCreateAndLockCustomField()
    {
        // Refreshing first lets the validity check see fields that changed since the manager last
        // cached them.
        customFieldManager.refresh();
        if(isCustomFieldConfigurationValid())
        {
            // Custom field is okay, no need to create
            return;
        }
        CustomField customField = DirectionsCFType.getCustomField(customFieldManager);
        if(customField==null)
        {
            createCustomField("Created");
        }
        else
        {
            // Custom field needs to be recreated
            try
            {
                // The existing field is moved to SYS_ADMIN access before removal, undoing any
                // LOCKED level set by an earlier createCustomField.
                idempotentSetCustomFieldAccessLevel(customField,
                    ConfigurationItemAccessLevel.SYS_ADMIN);
                customFieldManager.removeCustomField(customField);
                createCustomField("Recreated");
            }
            catch (RemoveException e)
            {
                // If removal fails, the old misconfigured field stays in place and nothing is
                // created; the next call finds it invalid again and retries.
                log.error("Could not remove custom field {} while trying to recreate it",
                    "VTDirections");
            }
        }
    }

    /**
     * Set the managed configuration access level of the custom field,
     * if it differs from the desired access level.
     */
    private void idempotentSetCustomFieldAccessLevel
        (CustomField customField,
         ConfigurationItemAccessLevel desiredAccessLevel
        )
    {
        ManagedConfigurationItem config =
            managedConfigurationItemService.getManagedCustomField(customField);
        // Writing only when the level differs keeps repeated calls from issuing updates; the new
        // item is built from the current one with managed set to true.
        if(config.getConfigurationItemAccessLevel()!=desiredAccessLevel)
        {
            ManagedConfigurationItem updatedConfig =
                ManagedConfigurationItemBuilder.builder(config)
                    .setManaged(true)
                    .setConfigurationItemAccessLevel(desiredAccessLevel)
                    .setDescriptionI18nKey(
                        i18nResolver.getText("vivid.trace.custom-field.managed-description"))
                    .build();
            ServiceOutcome<ManagedConfigurationItem> o =
                managedConfigurationItemService.updateManagedConfigurationItem(updatedConfig);
            // Errors from the service are logged at warn level and not raised, so callers carry on
            // whether or not the level changed.
            if(o.getErrorCollection().hasAnyErrors())
            {
                log.warn("Could not set access level for custom field '{}' to {} using " +
                        "ManagedConfigurationItemService: {}"
                    ,"VTDirections"
                    ,desiredAccessLevel.toString()
                    ,o.getErrorCollection().toString()
                );
            }
        }
    }
}
