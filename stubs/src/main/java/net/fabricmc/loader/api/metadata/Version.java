// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.loader.api.metadata;

/** A mod's version as written in fabric.mod.json. */
public interface Version {
    String getFriendlyString();
}
