/*
 * Keeps a shared static list of short-lived beam effects that start adds to, capping it at 48 by
 * dropping the oldest. On each client tick, tick ages every effect, removes expired ones and
 * spawns particles around a moving sweep height. After particles are drawn, render uses the
 * partial tick to draw translucent shafts and stripes for each effect. beforeLiving raises a
 * living entity standing near a beam by pushing its pose stack and recording its id in
 * LIFT_STACKS, so afterLiving pops that stack exactly once for that entity.
 */
package fr.brisalin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.brisalin.AsgardMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = AsgardMod.ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsgardBeamRenderer {

    /**
     * Insertion order makes index 0 the oldest effect, which is the one start evicts.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();
    private static final Random RNG = new Random();
    /**
     * Lifetimes in ticks: arrivals last 34 and departures 24, but intensity always fades against
     * DURATION.
     */
    private static final int DURATION = 34;
    private static final int DEPARTURE_DURATION = 24;

    private static class Effect {
        final BlockPos pos;
        final boolean arrival;
        final float width;
        final float height;
        int age;

        Effect(BlockPos pos, boolean arrival, float width, float height) {
            this.pos = pos;
            this.arrival = arrival;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Width is clamped to [1, 64] and height to [2, 64]; for example width 0.5 becomes 1 and
     * height 100 becomes 64.
     */
    public static void start(BlockPos pos, boolean arrival, float width, float height) {
        EFFECTS.add(new Effect(pos.m_7949_(), arrival,
                Math.max(1.0F, Math.min(64.0F, width)),
                Math.max(2.0F, Math.min(64.0F, height))));
        if (EFFECTS.size() > 48) EFFECTS.remove(0);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // The client tick event fires in both phases, so filtering on END ages each effect once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // While paused, effects freeze without aging; with no world the list is cleared so old
        // effects do not reappear.
        if (mc.f_91073_ == null || mc.m_91104_()) {
            if (mc.f_91073_ == null) EFFECTS.clear();
            return;
        }

        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect e = iterator.next();
            e.age++;
            // Removal comes before spawning, so an arrival spawns particles only at ages 1 to 33.
            if (e.age >= (e.arrival ? DURATION : DEPARTURE_DURATION)) {
                iterator.remove();
                continue;
            }
            double curve = intensity(e.age);
            // At age 3, in = 3/9 ≈ 0.33 and out = 1, so 13 × 0.33 truncates to 4 particles.
            int count = (int) (13.0D * curve);
            for (int i = 0; i < count; i++) {
                double x = e.pos.m_123341_() + 0.5D + (RNG.nextDouble() - 0.5D) * e.width;
                double z = e.pos.m_123343_() + 0.5D + (RNG.nextDouble() - 0.5D) * e.width;
                // Every particle of an effect centres on the same sweep height, scattered with a
                // Gaussian whose sigma is max(0.25, 8% of height) and clamped to [0, height] above
                // the block.
                double localY = sweepY(e, 0.0F);
                double y = e.pos.m_123342_() + Math.max(0.0D, Math.min(e.height,
                        localY + RNG.nextGaussian() * Math.max(0.25D, e.height * 0.08D)));
                double speed = 0.04D + RNG.nextDouble() * 0.09D;
                mc.f_91073_.m_7106_(
                        RNG.nextInt(4) == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_,
                        x, y, z, 0.0D, speed, 0.0D);
            }
        }
    }

    /**
     * Applies smoothstep easing: arrivals sweep from the top down and departures from the bottom
     * up. For an arrival at age 17 of 34, t = 0.5, eased = 0.5 and the result is height / 2.
     */
    private static float sweepY(Effect e, float partial) {
        float duration = e.arrival ? DURATION : DEPARTURE_DURATION;
        float t = Math.max(0.0F, Math.min(1.0F, (e.age + partial) / duration));
        float eased = t * t * (3.0F - 2.0F * t);
        return e.arrival ? e.height * (1.0F - eased) : e.height * eased;
    }

    /**
     * Ramps up over the first 9 ticks and down over the last 13 before DURATION; it takes a float
     * so render can add the partial tick, and it returns 0 at age 0.
     */
    private static float intensity(float age) {
        float in = Math.min(1.0F, age / 9.0F);
        float out = Math.min(1.0F, (DURATION - age) / 13.0F);
        return Math.max(0.0F, Math.min(in, out));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        // Translating by the negative camera position lets vertices be given in world coordinates;
        // the push is matched by the pop at the end.
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // One translucent buffer collects every effect and is flushed once after the loop.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());

        for (Effect e : EFFECTS) {
            float f = intensity(e.age + event.getPartialTick());
            // Skips nearly invisible beams, such as those at age 0 with a small partial tick.
            if (f < 0.01F) continue;
            float cx = e.pos.m_123341_() + 0.5F;
            float baseY = e.pos.m_123342_() - 0.25F;
            float cz = e.pos.m_123343_() + 0.5F;
            float coreW = e.width * 0.5F;
            float h = e.height;
            // Shafts extend past the effect height to a level 48 above the world's m_151558_
            // value.
            float visualH = Math.max(h, mc.f_91073_.m_151558_() + 48.0F - baseY);

            // Nested translucent shafts, narrower and brighter towards the core.
            shaft(consumer, matrix, cx, baseY, cz, coreW * 1.15F, visualH, 135, 195, 255, (int) (65F * f));
            shaft(consumer, matrix, cx, baseY, cz, coreW * 0.80F, visualH, 205, 229, 255, (int) (110F * f));
            shaft(consumer, matrix, cx, baseY, cz, coreW * 0.50F, visualH, 245, 251, 255, (int) (180F * f));
            shaft(consumer, matrix, cx, baseY, cz, coreW * 0.22F, visualH, 255, 255, 255, (int) (245F * f));

            float wave = sweepY(e, event.getPartialTick());
            float sweepY = baseY + wave;
            // The band is 7.5% of the height, clamped to [0.18, 1.10]; a height of 10 gives 0.75.
            float sweepH = Math.max(0.18F, Math.min(1.10F, h * 0.075F));
            stripe(consumer, matrix, cx, sweepY - sweepH * 0.50F, cz, coreW * 0.55F, sweepH,
                    255, 255, 255, (int) (115F * f));
            stripe(consumer, matrix, cx, sweepY - sweepH * 1.8F, cz, coreW * 0.45F, sweepH * 2.0F,
                    185, 225, 255, (int) (50F * f));

            // A width of 8 gives 22 + 24 = 46 stripes, with a cap of 110.
            int stripes = Math.min(110, 22 + (int) (e.width * 3.0F));
            for (int i = 0; i < stripes; i++) {
                // The golden angle spreads successive stripes evenly around the centre, and the
                // age term slowly rotates them.
                double angle = i * 2.39996D + e.age * 0.024D;
                // Multiplying by 7 modulo 37 scatters the radii; for example i = 1 sits at 7/37 of
                // the span.
                float r = (float) (0.20D + coreW * 0.77D * ((i * 7 % 37) / 37.0D));
                float sx = cx + (float) Math.cos(angle) * r;
                float sz = cz + (float) Math.sin(angle) * r;
                float width = 0.018F + 0.024F * (i % 3);
                float sh = h * (0.45F + (i % 5) * 0.12F);
                // The offset cycles through [0, 1.4), so stripes rise and then wrap back down.
                float offset = (e.age * 0.065F + i * 0.37F) % 1.4F;
                stripe(consumer, matrix, sx, baseY + offset, sz, width, sh, 225, 241, 255, (int) (155F * f));
            }
        }
        // The buffer must be flushed before the pose is popped, while the camera translation still
        // applies.
        buffers.m_109912_(RenderType.m_110502_());
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void beforeLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // The first effect within 1.7 blocks horizontally and 3 vertically wins, and the return
        // keeps it to one push per entity.
        for (Effect effect : EFFECTS) {
            double dx = entity.m_20185_() - (effect.pos.m_123341_() + 0.5D);
            double dz = entity.m_20189_() - (effect.pos.m_123343_() + 0.5D);
            double dy = entity.m_20186_() - effect.pos.m_123342_();
            if (dx * dx + dz * dz > 1.7D * 1.7D || Math.abs(dy) > 3.0D) continue;
            double duration = effect.arrival ? DURATION : DEPARTURE_DURATION;
            // Uses the whole-tick age without the partial tick, so the lift changes in steps.
            float progress = Math.min(1.0F, effect.age / (float) duration);
            float lift = effect.arrival ? 0.22F * (1.0F - progress) : 0.22F * progress;
            event.getPoseStack().m_85836_();
            event.getPoseStack().m_252880_(0.0F, lift, 0.0F);
            // Track which entities got the extra push so only those are popped afterwards.
            LIFT_STACKS.put(entity.m_20148_(), true);
            return;
        }
    }

    /**
     * Only key presence is checked when popping.
     */
    private static final Map<UUID, Boolean> LIFT_STACKS = new HashMap<>();

    @SubscribeEvent
    public static void afterLiving(RenderLivingEvent.Post<?, ?> event) {
        // remove returns non-null only for entities pushed in beforeLiving, so each push gets
        // exactly one pop.
        if (LIFT_STACKS.remove(event.getEntity().m_20148_()) != null) {
            event.getPoseStack().m_85849_();
        }
    }

    private static void shaft(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z,
                              float radius, float height, int r, int g, int b, int a) {
        // Builds an 8-sided prism; each side is emitted in both vertex orders.
        int sides = 8;
        for (int j = 0; j < sides; j++) {
            double a0 = Math.PI * 2.0D * j / sides;
            double a1 = Math.PI * 2.0D * (j + 1) / sides;
            float x0 = x + radius * (float) Math.cos(a0);
            float z0 = z + radius * (float) Math.sin(a0);
            float x1 = x + radius * (float) Math.cos(a1);
            float z1 = z + radius * (float) Math.sin(a1);
            quad(consumer, matrix, x0, y, z0, x1, y, z1, x1, y + height, z1, x0, y + height, z0, r, g, b, a);
            quad(consumer, matrix, x0, y + height, z0, x1, y + height, z1, x1, y, z1, x0, y, z0, r, g, b, a);
        }
    }

    private static void stripe(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z,
                               float half, float height, int r, int g, int b, int a) {
        // Two vertical quads, each 2 × half wide, cross at (x, z).
        quad(consumer, matrix, x - half, y, z, x + half, y, z, x + half, y + height, z, x - half, y + height, z, r, g, b, a);
        quad(consumer, matrix, x, y, z - half, x, y, z + half, x, y + height, z + half, x, y + height, z - half, r, g, b, a);
    }

    private static void quad(VertexConsumer v, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4, int r, int g, int b, int a) {
        // Each vertex is transformed by the matrix, coloured and ended; four vertices make one
        // quad.
        v.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_5752_();
        v.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_5752_();
        v.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_5752_();
        v.m_252986_(m, x4, y4, z4).m_6122_(r, g, b, a).m_5752_();
    }
}
