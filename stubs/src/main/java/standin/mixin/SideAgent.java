// Stand-in for the mod loader's mixin pipeline: names the side CLIENT (client and server share one JVM here).
package standin.mixin;

import java.util.Collection;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public class SideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override public void init() {}
    @Override public String getSideName() { return "CLIENT"; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return null; }
}
