// Stand-in (stubs/) for the Bukkit API: enables plugins and calls each @EventHandler method of a
// registered listener for every fired event of its parameter's type, by priority, then in the order
// of registration.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler settings) { }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void enablePlugin(final JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    public void disablePlugins() {
        plugins.values().forEach(JavaPlugin::onDisable);
    }

    public JavaPlugin getPlugin(final String name) {
        return plugins.get(name);
    }

    /**
     * The plugin argument is ignored, and only public methods are scanned, while Bukkit also
     * registers handlers that a listener declares privately.
     */
    public void registerEvents(final Listener listener, final JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, settings));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    public void callEvent(final Event event) {
        for (Handler handler : handlers) {
            boolean skipped = handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (!skipped && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Listener failed on " + event.getClass().getSimpleName(), exception);
                }
            }
        }
    }
}
