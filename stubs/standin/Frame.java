/*
 * Host side of the stand-in game: renders one frame through the game renderer (the camera set up
 * and updated, then the level's entities drawn) and hands what it submits to the given collector.
 */
package standin;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class Frame {

	private Frame() {
	}

	/** Renders the frame and gives the states extracted for it. */
	public static List<EntityRenderState> render(final float partialTick, final SubmitNodeCollector collector) {
		final GameRenderer renderer = Minecraft.getInstance().gameRenderer;
		renderer.output = collector;
		try {
			renderer.render(DeltaTracker.of(partialTick));
		} finally {
			renderer.output = null;
		}
		return renderer.extracted();
	}
}
