/*
 * Moves one online player next to another for an operator holding the remote. It tries up to eight
 * loaded spots beside the destination player until TeleportLogic.safePlayerDestination returns a
 * landing point. It then selects the source player and runs TeleportLogic.execute with that point
 * and the destination's dimension id.
 */
package fr.brisalin;

import fr.brisalin.registry.ModContent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class AsgardPlayerTransfer {
    private AsgardPlayerTransfer() {}

    public static void transfer(ServerPlayer operator, UUID sourceId, UUID destinationId) {
        // Without the remote the request is dropped silently, whereas AsgardCommands replies with
        // a message.
        if (!operator.m_21205_().m_150930_(ModContent.REMOTE.get()) && !operator.m_21206_().m_150930_(ModContent.REMOTE.get())) return;
        ServerPlayer source = operator.m_20194_().m_6846_().m_11259_(sourceId);
        ServerPlayer destination = operator.m_20194_().m_6846_().m_11259_(destinationId);
        if (source == null || destination == null) { operator.m_213846_(Component.m_237113_("[Asgard] One of the players is offline.")); return; }
        if (source == destination) { operator.m_213846_(Component.m_237113_("[Asgard] Select two different players.")); return; }

        ServerLevel level = destination.m_284548_();
        BlockPos base = destination.m_20183_();
        BlockPos safe = null;
        // Try loaded spots next to the destination player, nearest first.
        int[][] offsets = {{1,0},{-1,0},{0,1},{0,-1},{2,0},{-2,0},{0,2},{0,-2}};
        for (int[] o : offsets) {
            BlockPos p = base.m_7918_(o[0],0,o[1]);
            if (!level.m_46805_(p)) continue;
            safe = TeleportLogic.safePlayerDestination(level, p);
            if (safe != null) break;
        }
        if (safe == null) { operator.m_213846_(Component.m_237113_("[Asgard] No safe landing location near destination player.")); return; }

        TeleportLogic.selectEntity(operator, source);
        // The dimension is passed as its id string, the same form AsgardCommands stores for
        // anchors.
        TeleportLogic.execute(operator, safe, level.m_46472_().m_135782_().toString());
    }
}
