/*
 * Builds per-player scan lists for the remote and checks the choices made from them. scan either
 * gathers up to 16 nearby living creatures or searches nearby block entities for stargate bases
 * and DHDs, then sends the lines with Network.sendScan. Each line is an id, a '|', and display
 * text. pick receives such an id back, parses it as a packed block position or an entity UUID,
 * checks range and type again, and hands the target to TeleportLogic. LAST_SCAN limits each player
 * to one scan per SCAN_DELAY_TICKS.
 */
package fr.brisalin;

import fr.brisalin.network.Network;
import fr.brisalin.registry.ModContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class AsgardScan {
    private AsgardScan() {}
    private static boolean remote(ServerPlayer p) { return p.m_21205_().m_150930_(ModContent.REMOTE.get()) || p.m_21206_().m_150930_(ModContent.REMOTE.get()); }

    private static final Map<UUID, Long> LAST_SCAN = new HashMap<>();
    private static final long SCAN_DELAY_TICKS = 40L;
    private static final int MAX_RESULTS = 16;
    /**
     * Limit on block entities read across all chunks in one gate scan. Non-gates count toward it
     * too.
     */
    private static final int MAX_SCAN_BLOCK_ENTITIES = 3000;

    public static void scan(ServerPlayer p, boolean gates) {
        if (!remote(p)) return;
        long tick = p.m_20194_().m_129921_();
        long previous = LAST_SCAN.getOrDefault(p.m_20148_(), -1000L);
        // At most one scan per 40 ticks. The timestamp is stored before any work, so a scan that
        // finds nothing still uses up the delay.
        if (tick - previous < SCAN_DELAY_TICKS) return;
        LAST_SCAN.put(p.m_20148_(), tick);
        if (LAST_SCAN.size() > 256) LAST_SCAN.entrySet().removeIf(e -> tick - e.getValue() > 1200L);
        List<String> result = new ArrayList<>();
        if (!gates) {
            List<LivingEntity> found = p.m_284548_().m_6443_(LivingEntity.class, new AABB(p.m_20183_()).m_82400_(32.0),
                    candidate -> candidate.m_6084_() && candidate != p && candidate.m_20280_(p) <= 1024.0);
            found.sort(Comparator.comparingDouble(candidate -> candidate.m_20280_(p)));
            for (LivingEntity e : found) {
                if (result.size() >= MAX_RESULTS) break;
                // Line format is UUID|name • distance. Any '|' in the name becomes a space, so the
                // UUID separator is the only '|'. The distance is a truncated square root, so a
                // value of 200 shows as 14m.
                result.add(e.m_20148_() + "|" + e.m_7755_().getString().replace('|',' ') + " • " + (int)Math.sqrt(e.m_20280_(p)) + "m");
            }
        } else {
            BlockPos center = p.m_20183_();
            int count = 0;
            int inspected = 0;
            outer:
            for (int cx = (center.m_123341_()>>4)-10; cx <= (center.m_123341_()>>4)+10; cx++) for (int cz = (center.m_123343_()>>4)-10; cz <= (center.m_123343_()>>4)+10; cz++) {
                if (!p.m_284548_().m_7232_(cx, cz)) continue;
                for (BlockEntity be : p.m_284548_().m_6325_(cx, cz).m_62954_().values()) {
                    inspected++;
                    // The labelled break leaves both chunk loops at once; reaching MAX_RESULTS
                    // does the same after 16 hits.
                    if (inspected > MAX_SCAN_BLOCK_ENTITIES) break outer;
                    BlockPos pos = be.m_58899_();
                    // 22500 is 150 squared, the same gate range pick checks.
                    if (pos.m_123331_(center) > 22500.0) continue;
                    // Gates and DHDs are recognised by class and registry names, without depending on the gate mod's classes.
                    String cls = be.getClass().getName().toLowerCase(Locale.ROOT);
                    // String.valueOf turns a missing registry key into the text "null" instead of
                    // throwing.
                    String registry = String.valueOf(ForgeRegistries.BLOCKS.getKey(p.m_284548_().m_8055_(pos).m_60734_()));
                    String block = registry.toLowerCase(Locale.ROOT);
                    if (!(cls.contains("jsg") || block.startsWith("jsg:") || block.startsWith("jsg_core:")
                            || cls.contains("stargate") || cls.contains("dhd"))) continue;

                    // A block entity that passes both tests is labelled DHD, because dhd is tested
                    // first when the type is chosen.
                    boolean dhd = inherits(be, "DHDAbstractBE") || cls.contains("dhd") || block.contains("dhd");
                    boolean base = inherits(be, "StargateAbstractBaseBE") || (cls.contains("stargate") && (cls.contains("base") || cls.contains("controller"))) || (block.contains("stargate") && block.contains("base"));
                    if (!dhd && !base) continue;

                    String family = cls + " " + block;
                    // The order matters: pegasus or atlantis wins over universe, universe wins
                    // over milky or classic, and anything else becomes the generic JSG label.
                    String type = dhd ? "DHD" : family.contains("pegasus") || family.contains("atlantis") ? "Stargate Pegasus" : family.contains("universe") ? "Stargate Universe" : (family.contains("milky") || family.contains("classic") ? "Stargate Milky Way" : "Stargate (JSG)");
                    String status = "";
                    // isMerged is called through reflection, so the gate classes are not needed at
                    // compile time. If the method is absent or the call fails, the status stays
                    // empty.
                    if (base) { try { Object merged = be.getClass().getMethod("isMerged").invoke(be); status = Boolean.TRUE.equals(merged) ? " | assembled" : " | unassembled"; } catch (ReflectiveOperationException | SecurityException ignored) {} }
                    // The id part is the packed position long that pick parses back with
                    // BlockPos.m_122022_.
                    result.add(pos.m_121878_() + "|" + type + " | XYZ " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + " | " + (int)Math.sqrt(pos.m_123331_(center)) + "m" + status + " | " + registry);
                    if (++count >= MAX_RESULTS) break outer;
                }
            }
        }
        Network.sendScan(p, gates, result);
    }

    /**
     * Walks only the superclass chain and compares simple names, so interfaces are never matched
     * and any class with that simple name counts.
     */
    private static boolean inherits(Object obj, String name) { Class<?> c = obj.getClass(); while (c != null) { if (c.getSimpleName().equals(name)) return true; c = c.getSuperclass(); } return false; }

    /**
     * Repeats scan's name tests for a single position, so pick only accepts blocks that scan could
     * have listed.
     */
    private static boolean isDetectedGate(ServerPlayer p, BlockPos pos) {
        BlockEntity be = p.m_284548_().m_7702_(pos);
        if (be == null) return false;
        String cls = be.getClass().getName().toLowerCase(Locale.ROOT);
        String block = String.valueOf(ForgeRegistries.BLOCKS.getKey(p.m_284548_().m_8055_(pos).m_60734_())).toLowerCase(Locale.ROOT);
        boolean mod = cls.contains("jsg") || block.startsWith("jsg:") || block.startsWith("jsg_core:") || cls.contains("stargate") || cls.contains("dhd");
        return mod && (inherits(be, "DHDAbstractBE") || cls.contains("dhd") || block.contains("dhd")
                || inherits(be, "StargateAbstractBaseBE") || (cls.contains("stargate") && (cls.contains("base") || cls.contains("controller"))) || (block.contains("stargate") && block.contains("base")));
    }

    public static void pick(ServerPlayer p, boolean gate, String id) {
        if (!remote(p)) return;
        // A malformed id throws inside the try and is ignored. A target out of range (150 blocks
        // for gates, 32 for entities), in a position failing m_46805_, failing the m_6084_ test,
        // or no longer detected as a gate is skipped without any message.
        if (gate) try { BlockPos pos = BlockPos.m_122022_(Long.parseLong(id)); if (pos.m_123331_(p.m_20183_()) <= 22500.0 && p.m_284548_().m_46805_(pos) && isDetectedGate(p, pos)) TeleportLogic.selectBlock(p, pos); } catch (Exception ignored) {}
        else try { UUID uuid = UUID.fromString(id); var e = p.m_284548_().m_8791_(uuid); if (e instanceof LivingEntity living && living.m_6084_() && living.m_20280_(p) <= 1024.0) TeleportLogic.selectEntity(p, living); } catch (Exception ignored) {}
    }
}
