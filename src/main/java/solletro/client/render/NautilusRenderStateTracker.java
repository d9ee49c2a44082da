/*
 * Lets code that only holds a Nautilus render state find the entity it was last tracked with.
 */
package solletro.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;

/**
 * Maps Nautilus render states to their entities, keyed weakly by render state.
 */
public final class NautilusRenderStateTracker {
    /**
     * Entries disappear once a render state becomes unreachable; the entity values are held
     * strongly until then.
     */
    private static final Map<NautilusRenderState, AbstractNautilus> ENTITIES = new WeakHashMap<>();

    private NautilusRenderStateTracker() {
    }

    public static void track(NautilusRenderState state, AbstractNautilus entity) {
        // Null states or entities are ignored, so the map never holds nulls.
        if (state != null && entity != null) {
            ENTITIES.put(state, entity);
        }
    }

    public static AbstractNautilus get(NautilusRenderState state) {
        return state == null ? null : ENTITIES.get(state);
    }
}
