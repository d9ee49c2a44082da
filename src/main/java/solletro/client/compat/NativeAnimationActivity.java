/*
 * Reports whether PlayerAnimator or PlayerAnimLib is playing an animation on a player, and
 * optionally whether that animation drives the torso and both legs. find probes each known player
 * interface and keeps its manager getter and the manager's isActive method. Where it can be built,
 * it also keeps an Ownership that samples the manager's transform for a named part. active walks
 * these bindings and answers true at the first one that matches. The static list is built once at
 * class load with Class::forName, while the package-private overloads accept a loader or a list in
 * place of the static ones.
 */
package solletro.client.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Native animation ownership with PlayerAnimator and PlayerAnimLib. */
public final class NativeAnimationActivity {
    /**
     * Lookup hook that lets discovery run against a supplied class resolver instead of
     * Class.forName.
     */
    interface Classes {
        Class<?> load(String name) throws ClassNotFoundException;
    }

    /**
     * Answers whether an active manager alters the transform of the named model part.
     */
    interface Ownership {
        boolean owns(Object manager, String part) throws ReflectiveOperationException;
    }

    record Access(Class<?> owner, Method manager, Method active, Ownership ownership) {}

    private static final List<Access> ACCESS = find(Class::forName);

    private NativeAnimationActivity() {}

    static List<Access> find(Classes classes) {
        var result = new ArrayList<Access>();
        // Each row pairs a player interface with its manager getter. Both PlayerAnimLib interfaces
        // may resolve, and each one found becomes its own entry.
        String[][] bindings = {
            {"dev.kosmx.playerAnim.impl.IAnimatedPlayer", "playerAnimator_getAnimation"},
            {"com.zigythebird.playeranim.accessors.IAnimatedAvatar", "playerAnimLib$getAnimManager"},
            {"com.zigythebird.playeranim.accessors.IAnimatedPlayer", "playerAnimLib$getAnimManager"}
        };
        for (String[] binding : bindings) {
            try {
                Class<?> type = classes.load(binding[0]);
                Method manager = type.getMethod(binding[1]);
                Ownership ownership = null;
                try {
                    // The dev.kosmx prefix selects the PlayerAnimator prober and every other row
                    // uses the PlayerAnimLib prober. A failure here leaves ownership null, which
                    // makes whole-body checks skip this binding.
                    ownership = binding[0].startsWith("dev.kosmx")
                            ? kosmx(classes, manager.getReturnType())
                            : pal(classes, manager.getReturnType());
                } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailableOwnership) {
                    // Ownership probing is optional; activity is still reported without it.
                }
                // If the manager type lacks isActive, the whole binding is dropped.
                result.add(new Access(type, manager, manager.getReturnType().getMethod("isActive"), ownership));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
                // Animation library not present.
            }
        }
        // Immutable copy; it is empty when no library is present, in which case active always
        // returns false.
        return List.copyOf(result);
    }

    public static boolean active(Object player) {
        return active(ACCESS, player, false);
    }

    public static boolean controlsLocomotion(Object player) {
        return active(ACCESS, player, true);
    }

    static boolean active(List<Access> implementations, Object player, boolean requireWholeBodyOwnership) {
        if (player == null) {
            return false;
        }
        for (Access implementation : implementations) {
            if (!implementation.owner.isInstance(player)) {
                continue;
            }
            try {
                Object manager = implementation.manager.invoke(player);
                // Boolean.TRUE.equals treats a null or non-Boolean result as inactive.
                if (manager == null || !Boolean.TRUE.equals(implementation.active.invoke(manager))) {
                    continue;
                }
                if (!requireWholeBodyOwnership) {
                    return true;
                }
                Ownership ownership = implementation.ownership;
                // Whole-body ownership requires a torso-like part (torso, body or root) and both
                // legs, each tried under camelCase and snake_case names. If any group is unowned,
                // the loop moves on to the next binding.
                if (ownership == null
                        || (!ownership.owns(manager, "torso")
                                        && !ownership.owns(manager, "body")
                                        && !ownership.owns(manager, "root"))
                                || (!ownership.owns(manager, "leftLeg") && !ownership.owns(manager, "left_leg"))
                                || (!ownership.owns(manager, "rightLeg") && !ownership.owns(manager, "right_leg"))) {
                    continue;
                }
                return true;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
                // Treat a failing query as inactive.
            }
        }
        return false;
    }

    private static Ownership kosmx(Classes classes, Class<?> managerType) throws ReflectiveOperationException {
        Class<?> vectorType = classes.load("dev.kosmx.playerAnim.core.util.Vec3f");
        Class<?> channelType = classes.load("dev.kosmx.playerAnim.api.TransformType");
        Constructor<?> vector = vectorType.getConstructor(float.class, float.class, float.class);
        Method sample = managerType.getMethod("get3DTransform", String.class, channelType, vectorType);
        Method x = vectorType.getMethod("getX");
        Method y = vectorType.getMethod("getY");
        Method z = vectorType.getMethod("getZ");
        var channels = new ArrayList<>();
        // Only the ROTATION, POSITION and SCALE channels are probed; other enum constants are
        // ignored.
        for (Object channel : channelType.getEnumConstants()) {
            String name = ((Enum<?>) channel).name();
            if (name.equals("ROTATION") || name.equals("POSITION") || name.equals("SCALE")) {
                channels.add(channel);
            }
        }
        if (channels.isEmpty()) {
            throw new NoSuchMethodException("No supported native transform channels");
        }
        return (manager, part) -> {
            for (Object channel : channels) {
                // Probes first with the identity value (1 for scale, 0 otherwise) and then with a
                // fixed non-identity vector. An unanimated part should hand back its input
                // unchanged, so any differing component means the animation writes that channel.
                float defaultValue = ((Enum<?>) channel).name().equals("SCALE") ? 1.0F : 0.0F;
                for (float[] probe : new float[][] {{defaultValue, defaultValue, defaultValue}, {0.731F, -0.419F, 1.217F}}) {
                    Object value = sample.invoke(manager, part, channel, vector.newInstance(probe[0], probe[1], probe[2]));
                    if (different(((Number) x.invoke(value)).floatValue(), probe[0])
                            || different(((Number) y.invoke(value)).floatValue(), probe[1])
                            || different(((Number) z.invoke(value)).floatValue(), probe[2])) {
                        return true;
                    }
                }
            }
            return false;
        };
    }

    private static Ownership pal(Classes classes, Class<?> managerType) throws ReflectiveOperationException {
        Class<?> boneType = classes.load("com.zigythebird.playeranimcore.bones.PlayerAnimBone");
        Constructor<?> bone = boneType.getConstructor(String.class);
        // This get3DTransform mutates the bone in place, so the fields are read both before and
        // after the call.
        Method replace = managerType.getMethod("get3DTransform", boneType);
        Field[] fields = {boneType.getField("position"), boneType.getField("rotation"), boneType.getField("scale")};
        return (manager, part) -> {
            // The first pass keeps the bone's fresh values and the second overwrites them with the
            // probe vector. An animation that sets a part to exactly its default still differs on
            // the second pass.
            for (boolean force : new boolean[] {false, true}) {
                Object transform = bone.newInstance(part);
                Vector3f[] before = new Vector3f[fields.length];
                for (int index = 0; index < fields.length; index++) {
                    Vector3f value = (Vector3f) fields[index].get(transform);
                    if (force) {
                        value.set(0.731F, -0.419F, 1.217F);
                    }
                    // The copy is needed because value is the field's own vector, which the call
                    // may modify.
                    before[index] = new Vector3f(value);
                }
                replace.invoke(manager, transform);
                for (int index = 0; index < fields.length; index++) {
                    Vector3f value = (Vector3f) fields[index].get(transform);
                    if (different(value.x, before[index].x)
                            || different(value.y, before[index].y)
                            || different(value.z, before[index].z)) {
                        return true;
                    }
                }
            }
            return false;
        };
    }

    private static boolean different(float value, float expected) {
        // Non-finite outputs never count as a change. The 1e-5 tolerance absorbs float rounding;
        // for example, 0.731 and 0.731004 compare as equal.
        return Float.isFinite(value) && Math.abs(value - expected) > 1.0E-5F;
    }
}
