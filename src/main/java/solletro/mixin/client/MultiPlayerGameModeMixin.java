/*
 * Turns client-side interactions into player animations by bracketing MultiPlayerGameMode's item,
 * block and entity use calls. A HEAD injection snapshots the held stack and intent flags into
 * instance fields, and a RETURN injection reads the call's InteractionResult to pick a
 * PlayerAnimationEngine trigger, then clears the fields. Each HEAD hook must therefore run before
 * its matching RETURN hook on the same call. Block use adds two mid-call hooks that record whether
 * the block or the item handled the click. Bow and trident releases are handled by a single HEAD
 * hook.
 */
package solletro.mixin.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.AllRightsReserved;
import solletro.client.PlayerAnimationEngine;
import solletro.client.compat.TouchMotionBridge;

@AllRightsReserved
@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    /**
     * Both attempt flags are set at the head of useItem and cleared at its return, so they
     * describe only the call in progress.
     */
    @Unique private boolean solletro$fireworkFlightAttempt;
    @Unique private boolean solletro$crossbowShotAttempt;
    /**
     * Copy of the used stack and the event name chosen at the head of useItem; the stack goes back
     * to EMPTY at return, while the event keeps its last value until the next call.
     */
    @Unique private ItemStack solletro$useItemStack = ItemStack.EMPTY;
    @Unique private String solletro$useEvent = "use";
    /**
     * Block-use state; blockHandledUse ends true only if the block's useWithoutItem was the later
     * of the two hooked calls to be reached.
     */
    @Unique private ItemStack solletro$blockUseStack = ItemStack.EMPTY;
    @Unique private boolean solletro$blockHandledUse;
    @Unique private ItemStack solletro$entityUseStack = ItemStack.EMPTY;

    @Inject(method = "useItem", at = @At("HEAD"))
    private void solletro$captureItemUse(
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        // A firework counts only while fall-flying with a rocket in the used hand; whether the
        // boost really happened is decided at return.
        solletro$fireworkFlightAttempt = player instanceof AbstractClientPlayer
                && player.isFallFlying()
                && player.getItemInHand(hand).is(Items.FIREWORK_ROCKET);
        // The charge is read before the call, since the call itself may change the crossbow's
        // charged state.
        solletro$crossbowShotAttempt = player instanceof AbstractClientPlayer
                && player.getItemInHand(hand).getItem() instanceof CrossbowItem
                && CrossbowItem.isCharged(player.getItemInHand(hand));
        // Copied so the animation sees the stack as it was before the call, even if the use
        // shrinks or replaces the held stack.
        solletro$useItemStack = player.getItemInHand(hand).copy();
        // For a fishing rod the event depends on the bobber: none out gives "cast", one out gives
        // "reel"; every other item gives "use".
        solletro$useEvent = solletro$useItemStack.is(Items.FISHING_ROD)
                ? player.fishing == null ? "cast" : "reel"
                : "use";
    }

    @Inject(method = "useItem", at = @At("RETURN"))
    private void solletro$confirmItemUse(
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        // Both flags also need the call to consume the action, so a rocket or crossbow use that
        // vanilla rejected plays nothing.
        boolean firework = solletro$fireworkFlightAttempt
                && callback.getReturnValue() != null
                && callback.getReturnValue().consumesAction();
        boolean crossbow = solletro$crossbowShotAttempt
                && callback.getReturnValue() != null
                && callback.getReturnValue().consumesAction();
        // Flags and stack are cleared before any trigger so the next useItem call never sees stale
        // values.
        solletro$fireworkFlightAttempt = false;
        solletro$crossbowShotAttempt = false;
        ItemStack stack = solletro$useItemStack;
        solletro$useItemStack = ItemStack.EMPTY;
        // The general use animation fires on a consuming result, or on a non-consuming one that
        // the engine still judges a tool-use attempt; a null result skips every trigger here.
        if (callback.getReturnValue() != null && (callback.getReturnValue().consumesAction()
                || PlayerAnimationEngine.isToolUseAttempt(
                stack, player.getMainHandItem(), hand, callback.getReturnValue()
                ))
                && player instanceof AbstractClientPlayer clientPlayer) {
            PlayerAnimationEngine.triggerUseItem(clientPlayer, hand, stack, solletro$useEvent);
        }
        if (firework && player instanceof AbstractClientPlayer clientPlayer) {
            PlayerAnimationEngine.triggerElytraFirework(clientPlayer);
        }
        if (crossbow && player instanceof AbstractClientPlayer clientPlayer) {
            PlayerAnimationEngine.triggerCrossbowShoot(clientPlayer, hand);
        }
    }

    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void solletro$captureBlockUse(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        solletro$blockUseStack = player.getItemInHand(hand).copy();
        // Reset so a flag left over from an earlier click cannot leak into this one.
        solletro$blockHandledUse = false;
    }

    /**
     * Runs just before the block's own no-item interaction is called and marks the block as the
     * handler.
     */
    @Inject(
            method = "performUseItemOn",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;useWithoutItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;")
    )
    private void solletro$blockHandlesInteraction(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        solletro$blockHandledUse = true;
    }

    /**
     * Runs just before the item's useOn; clearing the flag here means that if both calls are
     * reached, the item path wins.
     */
    @Inject(
            method = "performUseItemOn",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;useOn(Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;")
    )
    private void solletro$itemHandlesBlockUse(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        solletro$blockHandledUse = false;
    }

    @Inject(method = "useItemOn", at = @At("RETURN"))
    private void solletro$confirmBlockUse(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        // A consumed, block-handled result plays only if the engine classes it as a
        // world-interaction gesture; otherwise nothing plays, because the else branch is not
        // taken.
        if (solletro$blockHandledUse && callback.getReturnValue() != null
                && callback.getReturnValue().consumesAction()) {
            if (PlayerAnimationEngine.isWorldInteractionGesture(callback.getReturnValue())) {
                // A lever that TouchMotionBridge claims at the clicked position gets its own event
                // name instead of the generic "interact".
                String event = TouchMotionBridge.ownsLeverUse(player, hit.getBlockPos())
                        ? TouchMotionBridge.LEVER_USE_EVENT
                        : "interact";
                PlayerAnimationEngine.triggerUseItem(player, hand, solletro$blockUseStack, event);
            }
        } else if (callback.getReturnValue() instanceof InteractionResult.Success success
                && success.wasItemInteraction()
                || PlayerAnimationEngine.isToolUseAttempt(
                solletro$blockUseStack,
                player.getMainHandItem(),
                hand,
                callback.getReturnValue()
        )) {
            // Item-side results play the default use animation: either a Success flagged as an
            // item interaction or a tool-use attempt the engine recognises.
            PlayerAnimationEngine.triggerUseItem(player, hand, solletro$blockUseStack);
        }
        // Cleared after every call so the next block click starts from EMPTY.
        solletro$blockUseStack = ItemStack.EMPTY;
    }

    @Inject(method = "interact", at = @At("HEAD"))
    private void solletro$captureEntityUse(
            Player player,
            Entity entity,
            EntityHitResult hit,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        solletro$entityUseStack = player.getItemInHand(hand).copy();
    }

    @Inject(method = "interact", at = @At("RETURN"))
    private void solletro$confirmEntityUse(
            Player player,
            Entity entity,
            EntityHitResult hit,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callback
    ) {
        solletro$acceptedEntityUse(
                player, hand, callback.getReturnValue()
        );
    }

    /**
     * Judges an entity interaction result in two tiers; the captured stack is always reset to
     * EMPTY before returning.
     */
    @Unique
    private void solletro$acceptedEntityUse(
            Player player,
            InteractionHand hand,
            InteractionResult result
    ) {
        // A Success that did not involve the item and counts as a world gesture plays "interact"
        // and returns early, so the item branch below cannot also fire.
        if (player instanceof AbstractClientPlayer clientPlayer
                && result instanceof InteractionResult.Success success
                && !success.wasItemInteraction()
                && PlayerAnimationEngine.isWorldInteractionGesture(result)) {
            PlayerAnimationEngine.triggerUseItem(
                    clientPlayer,
                    hand,
                    solletro$entityUseStack,
                    "interact"
            );
            solletro$entityUseStack = ItemStack.EMPTY;
            return;
        }
        // Otherwise the item path applies: a Success flagged as an item interaction, or a tool-use
        // attempt, plays the default use animation.
        if (player instanceof AbstractClientPlayer clientPlayer
                && (result instanceof InteractionResult.Success itemSuccess
                    && itemSuccess.wasItemInteraction()
                || PlayerAnimationEngine.isToolUseAttempt(
                        solletro$entityUseStack,
                        player.getMainHandItem(),
                        hand,
                        result
                ))) {
            PlayerAnimationEngine.triggerUseItem(
                    clientPlayer, hand, solletro$entityUseStack
            );
        }
        solletro$entityUseStack = ItemStack.EMPTY;
    }

    @Inject(method = "releaseUsingItem", at = @At("HEAD"))
    private void solletro$captureRelease(
            Player player,
            CallbackInfo callback
    ) {
        // Read at the head, before the release ends the use and the player's use-item state is
        // cleared.
        ItemStack stack = player.getUseItem();
        if (!(player instanceof AbstractClientPlayer clientPlayer)) {
            return;
        }
        // A bow plays only after at least 3 ticks of drawing and with ammo or creative
        // instant-build; for example, releasing at tick 2 plays nothing, while tick 3 with an
        // arrow plays "release".
        boolean bow = stack.getItem() instanceof BowItem
                && player.getTicksUsingItem() >= 3
                && (player.getAbilities().instabuild
                    || !player.getProjectile(stack).isEmpty());
        // A trident needs 10 or more ticks of use; releasing at 9 ticks plays nothing.
        boolean throwTrident = stack.is(Items.TRIDENT)
                && player.getTicksUsingItem() >= 10;
        if (bow || throwTrident) {
            PlayerAnimationEngine.triggerUseItem(
                    clientPlayer,
                    player.getUsedItemHand(),
                    stack,
                    "release"
            );
        }
    }
}
