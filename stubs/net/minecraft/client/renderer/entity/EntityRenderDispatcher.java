/*
 * Stand-in for Minecraft's EntityRenderDispatcher: picks each entity's renderer (players, boats
 * and nautiluses), extracts its state and submits that state at the camera-relative position
 * moved by the renderer's offset.
 */
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.Vec3;

/**
 * Maps fishing hooks, boats, nautiluses and client players to renderers, and submits a state
 * through the renderer that extracted it; the game has a renderer for every entity type.
 */
public class EntityRenderDispatcher {
    private final Map<Class<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private final Map<EntityRenderState, EntityRenderer<?, ?>> extracted = new WeakHashMap<>();
    private AvatarRenderer<AbstractClientPlayer> wide;
    private AvatarRenderer<AbstractClientPlayer> slim;

    public EntityRenderDispatcher() {
        register(FishingHook.class, new FishingHookRenderer());
        register(AbstractBoat.class, new BoatRenderer());
        register(AbstractNautilus.class, new NautilusRenderer());
    }

    public <T extends Entity> void register(Class<T> type, EntityRenderer<? super T, ?> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            if (player.getSkin().model() == PlayerModelType.SLIM) {
                if (slim == null) slim = new AvatarRenderer<>(true);
                return (EntityRenderer<? super T, ?>) slim;
            }
            if (wide == null) wide = new AvatarRenderer<>(false);
            return (EntityRenderer<? super T, ?>) wide;
        }
        for (Map.Entry<Class<?>, EntityRenderer<?, ?>> entry : renderers.entrySet()) {
            if (entry.getKey().isInstance(entity)) return (EntityRenderer<? super T, ?>) entry.getValue();
        }
        return null;
    }

    public <T extends Entity> EntityRenderState extractEntity(T entity, float partialTick) {
        EntityRenderer<? super T, ?> renderer = getRenderer(entity);
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        extracted.put(state, renderer);
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        // Only states made by this dispatcher's extractEntity find a renderer here, and any other
        // state draws nothing; the game finds the renderer from the state's entity type.
        EntityRenderer renderer = extracted.get(state);
        if (renderer == null) return;
        poseStack.pushPose();
        Vec3 offset = renderer.getRenderOffset(state);
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}
