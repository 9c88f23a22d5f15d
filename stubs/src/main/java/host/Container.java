// Stand-in for the host (Jira's plugin framework): creates the add-on's classes by constructor injection.
package host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

/**
 * Holds the host's services and the add-on's components. A class is created once, through its
 * {@code @Inject} constructor or else its public constructor with the most parameters; each
 * parameter is a registered service or another component, created the same way.
 * {@code @PostConstruct} methods run after construction.
 */
public class Container {
    private final Map<Class<?>, Object> instances = new LinkedHashMap<>();

    public Container(Map<Class<?>, Object> services) {
        instances.putAll(services);
        instances.put(Container.class, this);
    }

    public <T> void register(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    public synchronized <T> T get(Class<T> type) {
        Object existing = instances.get(type);
        if (existing == null) {
            for (Object o : instances.values()) {
                if (type.isInstance(o) && !type.equals(Object.class)) {
                    existing = o;
                    break;
                }
            }
        }
        if (existing == null) {
            existing = create(type);
            instances.put(type, existing);
        }
        return type.cast(existing);
    }

    /** A new instance every call, as the plugin framework does for module classes. */
    public <T> T create(Class<T> type) {
        if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            throw new IllegalStateException("No host service or component for " + type.getName());
        }
        Constructor<?> chosen = null;
        // A module class may keep its constructors non-public; the plugin framework creates it all the same.
        Constructor<?>[] constructors = type.getConstructors().length > 0 ? type.getConstructors() : type.getDeclaredConstructors();
        for (Constructor<?> c : constructors) {
            if (c.isAnnotationPresent(Inject.class)) {
                chosen = c;
                break;
            }
            if (chosen == null || c.getParameterCount() > chosen.getParameterCount()) {
                chosen = c;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException("No public constructor in " + type.getName());
        }
        try {
            Object[] args = new Object[chosen.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = get(chosen.getParameterTypes()[i]);
            }
            chosen.setAccessible(true);
            T instance = type.cast(chosen.newInstance(args));
            for (Method m : type.getMethods()) {
                if (m.isAnnotationPresent(PostConstruct.class)) {
                    m.invoke(instance);
                }
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    public List<Object> instances() {
        return new ArrayList<>(instances.values());
    }

    /** The classes of a package (and its sub-packages) found on the class path, in name order. */
    public static List<Class<?>> classesIn(String packageName) {
        String path = packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = Container.class.getClassLoader().getResources(path);
            for (URL root : Collections.list(roots)) {
                if ("jar".equals(root.getProtocol())) {
                    for (JarEntry e : Collections.list(((JarURLConnection) root.openConnection()).getJarFile().entries())) {
                        if (e.getName().startsWith(path + "/") && e.getName().endsWith(".class")) {
                            names.add(e.getName());
                        }
                    }
                } else {
                    Path dir = Paths.get(root.toURI());
                    Path base = dir.getRoot().resolve(dir.subpath(0, dir.getNameCount() - path.split("/").length));
                    try (Stream<Path> files = Files.walk(dir)) {
                        names.addAll(files.filter(p -> p.toString().endsWith(".class"))
                            .map(p -> base.relativize(p).toString().replace(File.separatorChar, '/'))
                            .collect(Collectors.toList()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names.stream().sorted().distinct().collect(Collectors.toList())) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.')));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }
}
