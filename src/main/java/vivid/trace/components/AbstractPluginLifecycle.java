/*
 * Gates the subclass hooks start() and stop() on three separate signals: Spring bean creation and
 * destruction, plugin enable and disable events whose plugin key is exactly "vivid.trace", and SAL
 * onStart/onStop. Each signal adds or removes one stage in a shared set. The lock on this object
 * serialises every change, and start() or stop() runs inside that lock. Event listening begins
 * only in the @PostConstruct method, so plugin events arrive only after Spring has built the bean.
 */
package vivid.trace.components;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginDisabledEvent;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * Calls start() once the Spring context, the plugin and the SAL lifecycle have all started,
 * and stop() as soon as any one of them stops again.
 **/
public abstract class AbstractPluginLifecycle implements LifecycleAware {
    private enum PluginLifecycleStage {
        SPRING_STARTED,
        PLUGIN_ENABLED,
        LIFECYCLE_AWARE_STARTED
    }

    private final EventPublisher eventPublisher;
    /**
     * Holds the stages currently reached, sized to the stage count. A stage added twice still
     * counts once, which the size checks below rely on.
     */
    private final Set<PluginLifecycleStage> pluginLifecycleStages =
        Collections.synchronizedSet(new HashSet<>(PluginLifecycleStage.values().length));

    protected AbstractPluginLifecycle(EventPublisher eventPublisher) {
        this.eventPublisher = Objects.requireNonNull(eventPublisher);
    }

    @EventListener
    public final void onPluginEnabledEvent(PluginEnabledEvent pluginEnabledEvent) {
        // Events for any other plugin key are ignored, so other plugins being enabled or disabled
        // never change the stage set.
        if ("vivid.trace".equals(pluginEnabledEvent.getPlugin().getKey())) {
            markPluginLifecycleStage(PluginLifecycleStage.PLUGIN_ENABLED);
        }
    }

    @EventListener
    public final void onPluginDisabledEvent(PluginDisabledEvent pluginDisabledEvent) {
        if("vivid.trace".equals(pluginDisabledEvent.getPlugin().getKey())) {
            unmarkPluginLifecycleStage(PluginLifecycleStage.PLUGIN_ENABLED);
        }
    }

    @PostConstruct
    public void onSpringContextStarted() {
        eventPublisher.register(this);
        markPluginLifecycleStage(PluginLifecycleStage.SPRING_STARTED);
    }

    @PreDestroy
    public void onSpringContextStopped() {
        // stop() runs here while this object is still registered for events; only afterwards is
        // the listener removed.
        unmarkPluginLifecycleStage(PluginLifecycleStage.SPRING_STARTED);
        eventPublisher.unregister(this);
    }

    @Override
    public void onStart() {
        markPluginLifecycleStage(PluginLifecycleStage.LIFECYCLE_AWARE_STARTED);
    }

    @Override
    public void onStop() {
        unmarkPluginLifecycleStage(PluginLifecycleStage.LIFECYCLE_AWARE_STARTED);
    }

    /**
     * start() fires only when this call actually grew the set and left it full. Example: with
     * {SPRING_STARTED, PLUGIN_ENABLED} present, adding LIFECYCLE_AWARE_STARTED takes the size from
     * 2 to 3, which equals the stage count, so start() runs. Re-adding a stage when the set is
     * already full stays at 3 to 3 and does not start again.
     */
    private synchronized void markPluginLifecycleStage(PluginLifecycleStage newPhase) {
        int beforeSize = pluginLifecycleStages.size();

        pluginLifecycleStages.add(newPhase);

        int afterSize = pluginLifecycleStages.size();

        if (beforeSize < afterSize && afterSize == PluginLifecycleStage.values().length) {
            start();
        }
    }

    /**
     * stop() fires only when the set was full and this call shrank it. Example: removing
     * SPRING_STARTED from all three takes the size from 3 to 2 and calls stop(). A later removal
     * from 2 to 1 calls nothing, so stop() runs once per start().
     */
    private synchronized void unmarkPluginLifecycleStage(PluginLifecycleStage existingPhase) {
        int beforeSize = pluginLifecycleStages.size();

        pluginLifecycleStages.remove(existingPhase);

        int afterSize = pluginLifecycleStages.size();

        if (beforeSize == PluginLifecycleStage.values().length && beforeSize > afterSize) {
            stop();
        }
    }

    /**
     * Both hooks default to doing nothing; subclasses override the ones they need.
     */
    protected void start() {}
    protected void stop() {}
}
