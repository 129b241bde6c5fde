// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines the game's and the mods' classes itself, their bytes passed through the Mixin
 * transformer; leaves the rest (the loader, Mixin, libraries) to its parent.
 */
final class KnotClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;
    private final String[] packages;

    KnotClassLoader(ClassLoader parent, IMixinTransformer transformer, String[] packages) {
        super(parent);
        this.transformer = transformer;
        this.packages = packages;
    }

    private boolean isGame(String name) {
        for (String p : packages) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && isGame(name)) {
                byte[] bytes = read(name);
                if (bytes != null) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                    c = defineClass(name, bytes, 0, bytes.length);
                }
            }
            if (c == null) return super.loadClass(name, resolve);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private byte[] read(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
