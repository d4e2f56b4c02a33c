// Stand-in for the Curios mod: only here so that the loader lists it; its slots are in CuriosApi.
package top.theillusivec4.curios;

import net.neoforged.fml.common.Mod;

@Mod("curios")
public class Curios {
}
