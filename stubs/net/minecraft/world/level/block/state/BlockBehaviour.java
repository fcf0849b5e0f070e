// Stand-in for Minecraft's BlockBehaviour: block properties and the right-click hook.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Called when this block is replaced, with the new state already in place and the old block entity still there. */
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {}

    public static class Properties {
        float strength;
        boolean collision = true;
        Fluid fluid = Fluids.EMPTY;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_60978_(float strength) { this.strength = strength; return this; }
        public Properties noCollission() { collision = false; return this; }
        public Properties fluid(Fluid fluid) { this.fluid = fluid; return noCollission(); }
    }
}
