// Stand-in for Minecraft's RenderType: only the translucent lightning type.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType LIGHTNING = new RenderType();

    private RenderType() {}

    public static RenderType m_110502_() { return LIGHTNING; }
}
