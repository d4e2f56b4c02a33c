// Stand-in for the Accessories mod: only here so that the loader lists it; its slots are in AccessoriesCapability.
package io.wispforest.accessories;

import net.neoforged.fml.common.Mod;

@Mod("accessories")
public class Accessories {
}
