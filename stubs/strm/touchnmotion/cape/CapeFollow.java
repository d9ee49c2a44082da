/*
 * Stand-in for Touch & Motion's CapeFollow (another mod): the cape goes where the mod has taken
 * the torso. pose is a torso part's transform; keep records, per player, the change from the
 * torso as the pack animated it to the torso as drawn; carry puts that change on the body of a
 * cape model that holds the pack's torso.
 */
package strm.touchnmotion.cape;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CapeFollow {
    private static final Map<UUID, Matrix4f> CHANGES = new HashMap<>();

    private CapeFollow() {
    }

    /** The part's transform as it applies itself: moved, turned Z, Y, X, then scaled. */
    public static Matrix4f pose(ModelPart torso) {
        return new Matrix4f().translation(torso.x, torso.y, torso.z).rotateZYX(torso.zRot, torso.yRot, torso.xRot)
                .scale(torso.xScale, torso.yScale, torso.zScale);
    }

    public static void keep(UUID uuid, Matrix4f packTorso, ModelPart drawnTorso) {
        CHANGES.put(uuid, pose(drawnTorso).mul(new Matrix4f(packTorso).invert()));
    }

    /**
     * capeFrame is the cape's own frame for game versions that draw the cape apart from the body,
     * null where it hangs off the body, as in the stand-in game.
     */
    public static void carry(UUID uuid, Function<String, ModelPart> parts, Matrix4f packTorso, Matrix4f capeFrame) {
        Matrix4f change = CHANGES.get(uuid);
        ModelPart body = parts.apply("body");
        if (change == null || body == null) return;
        Matrix4f drawn = new Matrix4f(change).mul(packTorso);
        Vector3f at = drawn.getTranslation(new Vector3f());
        Vector3f turn = drawn.getUnnormalizedRotation(new Quaternionf()).getEulerAnglesZYX(new Vector3f());
        Vector3f size = drawn.getScale(new Vector3f());
        body.loadPose(new PartPose(at.x, at.y, at.z, turn.x, turn.y, turn.z, size.x, size.y, size.z));
    }
}
