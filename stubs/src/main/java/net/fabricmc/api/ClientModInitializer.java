// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.api;

/** A mod's client entrypoint, called once by the loader. */
public interface ClientModInitializer {
    void onInitializeClient();
}
