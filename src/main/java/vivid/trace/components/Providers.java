package vivid.trace.components;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A fixed set of named providers, each writing one entry of a reply map from a shared context.
 * fulfill runs the providers whose keys are requested, or all of them when no key is requested;
 * requested keys that no provider has are ignored.
 */
public class Providers<C> {

    /**
     * Writes the value of one entry, under its own key, into the accumulator.
     */
    public interface Provider<C> {
        String getKey();

        void provideData(C context, Map<String, Object> accumulator);
    }

    /**
     * Keyed by each provider's getKey(), in the order given.
     */
    private final Map<String, Provider<C>> providers = new LinkedHashMap<>();

    public Providers(final Collection<? extends Provider<C>> providers) {
        for (Provider<C> provider : providers) {
            this.providers.put(provider.getKey(), provider);
        }
    }

    /**
     * A null or empty key collection selects every provider. Each selected provider runs once,
     * in the order the providers were given, whatever the order or repetition of the keys.
     */
    public Map<String, Object> fulfill(final Collection<String> keys, final C context) {
        final boolean all = (keys == null) || keys.isEmpty();
        final Map<String, Object> accumulator = new LinkedHashMap<>();
        for (Provider<C> provider : providers.values()) {
            if (all || keys.contains(provider.getKey())) {
                provider.provideData(context, accumulator);
            }
        }
        return accumulator;
    }
}
