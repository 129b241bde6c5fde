// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.loader.api.metadata;

/** What fabric.mod.json says about a mod. */
public interface ModMetadata {
    Version getVersion();
}
