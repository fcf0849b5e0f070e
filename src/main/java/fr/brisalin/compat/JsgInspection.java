/*
 * Recognises blocks of the jsg or jsg_core namespaces and reports what a gate or DHD holds,
 * reading through reflection without changing the world. isJsgBlock decides whether inspect
 * handles a click at all. inspect then resolves segments to their base, describes gates through
 * describeGate and reports a DHD's linked position. Reflective errors are reported to the player
 * and not thrown.
 */
package fr.brisalin.compat;

import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class JsgInspection {
    private JsgInspection() {}
    /**
     * True for a block in either namespace, or failing that, for a block entity whose lowercased
     * class name contains jsg together with stargate or dhd.
     */
    public static boolean isJsgBlock(ServerLevel level, BlockPos pos) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        if (id != null && (id.m_135827_().equals("jsg_core") || id.m_135827_().equals("jsg"))) return true;
        BlockEntity tile = level.m_7702_(pos);
        return tile != null && tile.getClass().getName().toLowerCase(Locale.ROOT).contains("jsg") &&
            (tile.getClass().getName().toLowerCase(Locale.ROOT).contains("stargate") || tile.getClass().getName().toLowerCase(Locale.ROOT).contains("dhd"));
    }
    /**
     * Returns false only when the block is not recognised, which leaves the click to the caller;
     * every other path sends at least one message and returns true.
     */
    public static boolean inspect(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (!isJsgBlock(level, pos)) return false;
        BlockEntity be = level.m_7702_(pos);
        if (be == null) { tell(player, "§6[Asgard/JSG] Bloc JSG detecte en " + pos.m_123344_() + ", sans BlockEntity."); return true; }
        String name = be.getClass().getName();
        try {
            // Checked before the base test, so a segment is described through its base.
            if (name.contains("StargateAbstractMemberBE") || hasSuperclass(be, "StargateAbstractMemberBE")) {
                Object base = be.getClass().getMethod("getBaseTile", Level.class).invoke(be, level);
                if (base != null) describeGate(player, base); else tell(player, "§c[Asgard/JSG] Segment non assemble : base Stargate introuvable.");
                return true;
            }
            if ((name.contains("Stargate") && name.contains("BaseBE")) || hasSuperclass(be, "StargateAbstractBaseBE")) { describeGate(player, be); return true; }
            if (name.contains("DHD") || hasSuperclass(be, "DHDAbstractBE")) {
                // The linked position is printed through string concatenation, so a null prints as
                // null.
                Object linked = be.getClass().getMethod("getLinkedPos").invoke(be);
                tell(player, "§b[Asgard/JSG] DHD " + pos.m_123344_() + " | lien Stargate : " + linked);
                tell(player, "§6Deplacement desactive jusqu'a une migration sure de la liaison et des donnees.");
                return true;
            }
        } catch (ReflectiveOperationException | LinkageError ex) {
            tell(player, "§c[Asgard/JSG] Impossible de lire les donnees : " + ex.getClass().getSimpleName());
            return true;
        }
        // Reached for recognised blocks whose entity is neither a segment, a base nor a DHD.
        tell(player, "§6[Asgard/JSG] Bloc JSG : " + name + " (teleportation protegee)." );
        return true;
    }

    /**
     * Same rule as the transfer code: simple names along the superclass chain, with interfaces
     * ignored.
     */
    private static boolean hasSuperclass(Object obj, String shortName) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) if (c.getSimpleName().equals(shortName)) return true;
        return false;
    }
    /**
     * Prints position, merged flag and expected member count, where -1 means there is no helper or
     * getBlocks returned something other than a Map. The address-family count appears only when
     * getAddressMap returns a Map.
     */
    private static void describeGate(ServerPlayer player, Object base) throws ReflectiveOperationException {
        Object helper = base.getClass().getMethod("getMergeHelper").invoke(base);
        int count = -1; if (helper != null) { Object result = helper.getClass().getMethod("getBlocks").invoke(helper); if (result instanceof Map<?,?> map) count = map.size(); }
        Object merged = base.getClass().getMethod("isMerged").invoke(base); Object addr = base.getClass().getMethod("getAddressMap").invoke(base);
        Object pos = base.getClass().getMethod("getBlockPos").invoke(base);
        tell(player, "§b[Asgard/JSG] Stargate reconnue en " + pos + " | assemblee=" + merged + " | elements attendus=" + count);
        if (addr instanceof Map<?,?> map) tell(player, "§b[Asgard/JSG] Familles d'adresses : " + map.size());
        tell(player, "§6Transfert non disponible : synchronisation du reseau JSG et rollback encore necessaires.");
    }
    private static void tell(ServerPlayer p, String message) { p.m_213846_(Component.m_237113_(message)); }
}
