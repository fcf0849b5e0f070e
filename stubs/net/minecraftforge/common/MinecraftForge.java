// Stand-in for Forge's MinecraftForge: the game's main event bus, made anew at each host start.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /**
     * Not final here, unlike Forge's, so the bus can be replaced.
     */
    public static IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
