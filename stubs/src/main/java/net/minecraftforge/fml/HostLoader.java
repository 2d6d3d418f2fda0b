// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// The Forge side of the launcher: finds the @Mod class and @Mod.EventBusSubscriber classes under a package,
// registers the subscribers on their bus, constructs the mod, fires registration, attributes and setup events.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public class HostLoader {
    private static Object modInstance;

    /** Finds, registers and constructs the mod under the package, then fires registration and common setup. */
    public static synchronized Object loadMod(String packageName) {
        if (modInstance != null) {
            return modInstance;
        }
        Class<?> modClass = null;
        for (Class<?> c : findClasses(packageName)) {
            if (c.isAnnotationPresent(Mod.class)) {
                modClass = c;
            }
            registerSubscriber(c);
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class under " + packageName);
        }
        try {
            var constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            modInstance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        RegisterEvent.fireAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLCommonSetupEvent());
        return modInstance;
    }

    /** The client-start events, fired in order on the mod bus; their contents are for the client to build from. */
    public record ClientSetup(RegisterKeyMappingsEvent keyMappings, EntityRenderersEvent.RegisterLayerDefinitions layers,
                              EntityRenderersEvent.RegisterRenderers renderers, RegisterParticleProvidersEvent particles,
                              RegisterClientReloadListenersEvent reloadListeners) {
    }

    public static ClientSetup fireClientSetup() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ClientSetup setup = new ClientSetup(new RegisterKeyMappingsEvent(), new EntityRenderersEvent.RegisterLayerDefinitions(),
                new EntityRenderersEvent.RegisterRenderers(), new RegisterParticleProvidersEvent(),
                new RegisterClientReloadListenersEvent());
        modBus.post(setup.keyMappings());
        modBus.post(setup.layers());
        modBus.post(setup.renderers());
        modBus.post(setup.particles());
        modBus.post(setup.reloadListeners());
        modBus.post(new FMLClientSetupEvent());
        return setup;
    }

    /** Registers a @Mod.EventBusSubscriber class's static handlers on its bus, if it is meant for this side. */
    public static void registerSubscriber(Class<?> type) {
        Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub != null && Arrays.asList(sub.value()).contains(DistExecutor.dist)) {
            sub.bus().bus().register(type);
        }
    }

    /** Every class under the package (directories and jars on the class path), loaded without initialising. */
    public static List<Class<?>> findClasses(String packageName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    collect(new File(root.toURI()), packageName, names);
                } else if (root.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (name.startsWith(path + "/") && name.endsWith(".class")) {
                                names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list classes under " + packageName, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot load here is skipped
            }
        }
        return classes;
    }

    private static void collect(File dir, String packageName, TreeSet<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, packageName + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(packageName + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
