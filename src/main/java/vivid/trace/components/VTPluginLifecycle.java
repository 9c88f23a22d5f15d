/*
 * Hooks into the plugin lifecycle through AbstractPluginLifecycle, which is given the event
 * publisher, and is exported as a LifecycleAware service. Its start step asks
 * DirectionsCustomFieldManager to create and lock the directions custom field.
 */
package vivid.trace.components;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.trace.customfield.DirectionsCustomFieldManager;

@ExportAsService ({LifecycleAware.class})
@Named
public class VTPluginLifecycle extends AbstractPluginLifecycle {
    private final DirectionsCustomFieldManager directionsCustomFieldManager;

    @Inject
    public VTPluginLifecycle(final DirectionsCustomFieldManager directionsCustomFieldManager,
                             final @ComponentImport EventPublisher eventPublisher) {
        super(eventPublisher);
        // Fails at construction with a NullPointerException if the manager is missing, rather than
        // later when start runs.
        this.directionsCustomFieldManager = Objects.requireNonNull(directionsCustomFieldManager);
    }

    @Override
    protected void start() {
        directionsCustomFieldManager.idempotentCreateAndLockCustomField();
    }
}
