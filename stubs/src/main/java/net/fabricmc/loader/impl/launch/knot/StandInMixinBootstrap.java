// Stand-in for the host (Fabric Loader): written from the mod's calls, not the real library.
package net.fabricmc.loader.impl.launch.knot;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Names the stand-in Mixin service. */
public class StandInMixinBootstrap implements IMixinServiceBootstrap {

    @Override public String getName() { return "Knot (stand-in)"; }

    @Override public String getServiceClassName() { return StandInMixinService.class.getName(); }

    @Override public void bootstrap() {}
}
