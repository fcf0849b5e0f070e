// Stand-in for Minecraft's WorldBorder, fixed at 29,999,984 blocks from the centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int SIZE = 29_999_984;

    public boolean m_61937_(BlockPos p) {
        return p.m_123341_() >= -SIZE && p.m_123341_() < SIZE && p.m_123343_() >= -SIZE && p.m_123343_() < SIZE;
    }
}
