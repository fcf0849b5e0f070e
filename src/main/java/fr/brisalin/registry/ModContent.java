/*
 * Registers the mod's blocks, items and sound events through Forge deferred registers keyed by
 * AsgardMod.ID, and defines block and item behaviour inline as anonymous subclasses. The console
 * block only sends a chat message, while the remote item hands block clicks and entity clicks to
 * TeleportLogic and calls Network.open when used without a target. Each RegistryObject resolves
 * only after its register has run, so CONSOLE.get() inside CONSOLE_ITEM's supplier relies on
 * blocks being registered before items.
 */
package fr.brisalin.registry;

import fr.brisalin.AsgardMod;
import fr.brisalin.TeleportLogic;
import fr.brisalin.network.Network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModContent {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, AsgardMod.ID);

    public static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, AsgardMod.ID);
/**
 * Each sound is built from a ResourceLocation whose path equals its registry name, so "beam_out"
 * and "beam_in" keep one identifier for both.
 */
public static final RegistryObject<net.minecraft.sounds.SoundEvent> BEAM_OUT = SOUNDS.register("beam_out",
        () -> net.minecraft.sounds.SoundEvent.m_262824_(new ResourceLocation(AsgardMod.ID, "beam_out")));
public static final RegistryObject<net.minecraft.sounds.SoundEvent> BEAM_IN = SOUNDS.register("beam_in",
        () -> net.minecraft.sounds.SoundEvent.m_262824_(new ResourceLocation(AsgardMod.ID, "beam_in")));


    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, AsgardMod.ID);

    // Legacy console: only tells the player to use the remote instead
    public static final RegistryObject<Block> CONSOLE = BLOCKS.register("console", () ->
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3.0f)) {
                // Handler receiving the state, level, position, player, hand and hit of an
                // interaction with this block.
                @Override
                public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
                    // Acts only when f_46443_ is false and the player is a ServerPlayer, so the
                    // message is sent from one side only.
                    if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                        sp.m_213846_(Component.m_237113_("§e[Asgard] La console est obsolete. Utilise la telecommande Asgard."));
                    }
                    // The result comes from the same flag, so both sides answer from a single
                    // input.
                    return InteractionResult.m_19078_(level.f_46443_);
                }
            }
    );
    /**
     * Supplier calls CONSOLE.get() lazily, so the block must already be registered when items are.
     */
    public static final RegistryObject<Item> CONSOLE_ITEM = ITEMS.register("console", () -> new BlockItem(CONSOLE.get(), new Item.Properties()));

    // Remote control
    public static final RegistryObject<Item> REMOTE = ITEMS.register("remote", () -> new Item(new Item.Properties().m_41487_(1)) {
        @Override
        public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
            Level level = context.m_43725_();
            if (!level.f_46443_ && context.m_43723_() instanceof ServerPlayer sp) {
                // When m_6144_ is true, the clicked position from m_8083_ becomes a region corner;
                // otherwise it is a single block selection.
                if (sp.m_6144_()) {
                    TeleportLogic.selectRegionCorner(sp, context.m_8083_());
                } else {
                    TeleportLogic.selectBlock(sp, context.m_8083_());
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Handler receiving a living target; the level is read from the player through m_9236_
        // because no Level is passed.
        @Override
        public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
            if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
                TeleportLogic.selectEntity(sp, target);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                Network.open(sp);
            }
            // Returns the stack in the used hand unchanged, with the result chosen by the flag.
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }
    });
}
