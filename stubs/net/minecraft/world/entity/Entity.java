// Stand-in for Minecraft's Entity: position, motion, name, riders and the Forge persistent data; no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public class Entity {
    protected Level level;
    private final String type, name;
    private final UUID uuid;
    private final float width, height;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean removed, shiftKeyDown;
    private int fireTicks;
    private CompoundTag persistentData = new CompoundTag();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public float f_19789_;
    public int f_19802_;
    public boolean f_19864_;

    public Entity(String type, String name, UUID uuid, float width, float height) {
        this.type = type;
        this.name = name;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public String getTypeId() { return type; }
    public void setLevel(Level level) { this.level = level; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    /**
     * Unlike the game, where starting to ride returns whether it began, this checks nothing and
     * does not leave a previous vehicle first.
     */
    public void startRiding(Entity mount) {
        vehicle = mount;
        mount.passengers.add(this);
    }

    public void discard() {
        removed = true;
        level.entities().remove(this);
    }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public boolean m_6084_() { return !removed; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_5833_() { return false; }
    public void m_7311_(int ticks) { fireTicks = ticks; }
    public void m_20095_() { fireTicks = 0; }
    public Component m_7755_() { return Component.m_237113_(name); }
    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public float m_20205_() { return width; }
    public float m_20206_() { return height; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double vx, double vy, double vz) { motion = new Vec3(vx, vy, vz); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public boolean m_213877_() { return removed; }
    public void m_213846_(Component message) {}
    public CompoundTag getPersistentData() { return persistentData; }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

    /** Lava at the feet or at the head. */
    public boolean m_20077_() {
        BlockPos head = new BlockPos((int) Math.floor(x), (int) Math.floor(y + height * 0.85), (int) Math.floor(z));
        return level.m_6425_(m_20183_()).m_192917_(Fluids.f_76195_) || level.m_6425_(head).m_192917_(Fluids.f_76195_);
    }

    /** The same entity, made afresh for another level. */
    protected Entity copy() { return new Entity(type, name, uuid, width, height); }

    /**
     * Posts no Forge travel event and leaves riders and vehicle as they are, where the game
     * unmounts them; the vanilla portal search handed to the teleporter gives null here, so
     * without a teleporter that supplies its own portal info the call returns null.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        PortalInfo info = teleporter.getPortalInfo(this, destination, vanilla -> null);
        if (info == null) return null;
        return teleporter.placeEntity(this, (ServerLevel) level, destination, yRot, spawnPortal -> {
            Entity moved = copy();
            moved.persistentData = persistentData.m_6426_();
            moved.m_6021_(info.pos().f_82479_, info.pos().f_82480_, info.pos().f_82481_);
            moved.setRot(info.yRot(), info.xRot());
            moved.motion = info.speed();
            destination.addFreshEntity(moved);
            discard();
            return moved;
        });
    }
}
