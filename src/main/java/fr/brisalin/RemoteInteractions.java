/*
 * Turns right-clicks made while holding the remote into TeleportLogic selections. A block click
 * selects the block, or a region corner when m_6144_ is true, and an entity click selects that
 * entity. Both handlers run at highest priority and cancel the event with SUCCESS on client and
 * server alike, so the normal block or entity interaction does not run. The selection itself
 * happens only for a ServerPlayer.
 */
package fr.brisalin;

import fr.brisalin.registry.ModContent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AsgardMod.ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RemoteInteractions {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void clickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getItemStack().m_150930_(ModContent.REMOTE.get())) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.m_6144_()) TeleportLogic.selectRegionCorner(player, event.getPos());
            else TeleportLogic.selectBlock(player, event.getPos());
        }
        // Cancelling outside the ServerPlayer branch also stops the client from running the normal
        // interaction.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void clickEntity(PlayerInteractEvent.EntityInteract event) {
        if (!event.getItemStack().m_150930_(ModContent.REMOTE.get())) return;
        if (event.getEntity() instanceof ServerPlayer player) TeleportLogic.selectEntity(player, event.getTarget());
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
