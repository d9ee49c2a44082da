/*
 * Host side of the stand-in game: renders one frame as the level renderer does. Every entity of
 * the level that has a renderer is extracted first, then each state is submitted at its place
 * relative to the main camera.
 */
package standin;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public final class Frame {

	private Frame() {
	}

	/** Renders the frame and gives the states extracted for it. */
	public static List<EntityRenderState> render(final float partialTick, final SubmitNodeCollector collector) {
		final Minecraft minecraft = Minecraft.getInstance();
		final EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
		final CameraRenderState camera = new CameraRenderState();
		camera.pos = minecraft.gameRenderer.mainCamera().position();
		final List<EntityRenderState> states = minecraft.level.entities().stream().filter(entity -> dispatcher.getRenderer(entity) != null)
				.map(entity -> dispatcher.extractEntity(entity, partialTick)).toList();
		for (final EntityRenderState state : states)
			dispatcher.submit(state, camera, state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z, new PoseStack(), collector);
		return states;
	}
}
