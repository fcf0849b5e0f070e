// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super("minecraft:player", profile.getName(), profile.getId(), 0.6F, 1.8F);
        this.profile = profile;
        this.level = level;
    }

    public GameProfile m_36316_() { return profile; }
}
