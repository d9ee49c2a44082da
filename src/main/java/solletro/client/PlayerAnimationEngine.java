/*
 * The static face of the player animation engine. reload swaps in the AnimationLibrary read from
 * the resource packs, and the game's hooks call the triggers and queries below. Until the
 * per-player playback exists, the triggers do nothing and the queries answer as if no animation
 * plays, which leaves the vanilla behaviour in place.
 */
package solletro.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import solletro.client.animation.AnimationLibrary;
import solletro.client.animation.MotionSignals;

public final class PlayerAnimationEngine {
    /** Replaced whole on each reload, so readers always see one complete library. */
    private static volatile AnimationLibrary library = AnimationLibrary.EMPTY;

    private PlayerAnimationEngine() {
    }

    public static void reload(ResourceManager manager) {
        library = AnimationLibrary.load(manager);
    }

    public static AnimationLibrary library() {
        return library;
    }

    public static void triggerUseItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack) {
    }

    public static void triggerUseItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack, String event) {
    }

    public static boolean isToolUseAttempt(ItemStack used, ItemStack main, InteractionHand hand, InteractionResult result) {
        return false;
    }

    public static boolean isWorldInteractionGesture(InteractionResult result) {
        return false;
    }

    public static void triggerElytraFirework(AbstractClientPlayer player) {
    }

    public static void triggerCrossbowShoot(AbstractClientPlayer player, InteractionHand hand) {
    }

    /** from is where the damage came from, or null. */
    public static void noteHit(AbstractClientPlayer player, Vec3 from) {
    }

    public static void triggerHurt(AbstractClientPlayer player, Vec3 from) {
    }

    public static void triggerShieldReaction(AbstractClientPlayer player, boolean broken) {
    }

    public static boolean suppressesNotEnoughAnimations(AbstractClientPlayer player) {
        return false;
    }

    public static boolean staticWhenUsing(ItemStack stack) {
        return false;
    }

    public static void finishExternalPose(AbstractClientPlayer player, PlayerModel model, AvatarRenderState state) {
    }

    public static boolean hasPlayerAnimations() {
        return false;
    }

    /** The TouchMotionBridge.LEFT_ARM | RIGHT_ARM mask of the arms the current animation owns. */
    public static int touchMotionProtectedArms(AbstractClientPlayer player) {
        return 0;
    }

    /** Null while the player has no signals. */
    public static MotionSignals signals(AbstractClientPlayer player) {
        return null;
    }

    public static float ridingActionWeight(AbstractClientPlayer player, String bone, float partialTick) {
        return 0.0F;
    }

    /** Until the engine plays emotes: the last emote id asked for each player. */
    public static final Map<AbstractClientPlayer, String> LAST_EMOTES = new WeakHashMap<>();

    /** Plays the library's clip of the emote with this id on the player. */
    public static void playEmote(AbstractClientPlayer player, String emote) {
        LAST_EMOTES.put(player, emote);
    }
}
