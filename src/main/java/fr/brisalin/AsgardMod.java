/*
 * Mod entry point. The constructor attaches the block, item and sound registers to the mod event
 * bus, adds a listener that puts the remote into one creative tab, and initialises networking.
 */
package fr.brisalin;

import fr.brisalin.network.Network;
import fr.brisalin.registry.ModContent;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AsgardMod.ID)
public class AsgardMod {
    public static final String ID = "brisalin";

    public AsgardMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModContent.BLOCKS.register(bus);
        ModContent.ITEMS.register(bus);
        ModContent.SOUNDS.register(bus);
        bus.addListener(this::tab);
        Network.init();
    }

    private void tab(BuildCreativeModeTabContentsEvent event) {
        // Only the tab matching f_256869_ receives the remote; every other tab's contents are left
        // as they are.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) event.accept(ModContent.REMOTE);
    }
}
