// Stand-in for Minecraft's MultiBufferSource; its BufferSource counts what is drawn instead of drawing it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource, VertexConsumer {
        /** Vertices ended since the last batch, and batches drawn with vertices in them, with their vertices. */
        public int pending, batches, vertices;

        @Override public VertexConsumer m_6299_(RenderType type) { return this; }
        @Override public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public void m_5752_() { pending++; }

        /**
         * Ignores the type and counts; Minecraft's draws that type's batch.
         */
        public void m_109912_(RenderType type) {
            if (pending > 0) batches++;
            vertices += pending;
            pending = 0;
        }
    }
}
