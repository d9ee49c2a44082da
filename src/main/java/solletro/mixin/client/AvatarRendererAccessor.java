/*
 * Lets outside code call the avatar renderer's own setupRotations and scale methods on a given
 * render state and pose stack.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokers for the per-player render hooks {@code setupRotations} and
 * {@code scale} of {@link AvatarRenderer}.
 */
@Mixin(AvatarRenderer.class)
public interface AvatarRendererAccessor {

	/**
	 * bodyRot and entityScale are passed through unchanged to the renderer's method.
	 */
	@Invoker("setupRotations")
	void solletro$setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float entityScale);

	@Invoker("scale")
	void solletro$scale(AvatarRenderState state, PoseStack poseStack);
}
