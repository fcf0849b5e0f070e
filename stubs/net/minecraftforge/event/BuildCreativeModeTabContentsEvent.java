// Stand-in for Forge's BuildCreativeModeTabContentsEvent: the items the mods put in one creative tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tab;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tab) { this.tab = tab; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tab; }
    /**
     * Keeps items in a plain list; Forge's stores item stacks with their tab visibility.
     */
    public void accept(Supplier<? extends ItemLike> item) { entries.add(item.get()); }
    public List<ItemLike> getEntries() { return entries; }
}
