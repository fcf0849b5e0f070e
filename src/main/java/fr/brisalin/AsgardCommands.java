/*
 * Dispatches the remote's numbered actions for a server player. Action 0 selects the nearest
 * living creature, 1 stores an emergency anchor, 2 teleports the player back to that anchor, and 3
 * selects the player itself. Every action first requires the remote in one of the two checked item
 * stacks. The anchor goes into the player's persistent data under the key AsgardEmergencyRescue
 * reads, as a packed position long plus a dimension id string, so the key and both field names
 * must stay the same in the two classes.
 */
package fr.brisalin;

import fr.brisalin.registry.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class AsgardCommands {
    private static final String ANCHOR = "asgard_emergency_anchor";
    private AsgardCommands() {}

    /**
     * Any action number outside 0–3 only gets an error message, and nothing else changes.
     */
    public static void action(ServerPlayer player, int action) {
        if (!player.m_21205_().m_150930_(ModContent.REMOTE.get()) && !player.m_21206_().m_150930_(ModContent.REMOTE.get())) {
            player.m_213846_(Component.m_237113_("§c[Asgard] Tiens la pierre Asgard pour utiliser cette fonction."));
            return;
        }
        switch (action) {
            case 0 -> scan(player);
            case 1 -> anchor(player);
            case 2 -> emergency(player);
            case 3 -> TeleportLogic.selectEntity(player, player);
            default -> player.m_213846_(Component.m_237113_("§c[Asgard] Action inconnue."));
        }
    }

    private static void scan(ServerPlayer player) {
        LivingEntity closest = null;
        // 1024 is 32 squared, matching the 32-block search box. An entity only becomes closest
        // when its m_20280_ value is below this and below every earlier value. Entities at 1024 or
        // more still count in total but are never chosen.
        double distance = 1024.0D;
        int total = 0;
        var entities = player.m_284548_().m_6443_(LivingEntity.class,
            new AABB(player.m_20183_()).m_82400_(32.0D),
            entity -> entity.m_6084_() && entity != player
        );
        for (LivingEntity entity : entities) {
            total++;
            double d = entity.m_20280_(player);
            if (d < distance) {
                distance = d;
                closest = entity;
            }
        }
        // closest stays null both when the box is empty and when every entity's value reached
        // 1024, and both cases send the same "none detected" message.
        if (closest == null) {
            player.m_213846_(Component.m_237113_("§e[Asgard] Aucune créature détectée dans un rayon de 32 blocs."));
            return;
        }
        TeleportLogic.selectEntity(player, closest);
        player.m_213846_(Component.m_237113_("§b[Asgard] Scan : " + total + " créature(s) détectée(s), la plus proche a été sélectionnée."));
    }

    private static void anchor(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("pos", player.m_20183_().m_121878_());
        tag.m_128359_("dimension", player.m_284548_().m_46472_().m_135782_().toString());
        BlockPos pos = player.m_20183_();
        ServerLevel level = player.m_284548_();
        // The anchor needs two free, fluid-free blocks on top of solid ground.
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()
                || !level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                || level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) {
            player.m_213846_(Component.m_237113_("§c[Asgard] Emergency anchor must be on safe solid ground with two free blocks above."));
            return;
        }
        // The tag is stored only after the check passes, so a rejected attempt keeps any earlier
        // anchor.
        player.getPersistentData().m_128365_(ANCHOR, tag);
        player.m_213846_(Component.m_237113_("§a[Asgard] Point de secours enregistré : " + player.m_20183_().m_123344_()));
    }

    private static void emergency(ServerPlayer player) {
        if (!player.getPersistentData().m_128441_(ANCHOR)) {
            player.m_213846_(Component.m_237113_("§c[Asgard] Enregistre d'abord un point de secours."));
            return;
        }
        CompoundTag tag = player.getPersistentData().m_128469_(ANCHOR);
        // The player selects itself first, the same select-then-execute order AsgardPlayerTransfer
        // uses. The stored long and dimension string are passed on exactly as anchor wrote them.
        TeleportLogic.selectEntity(player, player);
        TeleportLogic.execute(player, BlockPos.m_122022_(tag.m_128454_("pos")), tag.m_128461_("dimension"));
    }
}
