// Stand-in for Minecraft's CreativeModeTabs: the vanilla tab keys the host fills.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = tab("building_blocks");
    public static final ResourceKey<CreativeModeTab> f_256869_ = tab("tools_and_utilities");
    /**
     * Holds only two tabs; the game has more.
     */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(BUILDING_BLOCKS, f_256869_);

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> tab(String id) {
        return ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, new ResourceLocation("minecraft", id));
    }
}
