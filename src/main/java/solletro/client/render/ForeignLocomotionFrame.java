/*
 * Takes two snapshots of a set of model parts for each owner: one before a base animation writes
 * to them and one after. It then decides whether other code has moved the parts away from both
 * snapshots. A frame is created by beginFrame or beginBase, finished by endBase, and consumed by
 * finish. finish returns a Result that can write the base pose back or undo the base pose on
 * channels nobody else touched. Frames live in a weak map keyed by owner, so a frame whose owner
 * becomes unreachable is dropped even if finish is never called.
 */
package solletro.client.render;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;

public final class ForeignLocomotionFrame {
    /**
     * Tolerances that farFromBase uses for rotation in radians, position, and scale channels, in
     * that order.
     */
    private static final float OVERLAY_ANGLE = 0.1F;
    private static final float OVERLAY_OFFSET = 0.5F;
    private static final float OVERLAY_SCALE = 0.01F;

    private static final Map<Object, Frame> FRAMES = new WeakHashMap<>();

    private ForeignLocomotionFrame() {
    }

    public static void beginFrame(Object owner) {
        FRAMES.put(owner, new Frame());
    }

    public static void beginBase(
        Object owner,
        List<ModelPart> parts,
        ModelPart root,
        ModelPart body,
        ModelPart leftLeg,
        ModelPart rightLeg
    ) {
        // computeIfAbsent lets beginBase work without a prior beginFrame; a repeat call overwrites
        // the parts and the before snapshot.
        Frame frame = FRAMES.computeIfAbsent(owner, ignored -> new Frame());
        frame.parts = parts;
        frame.root = root;
        frame.body = body;
        frame.leftLeg = leftLeg;
        frame.rightLeg = rightLeg;
        // Must be captured before the base animation writes to the parts, since externallyPosed
        // compares against it.
        frame.before = capture(parts);
    }

    public static void endBase(Object owner) {
        Frame frame = FRAMES.get(owner);
        if (frame != null && frame.parts != null) {
            frame.after = capture(frame.parts);
        }
    }

    public static Result finish(Object owner) {
        return finish(owner, false);
    }

    public static Result finish(Object owner, boolean ignoreUnchangedBaseTolerance) {
        // Removing the frame means each frame is judged once; a second finish for the same owner
        // returns false with no frame.
        Frame frame = FRAMES.remove(owner);
        if (frame == null) {
            return new Result(false, null);
        }

        // beginBase ran but endBase did not, so the parts are treated as externally controlled and
        // there is nothing to restore.
        if (frame.after == null) {
            return new Result(true, null);
        }

        // && binds tighter than ||, so the root alone is enough; otherwise body and both legs must
        // all be moved.
        boolean externalPose = externallyPosed(frame, frame.root)
            || externallyPosed(frame, frame.body) && externallyPosed(frame, frame.leftLeg) && externallyPosed(frame, frame.rightLeg);

        // Unless the caller skips it, a detected change must also exceed the overlay tolerances on
        // one of the four parts. For example, a root shifted 0.3 on x with no other change stays
        // within 0.5 and is not counted.
        if (externalPose && !ignoreUnchangedBaseTolerance) {
            externalPose = farFromBase(frame, frame.root)
                || farFromBase(frame, frame.body)
                || farFromBase(frame, frame.leftLeg)
                || farFromBase(frame, frame.rightLeg);
        }

        return new Result(externalPose, frame);
    }

    private static boolean farFromBase(Frame frame, ModelPart part) {
        float[] base = frame.after.get(part);
        if (base == null) {
            return false;
        }

        float[] current = read(part);
        // Channels 0-2 are position, 3-5 rotation, 6-8 scale, matching read.
        for (int i = 0; i < 9; i++) {
            float delta = current[i] - base[i];
            if (i >= 3 && i <= 5) {
                // Wraps the angle difference into the range -π to π, so a change of 2π + 0.05
                // counts as 0.05.
                delta = (float) Math.atan2(Math.sin(delta), Math.cos(delta));
            }

            float tolerance = i < 3 ? OVERLAY_OFFSET : i < 6 ? OVERLAY_ANGLE : OVERLAY_SCALE;
            // A NaN or infinite difference always counts as far from the base.
            if (!Float.isFinite(delta) || Math.abs(delta) > tolerance) {
                return true;
            }
        }
        return false;
    }

    private static boolean externallyPosed(Frame frame, ModelPart part) {
        // Differing from the after snapshot means something wrote over the base. Also differing
        // from the before snapshot rules out a plain reset to the pre-base pose. A part missing
        // from either snapshot is never reported as posed.
        return changed(part, frame.after.get(part)) && changed(part, frame.before.get(part));
    }

    private static boolean changed(ModelPart part, float[] expected) {
        if (expected == null) {
            return false;
        }

        float[] current = read(part);
        for (int i = 0; i < 9; i++) {
            if (!same(current[i], expected[i], i)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(float value, float expected, int index) {
        float delta = value - expected;
        if (index >= 3 && index <= 5) {
            delta = (float) Math.atan2(Math.sin(delta), Math.cos(delta));
        }

        // Scale channels get a stricter tolerance than position and rotation channels.
        float tolerance = index >= 6 ? 0.0001F : 0.001F;
        return Float.isFinite(delta) && Math.abs(delta) <= tolerance;
    }

    private static IdentityHashMap<ModelPart, float[]> capture(List<ModelPart> parts) {
        IdentityHashMap<ModelPart, float[]> snapshot = new IdentityHashMap<>();
        parts.forEach(part -> snapshot.put(part, read(part)));
        return snapshot;
    }

    private static float[] read(ModelPart part) {
        return new float[] {
            part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale
        };
    }

    /**
     * A null snapshot leaves the part untouched, which lets callers pass a map lookup for a part
     * that was not captured.
     */
    private static void write(ModelPart part, float[] values) {
        if (values == null) {
            return;
        }

        part.x = values[0];
        part.y = values[1];
        part.z = values[2];
        part.xRot = values[3];
        part.yRot = values[4];
        part.zRot = values[5];
        part.xScale = values[6];
        part.yScale = values[7];
        part.zScale = values[8];
    }

    public record Result(boolean controlsLocomotion, Frame frame) {
        public boolean hasBase() {
            return frame != null && frame.after != null;
        }

        public void restorePunchyBase(ModelPart... protectedParts) {
            if (frame == null || frame.after == null) {
                return;
            }

            // The root is always written back when it was captured; other parts only when passed
            // in and present in the after snapshot.
            write(frame.root, frame.after.get(frame.root));
            for (ModelPart part : protectedParts) {
                float[] base = frame.after.get(part);
                if (base != null) {
                    write(part, base);
                }
            }
        }

        public void removeUnownedPunchyBase() {
            if (frame == null || frame.after == null) {
                return;
            }

            // For each channel the base changed, a part still holding the base value gets its
            // before value back. Channels changed again by other code keep the newer value. For
            // example, before xRot 0, base 0.5 and current 0.5 resets xRot to 0, while current 0.9
            // is kept.
            for (ModelPart part : frame.parts) {
                float[] before = frame.before.get(part);
                float[] base = frame.after.get(part);
                if (before == null || base == null) {
                    continue;
                }

                float[] current = read(part);
                for (int i = 0; i < 9; i++) {
                    // A non-finite before value is never restored.
                    boolean changedFromOriginal = Float.isFinite(before[i]) && !same(before[i], base[i], i);
                    if (changedFromOriginal && same(current[i], base[i], i)) {
                        current[i] = before[i];
                    }
                }
                write(part, current);
            }
        }
    }

    /**
     * Mutable per-owner state shared between beginBase, endBase and finish; before and after stay
     * null until their step runs.
     */
    private static final class Frame {
        List<ModelPart> parts;
        ModelPart root;
        ModelPart body;
        ModelPart leftLeg;
        ModelPart rightLeg;
        IdentityHashMap<ModelPart, float[]> before;
        IdentityHashMap<ModelPart, float[]> after;
    }
}
