/*
 * Keeps a per-model record of which pose channels of its parts were changed during calls that did
 * not complete the vanilla path, so those changes can be replayed later. beginCall pushes a
 * snapshot onto a per-thread stack. completedVanilla flags the top call, and endCall pops it and
 * records the channels that moved. apply and rebase remove the record and write the saved channels
 * back; rebase runs a base routine first so the saved channels override it. beginFrame discards a
 * record left from an earlier frame. beginCall and endCall must be paired, and calls may nest.
 */
package solletro.client.render;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;

public final class ForeignPoseJournal {
    private static final int CHANNELS = 9;
    /**
     * A per-thread stack allows nested calls for different models; it is removed once empty so the
     * thread keeps no idle deque.
     */
    private static final ThreadLocal<Deque<Call>> CALLS = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Keyed weakly by model; each value maps a part to the channels saved for it.
     */
    private static final Map<Object, IdentityHashMap<ModelPart, Change>> CHANGES = new WeakHashMap<>();

    private ForeignPoseJournal() {
    }

    public static void beginFrame(Object owner) {
        CHANGES.remove(owner);
    }

    public static void beginCall(Object model, List<ModelPart> parts) {
        CALLS.get().push(new Call(model, parts));
    }

    public static void completedVanilla(Object model) {
        Deque<Call> calls = CALLS.get();
        // Only the innermost open call is flagged, and only if it belongs to this model instance.
        if (!calls.isEmpty() && calls.peek().model == model) {
            calls.peek().vanillaCompleted = true;
        }
    }

    public static void endCall() {
        endCall(true);
    }

    public static void endCall(boolean journal) {
        Deque<Call> calls = CALLS.get();
        // Throws if no beginCall is open on this thread.
        Call call = calls.pop();
        if (journal && !call.vanillaCompleted) {
            IdentityHashMap<ModelPart, Change> saved =
                CHANGES.computeIfAbsent(call.model, ignored -> new IdentityHashMap<>());
            for (int i = 0; i < call.parts.size(); i++) {
                ModelPart part = call.parts.get(i);
                float[] current = read(part);
                for (int channel = 0; channel < CHANNELS; channel++) {
                    // A channel is saved when its current value is finite and differs from its
                    // snapshot by more than 1e-6. For example, xRot going from 0 to 0.3 sets
                    // mask[3] and stores 0.3. A NaN snapshot always fails the comparison, so any
                    // finite value is saved. Later calls in the same frame overwrite the value and
                    // keep earlier masks.
                    if (Float.isFinite(current[channel])
                        && !(Math.abs(current[channel] - call.before[i * CHANNELS + channel]) <= 1.0E-6F)) {
                        Change change = saved.computeIfAbsent(part, ignored -> new Change());
                        change.mask[channel] = true;
                        change.values[channel] = current[channel];
                    }
                }
            }
        }

        if (calls.isEmpty()) {
            CALLS.remove();
        }
    }

    public static void apply(Object model) {
        applyChanges(CHANGES.remove(model));
    }

    /**
     * The record is removed before the base runs, so the base routine works from a clean state and
     * the saved channels are written over its result.
     */
    public static void rebase(Object model, Runnable vanillaBase) {
        IdentityHashMap<ModelPart, Change> saved = CHANGES.remove(model);
        vanillaBase.run();
        applyChanges(saved);
    }

    private static void applyChanges(IdentityHashMap<ModelPart, Change> saved) {
        if (saved == null) {
            return;
        }

        saved.forEach((part, change) -> {
            float[] values = read(part);
            for (int channel = 0; channel < CHANNELS; channel++) {
                // Unmasked channels keep whatever the part holds now, such as values just set by
                // the base routine.
                if (change.mask[channel]) {
                    values[channel] = change.values[channel];
                }
            }
            write(part, values);
        });
    }

    private static float[] read(ModelPart part) {
        return new float[] {
            part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale
        };
    }

    private static void write(ModelPart part, float[] values) {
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

    private static final class Call {
        final Object model;
        final List<ModelPart> parts;
        final float[] before;
        boolean vanillaCompleted;

        Call(Object model, List<ModelPart> parts) {
            this.model = model;
            this.parts = parts;
            // Flat layout: part i occupies indices i*9 to i*9+8 in the same channel order as read.
            this.before = new float[parts.size() * CHANNELS];
            for (int i = 0; i < parts.size(); i++) {
                ModelPart part = parts.get(i);
                int index = i * CHANNELS;
                before[index] = part.x;
                before[index + 1] = part.y;
                before[index + 2] = part.z;
                before[index + 3] = part.xRot;
                before[index + 4] = part.yRot;
                before[index + 5] = part.zRot;
                before[index + 6] = part.xScale;
                before[index + 7] = part.yScale;
                before[index + 8] = part.zScale;
            }
        }
    }

    private static final class Change {
        final boolean[] mask = new boolean[CHANNELS];
        final float[] values = new float[CHANNELS];
    }
}
