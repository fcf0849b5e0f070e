/*
 * Rescues a server player who is falling into the void or standing in lava: at the end of each
 * player tick it teleports them to the emergency anchor that AsgardCommands stored in persistent
 * data. The anchor is checked again on every attempt: dimension id, build height and free space.
 * Problems are reported through a per-player warning with its own rate limit. Two static maps
 * keyed by player UUID hold the last rescue tick and the last warning tick; all players share
 * them, and they are pruned only inside warn. The clone handler keeps the anchor when the player
 * object is replaced.
 */
package fr.brisalin;

import fr.brisalin.network.Network;
import fr.brisalin.registry.ModContent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AsgardMod.ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsgardEmergencyRescue {
    private static final String KEY = "asgard_emergency_anchor";
    /**
     * Server tick of each player's last successful rescue. A missing entry defaults to -1000, so
     * the first rescue is never blocked.
     */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();

    private AsgardEmergencyRescue() {}

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        var old = event.getOriginal().getPersistentData();
        // Without this, the anchor would stay on the discarded player object after a
        // PlayerEvent.Clone, such as a respawn.
        if (old.m_128441_(KEY)) event.getEntity().getPersistentData().m_128365_(KEY, old.m_128469_(KEY).m_6426_());
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side runs, so each player is checked once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        if (player.m_5833_() || !player.m_6084_()) return;
        // Rescue players falling into the void or standing in lava.
        boolean voidFall = player.m_20186_() < level.m_141937_() + 2;
        boolean lava = player.m_20077_() || level.m_6425_(player.m_20183_()).m_192917_(Fluids.f_76195_) || level.m_6425_(player.m_20183_().m_7494_()).m_192917_(Fluids.f_76195_);
        if (!voidFall && !lava) return;

        long now = level.m_7654_().m_129921_();
        // 60-tick cooldown after a successful rescue. For example, after a rescue at tick 500,
        // tick 559 is blocked because 560 > 559, and tick 560 is allowed.
        if (COOLDOWN.getOrDefault(player.m_20148_(), -1000L) + 60L > now) return;
        if (!player.getPersistentData().m_128441_(KEY)) { warn(player, "No emergency anchor registered"); return; }

        CompoundTag tag = player.getPersistentData().m_128469_(KEY);
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
        // A null from m_135820_ means the stored dimension string could not be turned into an id.
        if (id == null) { warn(player, "Invalid anchor dimension"); return; }
        ServerLevel to = level.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (to == null) { warn(player, "Anchor dimension unavailable"); return; }
        BlockPos target = BlockPos.m_122022_(tag.m_128454_("pos"));
        // The target must be strictly above the minimum height and at least two blocks below the
        // top, which leaves room for the block and the one above that safe inspects.
        if (target.m_123342_() <= to.m_141937_() || target.m_123342_() >= to.m_151558_() - 2) { warn(player, "Anchor outside destination build height"); return; }
        try {
            // The chunk holding the target is fetched before safe reads blocks there. Block
            // coordinates shifted right by 4 give chunk coordinates, so x = -1 gives chunk -1 and
            // x = 17 gives chunk 1.
            to.m_6325_(target.m_123341_() >> 4, target.m_123343_() >> 4);
            if (!safe(to, target)) { warn(player, "Anchor blocked or unsafe at " + target.m_123344_()); return; }

            // The cooldown is recorded only once the anchor passes every check, so a blocked
            // anchor is retried on every tick while the warnings stay rate-limited.
            COOLDOWN.put(player.m_20148_(), now);
            BlockPos sourcePos = player.m_20183_();
            Network.sendBeam(level, sourcePos, false, 1.4F, 2.5F);
            level.m_5594_(null, sourcePos, ModContent.BEAM_OUT.get(), SoundSource.BLOCKS, 1.7F, 1.0F);
            player.m_8999_(to, target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, player.m_146908_(), player.m_146909_());
            Network.sendBeam(to, target, true, 1.4F, 2.5F);
            to.m_5594_(null, target, ModContent.BEAM_IN.get(), SoundSource.BLOCKS, 1.7F, 1.0F);
            player.f_19802_ = Math.max(player.f_19802_, 40);
            player.m_20334_(0.0D, 0.0D, 0.0D);
            player.f_19789_ = 0.0F;
            player.m_20095_();
            player.m_7311_(0);
            player.m_213846_(Component.m_237115_("message.brisalin.rescue"));
        } catch (Exception error) {
            warn(player, "Emergency teleport failed: " + error.getClass().getSimpleName() + " " + error.getMessage());
        }
    }

    private static final Map<UUID, Long> WARN_AT = new HashMap<>();
    private static void warn(ServerPlayer p, String message) {
        long tick = p.m_20194_().m_129921_();
        // Warnings for one player are limited to one per 100 ticks, with the same -1000 default so
        // the first one always shows.
        if (tick - WARN_AT.getOrDefault(p.m_20148_(), -1000L) < 100) return;
        // Once a map holds more than 256 entries, entries older than 1200 ticks are dropped.
        // COOLDOWN is only pruned here, when a warning gets through.
        if (WARN_AT.size() > 256) WARN_AT.entrySet().removeIf(e -> tick - e.getValue() > 1200L);
        if (COOLDOWN.size() > 256) COOLDOWN.entrySet().removeIf(e -> tick - e.getValue() > 1200L);
        WARN_AT.put(p.m_20148_(), tick);
        System.err.println("[Asgard rescue] player=" + p.m_36316_().getName() + " reason=" + message);
        p.m_213846_(Component.m_237113_("§c[Asgard] Rescue: " + message));
    }

    /**
     * Same rule as anchor registration: the block and the one above must be free and fluid-free,
     * and the one below must be solid.
     */
    private static boolean safe(ServerLevel world, BlockPos pos) {
        return world.m_8055_(pos).m_60812_(world, pos).m_83281_()
                && world.m_8055_(pos.m_7494_()).m_60812_(world, pos.m_7494_()).m_83281_()
                && world.m_6425_(pos).m_76178_() && world.m_6425_(pos.m_7494_()).m_76178_()
                && !world.m_8055_(pos.m_7495_()).m_60812_(world, pos.m_7495_()).m_83281_();
    }
}
