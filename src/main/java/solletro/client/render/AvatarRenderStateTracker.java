/*
 * Lets code that only holds an avatar render state find the player it was extracted from, and
 * tells whether the local player's avatar or the inventory doll is being drawn.
 */
package solletro.client.render;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class AvatarRenderStateTracker {
    /** Keyed weakly by render state, like NautilusRenderStateTracker. */
    private static final Map<AvatarRenderState, AbstractClientPlayer> PLAYERS = new WeakHashMap<>();
    /** The states extracted while the inventory doll was drawn. */
    private static final Set<AvatarRenderState> DOLLS = Collections.newSetFromMap(new WeakHashMap<>());
    /** The local avatar being submitted, between begin and end. */
    private static AvatarRenderState localRender;
    /** How many inventory dolls are being drawn, between beginGuiDoll and endGuiDoll. */
    private static int guiDolls;

    private AvatarRenderStateTracker() {
    }

    public static void track(AvatarRenderState state, AbstractClientPlayer player) {
        if (state != null && player != null) {
            PLAYERS.put(state, player);
            if (guiDolls > 0) DOLLS.add(state);
        }
    }

    public static AbstractClientPlayer get(AvatarRenderState state) {
        return state == null ? null : PLAYERS.get(state);
    }

    public static boolean isLocalAvatar(AvatarRenderState state) {
        AbstractClientPlayer player = get(state);
        return player != null && player == Minecraft.getInstance().player;
    }

    public static void beginLocalAvatarRender(AvatarRenderState state) {
        localRender = state;
    }

    public static void endLocalAvatarRender() {
        localRender = null;
    }

    public static void beginGuiDoll() {
        guiDolls++;
    }

    public static void endGuiDoll() {
        guiDolls = Math.max(0, guiDolls - 1);
    }

    /** Whether the state was extracted for the inventory doll. */
    public static boolean isGuiDoll(AvatarRenderState state) {
        return state != null && DOLLS.contains(state);
    }

    /** Whether the inventory doll is being drawn. */
    public static boolean inGuiDoll() {
        return guiDolls > 0;
    }
}
