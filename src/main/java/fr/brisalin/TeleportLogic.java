/*
 * Moves a player's selected target to a chosen position and dimension in two stages. The target
 * can be an entity, a single block, a cuboid region of at most 4096 positions, or a JSG gate/DHD
 * selection handed to JsgExperimental. The select methods store a selection compound under a key
 * in the operator's persistent data, and preview and execute both validate it against the
 * destination. Execute then plays the outgoing beam, holds a selected mob still and queues a
 * Pending job, which the Scheduler's level tick hook passes to finish once its ready tick is
 * reached in its source level. Block moves snapshot every cell, clear the sources, place at the
 * destination and try to restore both sides on failure, while the in-memory state shared between
 * ticks lives in the static PENDING list and STASIS map.
 */
package fr.brisalin;

import fr.brisalin.compat.JsgExperimental;
import fr.brisalin.compat.JsgInspection;
import fr.brisalin.network.Network;
import fr.brisalin.registry.ModContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

public final class TeleportLogic {
    /**
     * Persistent-data key of the operator's current selection compound, whose "type" string
     * chooses the branch in preview, execute, finish and beamDimensions.
     */
    private static final String KEY = "asgard_selection";
    /**
     * Persistent-data key holding the first corner while a region is half chosen; its presence is
     * what makes the next corner click complete the region.
     */
    private static final String CORNER = "asgard_corner";
    /**
     * Upper bound on region positions, checked when the region is chosen and again in snapshot.
     */
    private static final int MAX_VOLUME = 4096;
    /**
     * Queued transfers; execute refuses a second job for an operator who already has one, and
     * nothing else adds here, so each operator has at most one entry.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Mobs currently held still, keyed by entity UUID; written by freeze and finish, emptied by
     * unfreeze and maintainStasis.
     */
    private static final Map<UUID, Stasis> STASIS = new HashMap<>();

    // Holds a mob in place (AI off, no motion) until its release tick, remembering its previous NoAI flag.
    private static void freeze(Entity entity, ServerLevel level, int ticks) {
        if (entity instanceof Mob mob) {
            // The release tick is the current level time plus ticks, e.g. 100 after execute's 28 +
            // 72. Calling again for the same entity overwrites its entry, so the saved flag
            // becomes whatever the mob has at that moment.
            STASIS.put(entity.m_20148_(), new Stasis(level, mob.m_21525_(), level.m_46467_() + ticks));
            mob.m_21557_(true);
            mob.m_20256_(Vec3.f_82478_);
            mob.f_19864_ = true;
        }
    }

    /**
     * Drops the entity's entry and, for a Mob that had one, restores the saved flag at once
     * instead of waiting for the release tick; an entity without an entry is left unchanged.
     */
    private static void unfreeze(Entity entity) {
        Stasis stasis = STASIS.remove(entity.m_20148_());
        if (stasis != null && entity instanceof Mob mob) mob.m_21557_(stasis.priorNoAi());
    }

    /**
     * Runs each level tick before pending jobs are processed, and only touches entries owned by
     * this level, so each level's tick sweeps its own mobs.
     */
    private static void maintainStasis(ServerLevel level) {
        Iterator<Map.Entry<UUID, Stasis>> it = STASIS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Stasis> entry = it.next();
            Stasis st = entry.getValue();
            if (st.level() != level) continue;
            Entity e = level.m_8791_(entry.getKey());
            // An unloaded entity keeps its entry, so its flag is restored once it loads again;
            // a removed one drops it.
            if (e == null) continue;
            // A removed entity loses its entry without any flag restore.
            if (e.m_213877_()) { it.remove(); continue; }
            if (e instanceof Mob mob) {
                // Past the release tick the saved flag is restored and the entry ends; before it,
                // AI-off and zero motion are applied again, renewing the hold every tick.
                if (level.m_46467_() >= st.releaseTick()) { mob.m_21557_(st.priorNoAi()); it.remove(); }
                else { mob.m_21557_(true); mob.m_20256_(Vec3.f_82478_); mob.f_19864_ = true; }
            } else it.remove();
        }
    }

    /**
     * One queued transfer: the operator, their selection, the destination, both levels, the
     * source-level time from which the Scheduler may run it, and the beam size reused for the
     * arrival effect.
     */
    private record Pending(UUID operator, CompoundTag selection, BlockPos destination,
                           ServerLevel source, ServerLevel target, long readyTick,
                           float beamWidth, float beamHeight) {}
    /**
     * One block to move: its source and destination, its state, and its block entity data or null
     * when it has none. moveCells also uses it with from equal to to as a backup of destination
     * contents.
     */
    private record Cell(BlockPos from, BlockPos to, BlockState state, CompoundTag nbt) {}
    /**
     * The level that owns the hold, the flag to restore, and the level time at which the hold
     * ends.
     */
    private record Stasis(ServerLevel level, boolean priorNoAi, long releaseTick) {}
    private TeleportLogic() {}

    /**
     * Replaces any earlier selection with this entity's UUID; every later step looks the entity up
     * again by that UUID, so it may move or unload in between.
     */
    public static void selectEntity(ServerPlayer player, Entity target) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", "entity");
        tag.m_128362_("uuid", target.m_20148_());
        player.getPersistentData().m_128365_(KEY, tag);
        msg(player, "§b[Asgard] Entite selectionnee : " + target.m_7755_().getString());
    }

    /**
     * JSG blocks go to JsgExperimental, trying whole-structure selection and then member
     * selection; if both return null nothing is stored and the old selection stays. For other
     * blocks a nearby DHD and then a nearby gate are tried before a plain single-block selection.
     */
    public static void selectBlock(ServerPlayer player, BlockPos pos) {
        CompoundTag special = null;
        if (JsgInspection.isJsgBlock(player.m_284548_(), pos)) {
            special = JsgExperimental.select(player, pos);
            if (special == null) special = JsgExperimental.selectMember(player, pos);
            if (special == null) return;
        } else {
            special = JsgExperimental.selectNearbyDhd(player, pos);
            if (special == null) special = JsgExperimental.selectNearbyGate(player, pos);
        }
        if (special != null) {
            player.getPersistentData().m_128365_(KEY, special);
            // Clearing the stored corner abandons any half-made region whenever a new block
            // selection is made.
            player.getPersistentData().m_128473_(CORNER);
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", "block");
        // The position is stored as the long from m_121878_ and read back through
        // BlockPos.m_122022_ by later steps.
        tag.m_128356_("pos", pos.m_121878_());
        player.getPersistentData().m_128365_(KEY, tag);
        player.getPersistentData().m_128473_(CORNER);
        msg(player, "§b[Asgard] Bloc selectionne : " + pos.m_123344_());
    }

    /**
     * Two calls build a region: the first stores corner A, the second pairs it with this position.
     * JSG blocks are refused here with a hint to select them without Shift.
     */
    public static void selectRegionCorner(ServerPlayer player, BlockPos pos) {
        CompoundTag data = player.getPersistentData();
        if (JsgInspection.isJsgBlock(player.m_284548_(), pos)) {
            msg(player, "§6[Asgard/JSG] Pour deplacer une Stargate/DHD, fais un clic droit sans Shift sur sa base. Shift sert aux constructions ordinaires.");
            return;
        }
        if (!data.m_128441_(CORNER)) {
            data.m_128356_(CORNER, pos.m_121878_());
            msg(player, "§b[Asgard] Coin A : " + pos.m_123344_() + " - shift + clic droit pour le coin B");
            return;
        }
        // The stored corner is cleared before the size check, so after a refused region the next
        // click starts again as corner A.
        BlockPos a = BlockPos.m_122022_(data.m_128454_(CORNER));
        data.m_128473_(CORNER);
        // Inclusive extent per axis, multiplied in long: corners (0,0,0) and (15,15,15) give
        // 16*16*16 = 4096 and are allowed, while (0,0,0) and (16,15,15) give 4352 and are refused.
        long count = (Math.abs(pos.m_123341_()-a.m_123341_())+1L)*(Math.abs(pos.m_123342_()-a.m_123342_())+1L)*(Math.abs(pos.m_123343_()-a.m_123343_())+1L);
        if (count > MAX_VOLUME) { error(player, "Zone trop grande : " + count + " blocs (maximum " + MAX_VOLUME + ")."); return; }
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", "region");
        tag.m_128356_("a", a.m_121878_());
        tag.m_128356_("b", pos.m_121878_());
        data.m_128365_(KEY, tag);
        msg(player, "§a[Asgard] Zone selectionnee : " + count + " positions. La destination correspond au coin minimal XYZ.");
    }

    /**
     * Runs the same checks as execute, then marks the destination volume with particles in the
     * target level, without queuing anything or moving blocks. Unlike execute, the source is
     * always the operator's own level and no safe-landing search is done for player targets.
     */
    public static void preview(ServerPlayer player, BlockPos dest, String dimension) {
        CompoundTag selection = player.getPersistentData().m_128469_(KEY).m_6426_();
        if (selection.m_128456_()) { error(player, "Selectionne une cible avant la previsualisation."); return; }
        ResourceLocation id = ResourceLocation.m_135820_(dimension);
        if (id == null) { error(player, "Dimension invalide."); return; }
        ServerLevel source = player.m_284548_();
        ServerLevel target = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (target == null) { error(player, "Dimension inexistante."); return; }
        // Both dest and the position above it must pass prepareDestination, because entity
        // arrivals need two blocks of room.
        if (!prepareDestination(target, dest) || !prepareDestination(target, dest.m_7494_())) { error(player, "Zone de destination inaccessible."); return; }
        String type = selection.m_128461_("type"), issue;
        if (type.equals("entity")) {
            Entity entity = selection.m_128403_("uuid") ? source.m_8791_(selection.m_128342_("uuid")) : null;
            if (entity == null) { error(player, "Cible introuvable."); return; }
            // An entity arrival is refused unless the collision shapes at dest and the block above
            // it are clear.
            issue = target.m_8055_(dest).m_60812_(target, dest).m_83281_() && target.m_8055_(dest.m_7494_()).m_60812_(target, dest.m_7494_()).m_83281_() ? null : "Arrivee obstruee.";
        } else if (type.equals("jsg_gate") || type.equals("jsg_dhd")) {
            issue = JsgExperimental.preflight(source, target, selection, dest);
        } else if (type.equals("block") || type.equals("region")) {
            issue = validateCells(source, target, selection, dest);
        } else { error(player, "Selection invalide."); return; }
        if (issue != null) { error(player, "Previsualisation refusee : " + issue); return; }
        // The marker box defaults to one block; a region uses its inclusive extent on each axis.
        int sx=1, sy=1, sz=1;
        if (type.equals("region")) {
            BlockPos a = BlockPos.m_122022_(selection.m_128454_("a")), b = BlockPos.m_122022_(selection.m_128454_("b"));
            sx = Math.abs(a.m_123341_()-b.m_123341_())+1;
            sy = Math.abs(a.m_123342_()-b.m_123342_())+1;
            sz = Math.abs(a.m_123343_()-b.m_123343_())+1;
        }
        // Particle marker on each of the eight corners of the destination volume.
        for (int yi=0; yi<=1; yi++) for (int xi=0; xi<=1; xi++) for (int zi=0; zi<=1; zi++) {
            // Each corner is dest plus 0 or the size on each axis, so a 3x2x4 region with dest
            // (10,64,10) gets markers from (10,64,10) to (13,66,14).
            double px=dest.m_123341_()+(xi==0?0:sx), py=dest.m_123342_()+(yi==0?0:sy), pz=dest.m_123343_()+(zi==0?0:sz);
            target.m_8767_(ParticleTypes.f_123810_, px, py, pz, 14, 0.11, 0.11, 0.11, 0.015);
        }
        msg(player, "§a[Asgard] Destination valide : " + dest.m_123344_() + " (" + dimension + "). Repere lumineux temporaire. Aucun bloc deplace.");
        if (source != target) msg(player, "§7Le repere est visible uniquement aux joueurs dans la dimension de destination.");
    }

    /**
     * Returns preferred itself when it is a safe landing, otherwise the first safe position
     * straight above it, or null. Positions below the minimum height, within two blocks of the
     * maximum, or failing m_46805_ are refused outright.
     */
    public static BlockPos safePlayerDestination(ServerLevel level, BlockPos preferred) {
        if (preferred.m_123342_() < level.m_141937_() || preferred.m_123342_() >= level.m_151558_()-2 || !level.m_46805_(preferred)) return null;
        int terrain = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, preferred.m_123341_(), preferred.m_123343_());
        if (isSafePlayerLanding(level, preferred)) return preferred;
        // Search upward, starting no lower than the terrain surface, for at most 128 blocks.
        int from = Math.max(preferred.m_123342_()+1, terrain);
        for (int y=from; y<level.m_151558_()-2 && y<from+128; y++) {
            BlockPos candidate = new BlockPos(preferred.m_123341_(), y, preferred.m_123343_());
            if (isSafePlayerLanding(level, candidate)) return candidate;
        }
        return null;
    }

    /**
     * A landing needs clear collision shapes at feet and head, a floor whose collision shape is
     * not clear, feet, head and floor all passing the m_6425_ / m_76178_ check, and a floor that
     * is none of three excluded blocks. The minimum height itself is refused here, one block
     * stricter than safePlayerDestination's first check.
     */
    private static boolean isSafePlayerLanding(ServerLevel level, BlockPos pos) {
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_()-2) return false;
        BlockPos head = pos.m_7494_(), floor = pos.m_7495_();
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(head).m_60812_(level, head).m_83281_()
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(head).m_76178_()
                && level.m_6425_(floor).m_76178_()
                && !level.m_8055_(floor).m_60812_(level, floor).m_83281_()
                && !level.m_8055_(floor).m_60713_(Blocks.f_50450_)
                && !level.m_8055_(floor).m_60713_(Blocks.f_50128_)
                && !level.m_8055_(floor).m_60713_(Blocks.f_50683_);
    }

    /**
     * Checks the selection against the destination, starts the outgoing effects and queues the
     * job; the transfer itself happens later in finish. Each refusal sends one error and returns
     * before any entity is held or any job is queued.
     */
    public static void execute(ServerPlayer player, BlockPos dest, String dimension) {
        if (!player.getPersistentData().m_128441_(KEY)) { error(player, "Selectionne d'abord une cible."); return; }
        ResourceLocation id = ResourceLocation.m_135820_(dimension);
        if (id == null) { error(player, "Identifiant de dimension invalide."); return; }
        ServerLevel source = player.m_284548_();
        CompoundTag currentSelection = player.getPersistentData().m_128469_(KEY);
        if ("entity".equals(currentSelection.m_128461_("type")) && currentSelection.m_128403_("uuid")) {
            // When the selected entity is an online player, that player's level becomes the
            // source, so a player in another dimension can be sent; other entities are looked up
            // in the operator's level.
            ServerPlayer selectedPlayer = player.m_20194_().m_6846_().m_11259_(currentSelection.m_128342_("uuid"));
            if (selectedPlayer != null) source = selectedPlayer.m_284548_();
        }
        ServerLevel target = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (target == null) { error(player, "Dimension inexistante."); return; }
        for (Pending job : PENDING) if (job.operator.equals(player.m_20148_())) { error(player, "Teleportation deja en cours."); return; }
        if (!prepareDestination(target, dest) || !prepareDestination(target, dest.m_7494_())) {
            error(player, "Destination hors limites ou chunk impossible a charger.");
            return;
        }
        CompoundTag selection = player.getPersistentData().m_128469_(KEY).m_6426_();
        String type = selection.m_128461_("type");
        // Player targets are moved up to the landing found by safePlayerDestination; other
        // entities keep dest as given.
        if (type.equals("entity") && selection.m_128403_("uuid") && player.m_20194_().m_6846_().m_11259_(selection.m_128342_("uuid")) != null) {
            BlockPos safe = safePlayerDestination(target, dest);
            if (safe == null) { error(player, "Aucune position sure au-dessus de la destination."); return; }
            dest = safe;
        }
        BlockPos start;
        if (type.equals("entity")) {
            if (!selection.m_128403_("uuid")) { error(player, "Entite invalide."); return; }
            Entity entity = source.m_8791_(selection.m_128342_("uuid"));
            if (entity == null) { error(player, "Entite introuvable dans cette dimension."); return; }
            // Across dimensions, an entity failing either m_20159_ or m_20160_ is refused with the
            // dismount-and-passengers message.
            if (target != source && (entity.m_20159_() || entity.m_20160_())) {
                error(player, "Descends de la monture et retire les passagers avant un voyage inter-dimension.");
                return;
            }
            // start only places the outgoing beam and sound; finish looks the entity up again.
            start = entity.m_20183_();
        } else if (type.equals("jsg_gate") || type.equals("jsg_dhd")) {
            start = BlockPos.m_122022_(selection.m_128454_("pos"));
        } else if (type.equals("block")) {
            start = BlockPos.m_122022_(selection.m_128454_("pos"));
        } else if (type.equals("region")) {
            BlockPos a = BlockPos.m_122022_(selection.m_128454_("a")), b = BlockPos.m_122022_(selection.m_128454_("b"));
            // A region's start is its minimal corner on every axis, the point that snapshot maps
            // onto dest.
            start = new BlockPos(Math.min(a.m_123341_(),b.m_123341_()), Math.min(a.m_123342_(),b.m_123342_()), Math.min(a.m_123343_(),b.m_123343_()));
        } else { error(player, "Selection invalide."); return; }
        if (type.equals("entity")) {
            if (!target.m_8055_(dest).m_60812_(target, dest).m_83281_() || !target.m_8055_(dest.m_7494_()).m_60812_(target, dest.m_7494_()).m_83281_()) {
                error(player, "Destination obstruee."); return;
            }
        } else if (type.equals("jsg_gate") || type.equals("jsg_dhd")) {
            String issue = JsgExperimental.preflight(source, target, selection, dest);
            if (issue != null) { error(player, issue); return; }
        } else {
            String issue = validateCells(source, target, selection, dest);
            if (issue != null) { error(player, issue); return; }
        }

        // A selected mob is held for 100 ticks, which covers the 24-tick wait before finish;
        // finish replaces this with a 28-tick hold after arrival.
        if (type.equals("entity")) {
            Entity selected = source.m_8791_(selection.m_128342_("uuid"));
            if (selected != null) freeze(selected, source, 28 + 72);
        }
        // Computed once and stored in the job, so the arrival beam has the same size as the
        // outgoing one.
        float[] dimensions = beamDimensions(source, selection);
        // A region's beam is centred horizontally over it by beamOrigin; other selections use
        // start.
        Network.sendBeam(source, beamOrigin(start, selection), false, dimensions[0], dimensions[1]);
        source.m_5594_(null, start, ModContent.BEAM_OUT.get(), SoundSource.BLOCKS, 1.7F, 1.0F);
        // The actual transfer runs in the scheduler once the outgoing beam has played.
        PENDING.add(new Pending(player.m_20148_(), selection, dest.m_7949_(), source, target, source.m_46467_()+24L, dimensions[0], dimensions[1]));
        msg(player, "§b[Asgard] Faisceau engage...");
    }

    /**
     * Forge event subscriber that drives both the mob holds and the queued jobs from each server
     * level's tick event.
     */
    @Mod.EventBusSubscriber(modid = AsgardMod.ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class Scheduler {
        @SubscribeEvent
        public static void tick(TickEvent.LevelTickEvent event) {
            // Only the END phase of server levels is handled, so each hold and job is processed
            // once per tick of its own level.
            if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel world)) return;
            // Holds are swept before jobs run, so finish writes to STASIS only after that map's
            // iteration has ended.
            TeleportLogic.maintainStasis(world);
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending task = it.next();
                if (task.source == world && world.m_46467_() >= task.readyTick) {
                    // The job is removed before it runs, so a failing or throwing finish is never
                    // retried.
                    it.remove();
                    // If the operator is not found by UUID the job is dropped and any held entity
                    // is released at once.
                    ServerPlayer player = world.m_7654_().m_6846_().m_11259_(task.operator);
                    if (player != null) TeleportLogic.finish(player, task);
                    else if (task.selection.m_128403_("uuid")) {
                        Entity abandoned = task.source.m_8791_(task.selection.m_128342_("uuid"));
                        if (abandoned != null) unfreeze(abandoned);
                    }
                }
            }
        }
    }

    /**
     * Second stage of execute: checks the destination again, performs the move for the selection
     * type, then plays the arrival beam and sound. Each failure reports to the operator, and
     * entity failures after the lookup also release the hold.
     */
    private static void finish(ServerPlayer player, Pending job) {
        String type = job.selection.m_128461_("type");
        // The world may have changed during the 24 ticks since execute, so the destination chunk
        // is prepared again; only dest is checked here, and the block above is checked in the
        // entity branch.
        if (!prepareDestination(job.target, job.destination)) {
            error(player, "Destination indisponible.");
            return;
        }
        try {
            if (type.equals("entity")) {
                Entity entity = job.source.m_8791_(job.selection.m_128342_("uuid"));
                if (entity == null) { error(player, "Entite disparue."); return; }
                if (!job.target.m_8055_(job.destination).m_60812_(job.target, job.destination).m_83281_() || !job.target.m_8055_(job.destination.m_7494_()).m_60812_(job.target, job.destination.m_7494_()).m_83281_()) {
                    unfreeze(entity);
                    error(player, "Destination obstruee."); return;
                }
                // The flag saved by the first freeze is read before any unfreeze, so the hold
                // after arrival restores the mob's original flag rather than the forced one.
                boolean initialNoAi = entity instanceof Mob && STASIS.containsKey(entity.m_20148_()) ? STASIS.get(entity.m_20148_()).priorNoAi() : false;
                if (entity instanceof ServerPlayer targetPlayer) {
                    // Players are moved to the block centre with their rotation kept; they never
                    // have a hold because freeze only acts on Mob.
                    targetPlayer.m_8999_(job.target, job.destination.m_123341_()+0.5, job.destination.m_123342_(), job.destination.m_123343_()+0.5, targetPlayer.m_146908_(), targetPlayer.m_146909_());
                } else if (job.source == job.target) {
                    // Same-level move: reposition, then swap the long hold for a 28-tick one; the
                    // next line overwrites the entry freeze just made so it carries the original
                    // flag.
                    entity.m_6021_(job.destination.m_123341_()+0.5, job.destination.m_123342_(), job.destination.m_123343_()+0.5);
                    unfreeze(entity); freeze(entity, job.target, 28);
                    if (entity instanceof Mob) STASIS.put(entity.m_20148_(), new Stasis(job.target, initialNoAi, job.target.m_46467_()+28L));
                } else {
                    // Across levels the teleporter supplies the exact centred position with zero
                    // velocity and the current rotation, and placeEntity returns
                    // reposition.apply(false).
                    Entity arrived = entity.changeDimension(job.target, new ITeleporter() {
                        @Override public PortalInfo getPortalInfo(Entity moving, ServerLevel destination, Function<ServerLevel, PortalInfo> vanilla) {
                            return new PortalInfo(new Vec3(job.destination.m_123341_()+0.5, job.destination.m_123342_(), job.destination.m_123343_()+0.5), Vec3.f_82478_, moving.m_146908_(), moving.m_146909_());
                        }
                        @Override public Entity placeEntity(Entity moving, ServerLevel currentWorld, ServerLevel targetWorld, float yaw, Function<Boolean, Entity> reposition) {
                            return reposition.apply(false);
                        }
                    });
                    // A null or removed result is treated as a refused change: the original entity
                    // is released and an error is shown.
                    if (arrived == null || arrived.m_213877_()) { unfreeze(entity); error(player, "Le changement de dimension a ete refuse par le jeu ou un autre mod."); return; }
                    // Position and velocity are set again on the arrived entity, and the hold
                    // moves from the old entity's entry to the arrived one with the original flag.
                    arrived.m_6021_(job.destination.m_123341_()+0.5, job.destination.m_123342_(), job.destination.m_123343_()+0.5);
                    arrived.m_20334_(0.0, 0.0, 0.0);
                        unfreeze(entity); freeze(arrived, job.target, 28);
                        if (arrived instanceof Mob) STASIS.put(arrived.m_20148_(), new Stasis(job.target, initialNoAi, job.target.m_46467_()+28L));
                }
            } else if (type.equals("jsg_gate") || type.equals("jsg_dhd")) {
                // JSG moves are handed to JsgExperimental; a non-null string is the error to show.
                String issue = JsgExperimental.transfer(job.source, job.target, job.selection, job.destination);
                if (issue != null) { error(player, issue); return; }
            } else {
                // For blocks and regions moveCells validates again, moves and rolls back on
                // failure, returning a message instead of throwing.
                String issue = moveCells(job.source, job.target, job.selection, job.destination);
                if (issue != null) { error(player, issue); return; }
            }
            // Arrival effects use the stored beam size at the destination, centred by beamOrigin
            // for regions.
            Network.sendBeam(job.target, beamOrigin(job.destination, job.selection), true, job.beamWidth, job.beamHeight);
            job.target.m_5594_(null, job.destination, ModContent.BEAM_IN.get(), SoundSource.BLOCKS, 1.7F, 1.0F);
            msg(player, "§a[Asgard] Teleportation terminee !");
        } catch (Exception ex) {
            // On an unexpected exception, a held entity still in the source level is released
            // before the error is reported.
            if (type.equals("entity") && job.selection.m_128403_("uuid")) {
                Entity stillHere = job.source.m_8791_(job.selection.m_128342_("uuid"));
                if (stillHere != null) unfreeze(stillHere);
            }
            ex.printStackTrace();
            error(player, "Transfert interrompu : " + ex.getClass().getSimpleName() + " - voir latest.log pour la trace complete.");
        }
    }

    /**
     * For a region, offsets min by half the x and z extents using integer division; corners
     * differing by 9 in x and 5 in z give an offset of (4,0,2). Other selections return min
     * unchanged.
     */
    private static BlockPos beamOrigin(BlockPos min, CompoundTag selection) {
        if (!selection.m_128461_("type").equals("region")) return min;
        BlockPos a = BlockPos.m_122022_(selection.m_128454_("a")), b = BlockPos.m_122022_(selection.m_128454_("b"));
        return min.m_7918_(Math.abs(a.m_123341_()-b.m_123341_())/2, 0, Math.abs(a.m_123343_()-b.m_123343_())/2);
    }

    /**
     * Returns {width, height}. For a region, width is the larger horizontal extent plus 1.5 and
     * height is the y difference plus 3.5, each capped at 64, so a 10x4x6 region gives 11.5 by
     * 6.5. Gate, DHD and block have fixed sizes, an entity found in source gets at least 2.5 by
     * 4.5, and anything else gets 3 by 5.
     */
    private static float[] beamDimensions(ServerLevel source, CompoundTag selection) {
        String type = selection.m_128461_("type");
        if (type.equals("region")) {
            BlockPos a = BlockPos.m_122022_(selection.m_128454_("a")), b = BlockPos.m_122022_(selection.m_128454_("b"));
            float w = Math.max(Math.abs(a.m_123341_()-b.m_123341_())+1, Math.abs(a.m_123343_()-b.m_123343_())+1) + 1.5F;
            return new float[]{Math.min(64.0F, w), Math.min(64.0F, Math.abs(a.m_123342_()-b.m_123342_())+3.5F)};
        }
        if (type.equals("jsg_gate")) return new float[]{11.0F, 12.0F};
        if (type.equals("jsg_dhd")) return new float[]{3.5F, 4.5F};
        if (type.equals("block")) return new float[]{2.8F, 4.5F};
        if (type.equals("entity") && selection.m_128403_("uuid")) {
            Entity e = source.m_8791_(selection.m_128342_("uuid"));
            if (e != null) return new float[]{(float)Math.max(2.5, e.m_20205_()+1.7), (float)Math.max(4.5, e.m_20206_()+3.0)};
        }
        return new float[]{3.0F, 5.0F};
    }

    /**
     * Builds one Cell per position of the block or region, mapping each source position relative
     * to the minimal corner onto dest. Throws IllegalArgumentException for an oversize region, a
     * source failing allowedPosition or a destination failing prepareDestination; validateCells
     * turns that into a message.
     */
    private static List<Cell> snapshot(ServerLevel source, ServerLevel target,
                                       CompoundTag selection, BlockPos dest) {
        BlockPos a, b;
        if (selection.m_128461_("type").equals("block")) a = b = BlockPos.m_122022_(selection.m_128454_("pos"));
        else { a = BlockPos.m_122022_(selection.m_128454_("a")); b = BlockPos.m_122022_(selection.m_128454_("b")); }
        BlockPos min = new BlockPos(Math.min(a.m_123341_(),b.m_123341_()), Math.min(a.m_123342_(),b.m_123342_()), Math.min(a.m_123343_(),b.m_123343_()));
        BlockPos max = new BlockPos(Math.max(a.m_123341_(),b.m_123341_()), Math.max(a.m_123342_(),b.m_123342_()), Math.max(a.m_123343_(),b.m_123343_()));
        // The volume is recomputed from the stored corners, so the cap holds however the selection
        // tag was made.
        long volume = ((long)max.m_123341_()-min.m_123341_()+1L)*((long)max.m_123342_()-min.m_123342_()+1L)*((long)max.m_123343_()-min.m_123343_()+1L);
        if (volume > MAX_VOLUME) throw new IllegalArgumentException("Region trop grande");
        List<Cell> cells = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            BlockPos from = p.m_7949_();
            // to = dest + (from - min): with min (100,64,200), from (102,65,200) and dest
            // (0,70,0), the cell lands at (2,71,0).
            BlockPos to = dest.m_7918_(from.m_123341_()-min.m_123341_(), from.m_123342_()-min.m_123342_(), from.m_123343_()-min.m_123343_());
            // Destination chunks are prepared per cell, so a region spanning several chunks has
            // each of them prepared.
            if (!allowedPosition(source, from) || !prepareDestination(target, to)) throw new IllegalArgumentException("Chunk source non charge, ou destination hors limite");
            BlockState state = source.m_8055_(from);
            BlockEntity be = source.m_7702_(from);
            // Block entity data is captured now so that place can rebuild it at the destination.
            CompoundTag data = be == null ? null : be.m_187480_();
            cells.add(new Cell(from, to, state, data));
        }
        return cells;
    }

    /**
     * Returns null when the block or region may be moved, otherwise the message to show. It runs
     * from preview, from execute and again inside moveCells just before moving.
     */
    private static String validateCells(ServerLevel source, ServerLevel target,
                                        CompoundTag selection, BlockPos dest) {
        List<Cell> cells;
        try { cells = snapshot(source, target, selection, dest); }
        catch (Exception ex) { return "Selection invalide : " + ex.getMessage(); }
        Set<BlockPos> origins = new HashSet<>();
        for (Cell c : cells) origins.add(c.from);
        // Within one level, a cell landing on another selected position is refused unless from
        // equals to, which only happens when dest is the minimal corner and nothing moves at all.
        if (source == target) for (Cell c : cells) if (origins.contains(c.to) && !c.from.equals(c.to)) return "Zones source et destination chevauchantes : deplace la construction plus loin.";
        for (Cell c : cells) {
            if (!allowedPosition(source, c.from) || !prepareDestination(target, c.to)) return "Chunk source non charge ou destination invalide.";
            // States of these three blocks are rejected with the portal message.
            if (c.state.m_60713_(Blocks.f_50142_) || c.state.m_60713_(Blocks.f_50257_) || c.state.m_60713_(Blocks.f_50446_)) return "Portail detecte : transfert bloque pour eviter sa destruction. Selectionne le cadre seul.";
            // Blocks.f_50752_ and any state with a negative m_60800_ value are refused as
            // unbreakable.
            if (c.state.m_60713_(Blocks.f_50752_) || c.state.m_60800_(source, c.from) < 0) return "Bloc incassable dans la selection.";
            // A destination must pass m_60795_ unless, within the same level, it is itself one of
            // the selected positions.
            if (!target.m_8055_(c.to).m_60795_() && !(source == target && origins.contains(c.to))) return "Destination occupee : " + c.to.m_123344_();
            ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(c.state.m_60734_());
            // Registry names containing stargate or dhd, or in the jsg_core namespace, are refused
            // on this path with a pointer to the JSG selection.
            if (blockId != null && (blockId.m_135815_().contains("stargate") || blockId.m_135815_().contains("dhd") || blockId.m_135827_().contains("stargate") || blockId.m_135827_().equals("jsg_core"))) return "Une Stargate ou un DHD JSG est inclus dans la selection ordinaire. Pour le transfert experimental, vise la base ou un segment JSG avec la telecommande SANS Shift, puis lance la teleportation. Les regions mixtes restent bloquees.";
            // Only blocks with block entity data get the keyword filter: an unidentified block is
            // refused, as is the jsg or jsg_core namespace or a path containing any listed word,
            // e.g. a path with "cable" in it.
            if (c.nbt != null) {
                if (blockId == null) return "Bloc a donnees non identifie : " + c.from.m_123344_();
                String path = blockId.m_135815_().toLowerCase(Locale.ROOT);
                String namespace = blockId.m_135827_();
                if (namespace.equals("jsg") || namespace.equals("jsg_core") || path.contains("controller") || path.contains("gateway") || path.contains("quantum") || path.contains("reactor") || path.contains("multiblock") || path.contains("cable") || path.contains("pipe") || path.contains("network")) return "Bloc modde relie a un reseau non transportable generiquement : " + blockId;
            }
        }
        // A single-block selection whose state passes m_60795_ is refused as empty.
        return selection.m_128461_("type").equals("block") && cells.get(0).state.m_60795_() ? "Bloc source vide." : null;
    }

    /**
     * Moves every cell in three passes: clear each source, place each cell at its destination,
     * then send update notifications at the sources. Any exception leads to a best-effort restore
     * of both sides and is returned as a message.
     */
    private static String moveCells(ServerLevel source, ServerLevel target,
                                    CompoundTag selection, BlockPos dest) {
        // Validated again because blocks may have changed since execute checked them.
        String issue = validateCells(source, target, selection, dest);
        if (issue != null) return issue;
        List<Cell> cells = snapshot(source, target, selection, dest);
        boolean same = source == target, noMove = true;
        for (Cell c : cells) if (!c.from.equals(c.to)) { noMove = false; break; }
        // Within one level, a region whose cells all map to themselves is refused as not moving.
        if (same && noMove) return "La zone ne bouge pas.";
        // Destination contents are kept so they can be restored if placement fails.
        Map<BlockPos, Cell> originals = new HashMap<>();
        for (Cell c : cells) {
            BlockPos p = c.to;
            BlockEntity be = target.m_7702_(p);
            originals.put(p, new Cell(p, p, target.m_8055_(p), be == null ? null : be.m_187480_()));
        }
        try {
            for (Cell c : cells) {
                // A source's block entity is removed before its state is cleared.
                if (source.m_7702_(c.from) != null) source.m_46747_(c.from);
                if (!source.m_8055_(c.from).m_60795_()) source.m_7731_(c.from, Blocks.f_50016_.m_49966_(), 18);
            }
            for (Cell c : cells) place(target, c.to, c.state, c.nbt);
            // Source notifications run only after every placement, passing the snapshot state as
            // old and the now-current state as new.
            for (Cell c : cells) source.m_7260_(c.from, c.state, source.m_8055_(c.from), 3);
            return null;
        } catch (Exception ex) {
            // Rollback order: clear the sources again, put back the saved destination contents,
            // then rebuild the sources from the snapshot; each cell is tried on its own so one
            // failure does not stop the rest.
            for (Cell c : cells) try { if (!source.m_8055_(c.from).m_60795_()) source.m_7731_(c.from, Blocks.f_50016_.m_49966_(), 18); } catch (Exception ignored) {}
            for (Cell c : originals.values()) try { place(target, c.to, c.state, c.nbt); } catch (Exception ignored) {}
            for (Cell c : cells) try { place(source, c.from, c.state, c.nbt); } catch (Exception ignored) {}
            ex.printStackTrace();
            return "Echec du transfert, restauration tentee : " + ex.getClass().getSimpleName() + " - " + ex.getMessage();
        }
    }

    /**
     * Sets the state only when it differs by reference from the current one, throwing
     * IllegalStateException if the set is refused. Block entity data is copied with x, y and z
     * rewritten to pos before the block entity is built, so it belongs to the new position and not
     * the source.
     */
    private static void place(ServerLevel level, BlockPos pos, BlockState state, CompoundTag nbt) {
        if (level.m_8055_(pos) != state && !level.m_7731_(pos, state, 18)) throw new IllegalStateException("setBlock a echoue en " + pos + " (" + state + ")");
        if (nbt != null) {
            CompoundTag tag = nbt.m_6426_();
            tag.m_128405_("x", pos.m_123341_()); tag.m_128405_("y", pos.m_123342_()); tag.m_128405_("z", pos.m_123343_());
            BlockEntity be = BlockEntity.m_155241_(pos, state, tag);
            if (be == null) throw new IllegalStateException("NBT incompatible " + pos);
            level.m_151523_(be); be.m_6596_();
        }
        // Final notification passes the same state as both old and new.
        level.m_7260_(pos, state, state, 3);
    }

    /**
     * True when pos passes the m_6857_ bounds check and the height range and a non-null chunk
     * comes back for it. Chunk coordinates are block coordinates shifted right by 4, so x -1 gives
     * chunk -1 and x 31 gives chunk 1. Any exception is logged and treated as false.
     */
    private static boolean prepareDestination(ServerLevel level, BlockPos pos) {
        if (!level.m_6857_().m_61937_(pos) || pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) return false;
        try { return level.m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.f_62326_, true) != null; }
        catch (Exception ex) { System.err.println("[Asgard] Failed to prepare destination chunk " + level.m_46472_().m_135782_() + " / " + pos + ": " + ex); return false; }
    }

    /**
     * Uses the same bounds as prepareDestination plus m_46805_, but fetches no chunk, so source
     * positions are judged only in their present state.
     */
    private static boolean allowedPosition(ServerLevel level, BlockPos pos) {
        return level.m_46805_(pos) && level.m_6857_().m_61937_(pos) && pos.m_123342_() >= level.m_141937_() && pos.m_123342_() < level.m_151558_();
    }

    /**
     * Chat helpers; error prefixes the message with the §c Asgard tag.
     */
    private static void msg(ServerPlayer player, String message) { player.m_213846_(Component.m_237113_(message)); }
    private static void error(ServerPlayer player, String message) { msg(player, "§c[Asgard] " + message); }
}
