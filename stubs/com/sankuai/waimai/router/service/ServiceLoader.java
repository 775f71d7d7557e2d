/*
 * Stand-in for WMRouter's ServiceLoader (com.sankuai.waimai.router), which no registry serves:
 * a registry of implementations per interface, filled by the generated ServiceInit_* batches.
 */
package com.sankuai.waimai.router.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceLoader<I> {

    private static final Map<Class<?>, ServiceLoader<?>> LOADERS = new HashMap<>();
    private static boolean generatedLoaded;

    private final Map<String, Class<?>> implementations = new LinkedHashMap<>();
    private final Map<String, Boolean> singletons = new HashMap<>();
    private final Map<String, Object> instances = new HashMap<>();

    /** Called by the generated batches: registers one implementation under a key. */
    public static synchronized void put(Class<?> interfaceClass, String key, Class<?> implementClass, boolean singleton) {
        ServiceLoader<?> loader = loaderOf(interfaceClass);
        loader.implementations.put(key, implementClass);
        loader.singletons.put(key, singleton);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ServiceLoader<T> load(Class<T> interfaceClass) {
        loadGenerated();
        return (ServiceLoader<T>) loaderOf(interfaceClass);
    }

    private static ServiceLoader<?> loaderOf(Class<?> interfaceClass) {
        ServiceLoader<?> loader = LOADERS.get(interfaceClass);
        if (loader == null) {
            loader = new ServiceLoader<>();
            LOADERS.put(interfaceClass, loader);
        }
        return loader;
    }

    /** On first use the generated registry is called by reflection, as the real router does. */
    private static void loadGenerated() {
        if (generatedLoaded) {
            return;
        }
        generatedLoaded = true;
        try {
            Class.forName("com.sankuai.waimai.router.generated.ServiceLoaderInit")
                    .getMethod("init").invoke(null);
        } catch (ClassNotFoundException e) {
            // no generated registry in this build
        } catch (Exception e) {
            throw new IllegalStateException("ServiceLoaderInit failed", e);
        }
    }

    /** The implementation under key: a new instance each time unless registered as singleton. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends I> T get(String key) {
        Class<?> type = implementations.get(key);
        if (type == null) {
            return null;
        }
        if (Boolean.TRUE.equals(singletons.get(key))) {
            Object instance = instances.get(key);
            if (instance == null) {
                instance = create(type);
                instances.put(key, instance);
            }
            return (T) instance;
        }
        return (T) create(type);
    }

    public synchronized <T extends I> List<T> getAll() {
        List<T> all = new ArrayList<>();
        for (String key : implementations.keySet()) {
            T instance = get(key);
            if (instance != null) {
                all.add(instance);
            }
        }
        return all;
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
