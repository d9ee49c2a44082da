/*
 * Touch & Motion's pose routine, reached by reflection through the classes the resolver names.
 * Calls that may fail reflectively throw, so the bridge can disable itself.
 */
package solletro.client.compat;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

final class TouchMotionApi {
    private final Function<String, Class<?>> classes;

    TouchMotionApi(Function<String, Class<?>> classes) throws ReflectiveOperationException {
        this.classes = classes;
    }

    /** Whether Touch & Motion reports the model as customized (left to its own hook). */
    boolean customized(Object model) throws ReflectiveOperationException {
        return false;
    }

    boolean compatEnabled(boolean fallback) {
        return fallback;
    }

    boolean setting(String key, boolean fallback) {
        return fallback;
    }

    void suspend(UUID player) throws ReflectiveOperationException {
    }

    /** Starts a full pose over the named parts; returns the base torso matrix. */
    Matrix4f begin(UUID player, Function<String, ModelPart> parts) throws ReflectiveOperationException {
        return new Matrix4f();
    }

    void apply(UUID player, Function<String, ModelPart> parts) {
    }

    void remember(UUID player, Function<String, ModelPart> parts, Matrix4f baseTorso)
            throws ReflectiveOperationException {
    }

    void carry(UUID player, Function<String, ModelPart> parts) throws ReflectiveOperationException {
    }
}
