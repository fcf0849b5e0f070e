/*
 * Moves an assembled Stargate or a DHD from the jsg or jsg_core block namespaces to another
 * position or level, using reflection on those block entities and matching classes by simple name.
 * The select methods turn a click into a CompoundTag holding a type string ("jsg_gate" or
 * "jsg_dhd") and the packed base position, or return null after telling the player why. transfer
 * takes that tag and reruns preflight, which calls sources to rebuild and validate the position
 * list. It then snapshots the source and destination, unmerges the gate, removes the source
 * blocks, places copies at the destination and re-merges them. Any failure starts a rollback built
 * from those snapshots.
 */
package fr.brisalin.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class JsgExperimental {
    private JsgExperimental() {}

    /**
     * Snapshot of one block: where it was read, where it goes, its state, and its saved
     * block-entity data, which is null when the position had no block entity.
     */
    private record Piece(BlockPos source, BlockPos dest, BlockState state, CompoundTag nbt) {}

    /**
     * A member block is first resolved to its base through getBaseTile, so clicking any segment of
     * an assembled gate selects the base position, while a DHD keeps the clicked position. Any
     * reflective failure is reported by exception class name and yields null.
     */
    public static CompoundTag select(ServerPlayer player, BlockPos clicked) {
        try {
            BlockEntity be = player.m_284548_().m_7702_(clicked);
            if (be == null) {
                message(player, "§c[Asgard/JSG] Clique sur la base ou le DHD, pas un bloc decoratif.");
                return null;
            }
            String name = be.getClass().getName();
            Object base = be;
            // When neither test holds, base stays the clicked entity itself, so a DHD fails the
            // gate test below and reaches the DHD branch.
            if (name.contains("MemberBE") || inherits(be, "StargateAbstractMemberBE")) {
                base = be.getClass().getMethod("getBaseTile", Level.class).invoke(be, player.m_284548_());
            }
            if (base != null && (inherits(base, "StargateAbstractBaseBE") || base.getClass().getSimpleName().contains("Stargate") && base.getClass().getSimpleName().contains("BaseBE"))) {
                BlockPos basePos = (BlockPos) base.getClass().getMethod("getBlockPos").invoke(base);
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("type", "jsg_gate");
                // The position is packed into one long; sources, preflight and transfer decode it
                // with the matching BlockPos long format.
                tag.m_128356_("pos", basePos.m_121878_());
                message(player, "§b[Asgard/JSG] Stargate selectionnee (base " + basePos.m_123344_() + "). Transfert EXPERIMENTAL : fais une sauvegarde avant de tester.");
                return tag;
            }
            if (name.contains("DHD") || inherits(be, "DHDAbstractBE")) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("type", "jsg_dhd");
                tag.m_128356_("pos", clicked.m_121878_());
                message(player, "§b[Asgard/JSG] DHD selectionne. Un ancien lien DHD peut necessiter une reconnexion manuelle.");
                return tag;
            }
            message(player, "§6[Asgard/JSG] Ce bloc n'est pas une base Stargate ou un DHD reconnu.");
        } catch (Exception ex) {
            message(player, "§c[Asgard/JSG] Selection impossible : " + ex.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Finds the assembled base that owns a clicked segment by scanning the 15 by 15 by 15 cube
     * centred on it (offsets -7 to 7) and asking each merged base whether its member map contains
     * the clicked position. The first match in scan order wins. A reflective error or failed
     * Boolean cast ends the whole scan, and every path without a match ends with the same hint and
     * null.
     */
    public static CompoundTag selectMember(ServerPlayer player, BlockPos clicked) {
        ServerLevel world = player.m_284548_();
        try {
            for (BlockPos candidate : BlockPos.m_121940_(clicked.m_7918_(-7, -7, -7), clicked.m_7918_(7, 7, 7))) {
                BlockEntity be = world.m_7702_(candidate);
                if (be == null || !inherits(be, "StargateAbstractBaseBE") || !((Boolean) be.getClass().getMethod("isMerged").invoke(be))) continue;
                Object helper = be.getClass().getMethod("getMergeHelper").invoke(be);
                Object raw = helper.getClass().getMethod("getBlocks", boolean.class).invoke(helper, true);
                if (raw instanceof Map<?, ?> blocks && blocks.containsKey(clicked)) {
                    BlockPos basePos = be.m_58899_();
                    CompoundTag tag = new CompoundTag();
                    tag.m_128359_("type", "jsg_gate");
                    tag.m_128356_("pos", basePos.m_121878_());
                    message(player, "§b[Asgard/JSG] Segment reconnu : Stargate assemblee selectionnee (base " + basePos.m_123344_() + ").");
                    return tag;
                }
            }
        } catch (ReflectiveOperationException | ClassCastException ex) {
            message(player, "§c[Asgard/JSG] Recherche de base impossible : " + ex.getClass().getSimpleName());
        }
        message(player, "§6[Asgard/JSG] Segment JSG non rattache a une base assemblee. Clique directement sur la base sans Shift.");
        return null;
    }

    /**
     * Picks the assembled gate nearest a clicked decorative block, scanning 13 by 17 by 13
     * positions (6 blocks horizontally, 8 vertically). A gate qualifies when its base or any
     * member lies within squared distance 6.25, that is 2.5 blocks, of the click. The smallest
     * distance wins, and ties keep the first one scanned. The winner goes through select, which
     * revalidates it and builds the tag.
     */
    public static CompoundTag selectNearbyGate(ServerPlayer player, BlockPos clicked) {
        ServerLevel level = player.m_284548_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos scan : BlockPos.m_121940_(clicked.m_7918_(-6, -8, -6), clicked.m_7918_(6, 8, 6))) {
            // Skips positions that fail the level's loaded check.
            if (!level.m_46805_(scan)) continue;
            BlockEntity base = level.m_7702_(scan);
            if (base == null || !inherits(base, "StargateAbstractBaseBE")) continue;
            try {
                Object merged = base.getClass().getMethod("isMerged").invoke(base);
                if (!(merged instanceof Boolean) || !((Boolean) merged)) continue;
                Object helper = base.getClass().getMethod("getMergeHelper").invoke(base);
                Object result = helper.getClass().getMethod("getBlocks", boolean.class).invoke(helper, true);
                if (result instanceof Map<?, ?> members) {
                    // Squared distance from the clicked block to the nearest part of the gate
                    double distance = scan.m_123331_(clicked);
                    for (Object key : members.keySet()) if (key instanceof BlockPos member) distance = Math.min(distance, member.m_123331_(clicked));
                    // Example: a member two blocks away along one axis gives 4 and is accepted,
                    // while one at offset (2, 2, 0) gives 8 and is rejected.
                    if (distance <= 6.25 && distance < bestDistance) {
                        // The scan position is a reused mutable cursor, so an immutable copy is
                        // kept.
                        best = scan.m_7949_();
                        bestDistance = distance;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {}
        }
        if (best == null) return null;
        CompoundTag selection = select(player, best);
        if (selection != null) message(player, "§a[Asgard/JSG] Structure proche detectee malgré le bloc de decor vise. Base : " + best.m_123344_());
        return selection;
    }

    /**
     * Counts DHD block entities in the 5 by 5 by 5 cube around the click that also lie within
     * squared distance 6.25, which keeps an offset such as (2, 1, 1) at 6 but drops (2, 2, 0) at
     * 8. Exactly one hit is selected through select. Two or more only produce a warning, and none
     * returns null without a message.
     */
    public static CompoundTag selectNearbyDhd(ServerPlayer player, BlockPos clicked) {
        ServerLevel world = player.m_284548_();
        BlockPos match = null;
        int count = 0;
        for (BlockPos pos : BlockPos.m_121940_(clicked.m_7918_(-2, -2, -2), clicked.m_7918_(2, 2, 2))) {
            if (!world.m_46805_(pos)) continue;
            BlockEntity be = world.m_7702_(pos);
            if (be != null && inherits(be, "DHDAbstractBE") && pos.m_123331_(clicked) <= 6.25) {
                // Copied because the loop position is mutable; with several hits, match ends as
                // the last one scanned but is not used.
                match = pos.m_7949_(); count++;
            }
        }
        if (count == 1) {
            CompoundTag selected = select(player, match);
            if (selected != null) message(player, "§a[Asgard/JSG] DHD 3D detecte a " + match.m_123344_());
            return selected;
        }
        if (count > 1) {
            message(player, "§6[Asgard/JSG] Plusieurs DHD proches : vise directement le bloc de base pour eviter une mauvaise selection.");
        }
        return null;
    }

    /**
     * Compares simple names along the superclass chain only, so interfaces are never examined and
     * a class with the same simple name in any package matches.
     */
    private static boolean inherits(Object o, String simple) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simple)) return true;
        }
        return false;
    }

    /**
     * The section-sign codes in the strings set the chat colours of this literal system message.
     */
    private static void message(ServerPlayer p, String text) { p.m_213846_(Component.m_237113_(text)); }

    /**
     * Rebuilds and validates the positions a selection covers, throwing IllegalStateException with
     * a player-facing reason on any mismatch. A DHD yields just its own position. A gate must be
     * merged and report between 1 and 400 members. The base comes first, then member positions in
     * map order, with duplicates dropped by the LinkedHashSet.
     */
    private static List<BlockPos> sources(ServerLevel world, CompoundTag tag) throws Exception {
        BlockPos basePos = BlockPos.m_122022_(tag.m_128454_("pos"));
        BlockEntity be = world.m_7702_(basePos);
        if (be == null) throw new IllegalStateException("Base/DHD introuvable");
        if (tag.m_128461_("type").equals("jsg_dhd")) {
            if (!inherits(be, "DHDAbstractBE")) throw new IllegalStateException("DHD incorrect");
            return List.of(basePos);
        }
        if (!inherits(be, "StargateAbstractBaseBE")) throw new IllegalStateException("Base incorrecte");
        Object merged = be.getClass().getMethod("isMerged").invoke(be);
        // The cast unboxes the reflective result; a non-Boolean throws ClassCastException, which
        // both callers catch as a plain Exception.
        if (!(Boolean) merged) throw new IllegalStateException("Stargate non assemblee");
        Object helper = be.getClass().getMethod("getMergeHelper").invoke(be);
        @SuppressWarnings("unchecked") Map<BlockPos, BlockState> members = (Map<BlockPos, BlockState>) helper.getClass().getMethod("getBlocks", boolean.class).invoke(helper, true);
        if (members.isEmpty() || members.size() > 400) throw new IllegalStateException("Structure JSG anormale");
        Set<BlockPos> all = new LinkedHashSet<>();
        all.add(basePos); all.addAll(members.keySet());
        // Every position must still hold a JSG block so no foreign block gets removed
        for (BlockPos p : all) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(world.m_8055_(p).m_60734_());
            if (id == null || !("jsg".equals(id.m_135827_()) || "jsg_core".equals(id.m_135827_()))) {
                String actual = id == null ? "inconnu" : id.toString();
                throw new IllegalStateException("Segment attendu " + p.m_123344_() + " : bloc actuel = " + actual + ". Transfert bloque pour ne pas supprimer un bloc etranger.");
            }
            if (!p.equals(basePos)) {
                BlockState expected = members.get(p);
                // Only the block kind is compared, not state properties, and a member with no
                // stored state passes.
                if (expected != null && expected.m_60734_() != world.m_8055_(p).m_60734_()) throw new IllegalStateException("Segment incorrect " + p.m_123344_() + " : attendu " + ForgeRegistries.BLOCKS.getKey(expected.m_60734_()) + ", trouve " + id);
            }
        }
        // The returned list is unmodifiable and keeps the base-first order.
        return List.copyOf(all);
    }

    /**
     * Returns null when the move may proceed, otherwise a message. Each position is offset by dest
     * minus origin, so the base lands exactly on dest. Base (10, 64, 10) with dest (100, 70, 100)
     * sends a member at (11, 65, 10) to (101, 71, 100). Each target must be inside the world
     * border and the build height range and must be air. Exceptions from sources become messages.
     */
    public static String preflight(ServerLevel source, ServerLevel target, CompoundTag selection, BlockPos dest) {
        try {
            List<BlockPos> positions = sources(source, selection);
            BlockPos origin = BlockPos.m_122022_(selection.m_128454_("pos"));
            Set<BlockPos> src = new HashSet<>(positions);
            for (BlockPos p : positions) {
                BlockPos to = dest.m_121955_(p.m_121996_(origin));
                if (!target.m_6857_().m_61937_(to) || to.m_123342_() < target.m_141937_() || to.m_123342_() >= target.m_151558_()) return "JSG : destination hors monde (limites de " + target.m_46472_().m_135782_() + ")";
                // Load the destination chunk before reading its block state
                target.m_6325_(to.m_123341_() >> 4, to.m_123343_() >> 4);
                // In the same level, a target that is one of the source positions is not counted
                // as occupied here, but the overlap check below then rejects it. A move within one
                // level therefore needs a footprint fully apart from the source, which also rules
                // out dest equal to the base.
                if (!target.m_8055_(to).m_60795_() && (source != target || !src.contains(to))) return "JSG : destination occupee en " + to.m_123344_();
            }
            if (source == target && positions.stream().anyMatch(position -> src.contains(dest.m_121955_(position.m_121996_(origin))))) return "JSG : zone chevauchante interdite (choisis un endroit libre)";
            return null;
        } catch (Exception ex) { return "JSG : " + ex.getMessage(); }
    }

    /**
     * Returns null on success or a message. sources runs again so the snapshot reflects the world
     * at this moment. For a gate, the base at dest is refreshed and re-merged and must then report
     * isMerged as true. A moved DHD has its linked device cleared.
     */
    public static String transfer(ServerLevel source, ServerLevel target, CompoundTag sel, BlockPos dest) {
        String issue = preflight(source, target, sel, dest);
        if (issue != null) return issue;
        BlockPos origin = BlockPos.m_122022_(sel.m_128454_("pos"));
        List<Piece> items = new ArrayList<>();
        List<Piece> destBackup = new ArrayList<>();
        Object previousNetwork = null;
        Object oldPos = null;
        boolean sourceTouched = false;
        try {
            for (BlockPos p : sources(source, sel)) {
                BlockPos to = dest.m_121955_(p.m_121996_(origin));
                BlockEntity be = source.m_7702_(p);
                // Saved with full metadata before any change, so placement and rollback both work
                // from this copy.
                items.add(new Piece(p, to, source.m_8055_(p), be == null ? null : be.m_187480_()));
                BlockEntity destinationEntity = target.m_7702_(to);
                // Destination contents are backed up as well, for the rollback to put back.
                destBackup.add(new Piece(to, to, target.m_8055_(to), destinationEntity == null ? null : destinationEntity.m_187480_()));
            }
            // Set before the gate is unmerged or any block removed, so the rollback rebuilds the
            // source only once it may have been changed.
            sourceTouched = true;
            if (sel.m_128461_("type").equals("jsg_gate")) {
                BlockEntity base = source.m_7702_(origin);
                previousNetwork = base.getClass().getMethod("getNetwork").invoke(base);
                oldPos = base.getClass().getMethod("getStargatePos").invoke(base);
                if (oldPos != null && previousNetwork != null) {
                    // Uses the first public method named removeStargate that takes one parameter;
                    // if none exists, orElseThrow throws NoSuchElementException, which enters the
                    // rollback.
                    Method removal = Arrays.stream(previousNetwork.getClass().getMethods())
                        .filter(m -> m.getName().equals("removeStargate") && m.getParameterCount() == 1).findFirst().orElseThrow();
                    removal.invoke(previousNetwork, oldPos);
                }
                base.getClass().getMethod("onGateUnmerged", boolean.class).invoke(base, false);
            }
            // Flags 18: notify clients without neighbour shape updates
            for (Piece p : items) { source.m_46747_(p.source); if (!source.m_7731_(p.source, Blocks.f_50016_.m_49966_(), 18)) throw new IllegalStateException("Suppression echouee"); }
            // Pieces are placed in list order, so for a gate the base is placed first.
            for (Piece p : items) place(target, p.dest, p.state, p.nbt);
            if (sel.m_128461_("type").equals("jsg_gate")) {
                BlockEntity fresh = target.m_7702_(dest);
                if (fresh == null) throw new IllegalStateException("Base reconstruite absente");
                fresh.getClass().getMethod("refresh").invoke(fresh);
                Object helper = fresh.getClass().getMethod("getMergeHelper").invoke(fresh);
                // Boolean.class, not boolean.class, matches the boxed parameter type the method is
                // looked up with.
                helper.getClass().getMethod("updateMemberStateAndCheck", Boolean.class).invoke(helper, Boolean.TRUE);
                if (!(Boolean) fresh.getClass().getMethod("isMerged").invoke(fresh)) throw new IllegalStateException("Reassemblage incomplet");
            } else {
                BlockEntity fresh = target.m_7702_(dest);
                // The explicit one-element array makes the null reach the method as its argument
                // instead of being read as a missing argument array.
                if (fresh != null && inherits(fresh, "DHDAbstractBE")) fresh.getClass().getMethod("setLinkedDevice", BlockPos.class).invoke(fresh, new Object[]{null});
            }
            return null;
        } catch (Exception ex) {
            // Best-effort rollback: clear the destination, restore what was there, then rebuild the source
            try {
                // Every planned destination is cleared, including ones not yet written, before the
                // backups are placed back; source blocks are rebuilt only when sourceTouched is
                // set. An exception inside this block silently skips the remaining rollback steps.
                for (Piece p : items) { target.m_46747_(p.dest); target.m_7731_(p.dest, Blocks.f_50016_.m_49966_(), 18); }
                for (Piece p : destBackup) place(target, p.dest, p.state, p.nbt);
                if (sourceTouched) for (Piece p : items) place(source, p.source, p.state, p.nbt);
                if (sourceTouched && sel.m_128461_("type").equals("jsg_gate")) {
                    BlockEntity restored = source.m_7702_(origin);
                    if (restored != null) restored.getClass().getMethod("refresh").invoke(restored);
                }
            } catch (Exception ignored) {}
            ex.printStackTrace();
            // The player message names the exception class and its message; the stack trace goes
            // to standard error.
            return "JSG experimental : echec " + ex.getClass().getSimpleName() + " : " + ex.getMessage() + " (rollback tente). Restaure ta sauvegarde si necessaire.";
        }
    }

    /**
     * Writes a state and optional block-entity data at pos, throwing IllegalStateException when
     * the level refuses the block change. The state is set only when a different instance is
     * present, since block states are shared instances. The saved data is copied and its x, y and
     * z are rewritten to pos, so the recreated entity belongs to the new position and not the one
     * it was saved from.
     */
    private static void place(ServerLevel world, BlockPos pos, BlockState state, CompoundTag nbt) {
        if (world.m_8055_(pos) != state && !world.m_7731_(pos, state, 18)) throw new IllegalStateException("Placement echoue " + pos);
        if (nbt != null) {
            CompoundTag copy = nbt.m_6426_();
            copy.m_128405_("x", pos.m_123341_()); copy.m_128405_("y", pos.m_123342_()); copy.m_128405_("z", pos.m_123343_());
            BlockEntity newBE = BlockEntity.m_155241_(pos, state, copy);
            // Null means the saved data could not be turned into a block entity for this state.
            if (newBE == null) throw new IllegalStateException("BE inconnu : " + pos);
            // Marking the entity changed makes the level save it.
            world.m_151523_(newBE); newBE.m_6596_();
        }
        world.m_7260_(pos, state, state, 3);
    }
}
