// Stand-in for Minecraft's Mob: a creature with its NoAI flag.
package net.minecraft.world.entity;

import java.util.UUID;

public class Mob extends LivingEntity {
    private boolean noAi;

    /**
     * Fixed 0.6 by 1.8 size, not per type.
     */
    public Mob(String type, String name, UUID uuid) { super(type, name, uuid, 0.6F, 1.8F); }

    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    @Override
    protected Entity copy() {
        Mob copy = new Mob(getTypeId(), m_7755_().getString(), m_20148_());
        copy.noAi = noAi;
        return copy;
    }
}
