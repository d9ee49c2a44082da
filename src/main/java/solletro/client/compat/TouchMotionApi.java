/*
 * Touch & Motion's pose routine, reached by reflection through the classes the resolver names.
 * The routine's methods are found when this is made; the settings and the custom-model check are
 * looked up when asked. Calls that may fail reflectively throw, so the bridge can disable itself.
 */
package solletro.client.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

final class TouchMotionApi {
    private static final String HOOK = "strm.touchnmotion.TouchNMotionHook";
    private final Function<String, Class<?>> classes;
    /** The full-pose routine: every feature over the pose the model holds. */
    private final Method fullPose;
    private final Method suspend;
    /** The cape's follow of the torso: the torso's transform, keeping its change, carrying it. */
    private final Method torso;
    private final Method keepTorso;
    private final Method carryTorso;

    TouchMotionApi(Function<String, Class<?>> classes) throws ReflectiveOperationException {
        this.classes = classes;
        fullPose = classes.apply(HOOK).getMethod("applyAll", UUID.class, Function.class);
        suspend = classes.apply("strm.touchnmotion.interaction.InteractionRuntime").getMethod("suspend", UUID.class);
        Class<?> cape = classes.apply("strm.touchnmotion.cape.CapeFollow");
        torso = cape.getMethod("pose", ModelPart.class);
        keepTorso = cape.getMethod("keep", UUID.class, Matrix4f.class, ModelPart.class);
        carryTorso = cape.getMethod("carry", UUID.class, Function.class, Matrix4f.class, Matrix4f.class);
    }

    /** Whether Touch & Motion reports the model as customized (left to its own hook). */
    boolean customized(Object model) throws ReflectiveOperationException {
        return Boolean.TRUE.equals(classes.apply(HOOK).getMethod("customized", Object.class).invoke(null, model));
    }

    /** The framework's global switch; the fallback when it cannot be read. */
    boolean compatEnabled(boolean fallback) {
        try {
            return (Boolean) classes.apply("strm.emfcompat.core.EMFCompatCore").getMethod("isCompatEnabled").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return fallback;
        }
    }

    /** A boolean option of Touch & Motion's configuration; the fallback when absent or unreadable. */
    boolean setting(String key, boolean fallback) {
        try {
            return (Boolean) classes.apply("strm.emfcompat.core.EMFCompatConfig").getMethod("getBoolean", String.class, boolean.class)
                    .invoke(null, key, fallback);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return fallback;
        }
    }

    void suspend(UUID player) throws ReflectiveOperationException {
        suspend.invoke(null, player);
    }

    /** Starts a full pose over the named parts; returns the base torso matrix. */
    Matrix4f begin(UUID player, Function<String, ModelPart> parts) throws ReflectiveOperationException {
        return (Matrix4f) torso.invoke(null, parts.apply("body"));
    }

    /** Runs the full-pose routine; what it throws comes out unchecked. */
    void apply(UUID player, Function<String, ModelPart> parts) {
        try {
            fullPose.invoke(null, player, parts);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the drawn torso against the base one, for the cape to follow. */
    void remember(UUID player, Function<String, ModelPart> parts, Matrix4f baseTorso)
            throws ReflectiveOperationException {
        keepTorso.invoke(null, player, baseTorso, parts.apply("body"));
    }

    /** Moves a cape model's body, which holds the base torso, where the drawn torso went. */
    void carry(UUID player, Function<String, ModelPart> parts) throws ReflectiveOperationException {
        carryTorso.invoke(null, player, parts, torso.invoke(null, parts.apply("body")), null);
    }
}
