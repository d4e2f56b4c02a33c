// Stand-in for the loader's start (FML): finds the @Mod and @EventBusSubscriber classes beside
// META-INF/neoforge.mods.toml by reading their bytecode, constructs each mod with its own mod bus
// and container, registers the subscribers on their bus (all sides: client and server share this
// JVM, as in single-player), then posts the setup events on each mod bus.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class ModLoader {
    private static final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static synchronized Map<String, ModContainer> load() {
        if (!mods.isEmpty()) return mods;
        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (Path file : classFiles()) {
            ClassNode node = new ClassNode();
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (annotation.desc.equals(Type.getDescriptor(Mod.class))) modClasses.add(node.name.replace('/', '.'));
                if (annotation.desc.equals(Type.getDescriptor(EventBusSubscriber.class))) subscribers.add(node.name.replace('/', '.'));
            }
        }
        try {
            for (String name : modClasses) construct(Class.forName(name));
            for (String name : subscribers) {
                Class<?> subscriber = Class.forName(name);
                EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
                (info.bus() == EventBusSubscriber.Bus.MOD ? mods.get(info.modid()).getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Common setup here runs on the calling thread, one mod after another; NeoForge dispatches
        // it to mods in parallel.
        mods.values().forEach(mod -> mod.getEventBus().post(new FMLCommonSetupEvent()));
        mods.values().forEach(mod -> mod.getEventBus().post(new RegisterPayloadHandlersEvent()));
        return mods;
    }

    private static void construct(Class<?> modClass) throws ReflectiveOperationException {
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer(BusBuilder.builder().build());
        mods.put(modId, container);
        ModList.get().modIds.add(modId);
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            // Any parameter other than the bus or container gets Dist.CLIENT, so another parameter
            // type makes newInstance throw IllegalArgumentException.
            args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : Dist.CLIENT;
        }
        constructor.newInstance(args);
    }

    private static List<Path> classFiles() {
        try {
            Path root = Path.of(ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                return files.filter(file -> file.toString().endsWith(".class")).toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
