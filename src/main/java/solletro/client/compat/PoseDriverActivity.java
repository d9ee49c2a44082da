/*
 * Tracks whether ParCool is running a visible parkour action animation on a player, latching that
 * state between updates. discover resolves the animator holder, parkourability holder and action
 * types once and wraps them in a Reader that yields a State snapshot. Each instance keeps its own
 * actionSequence flag, which update sets and clears from successive snapshots. The Reader
 * constructor accepts a replacement for the discovered reader, which is null when ParCool is
 * absent.
 */
package solletro.client.compat;

import java.lang.reflect.Method;

/** Reflective adapter for ParCool's client animator and parkour actions. */
public final class PoseDriverActivity {
    /**
     * running means the animator exists and is not idle. visiblePose means it has a current
     * transformation. action means some action is ongoing or has just started.
     */
    record State(boolean running, boolean visiblePose, boolean action) {}

    interface Reader {
        boolean supports(Object player);

        State read(Object player) throws ReflectiveOperationException;
    }

    private static final Reader DISCOVERED = discover();
    private final Reader reader;
    /**
     * Per instance: stays true after an action ends until the caller reports an action change or
     * the pose stops.
     */
    private boolean actionSequence;

    public PoseDriverActivity() {
        this(DISCOVERED);
    }

    PoseDriverActivity(Reader reader) {
        this.reader = reader;
    }

    public boolean available(Object player) {
        return reader != null && reader.supports(player);
    }

    /**
     * For example, running with a visible pose and an action gives true. A following call with no
     * action and actionChanged false still gives true, and the value drops to false once
     * actionChanged is true. An unsupported player, a stopped or invisible pose, or a read failure
     * all reset the latch.
     */
    public boolean update(Object player, boolean actionChanged) {
        if (!available(player)) {
            actionSequence = false;
            return false;
        }
        try {
            State state = reader.read(player);
            if (!state.running || !state.visiblePose) {
                actionSequence = false;
            } else if (state.action) {
                actionSequence = true;
            } else if (actionChanged) {
                actionSequence = false;
            }
            return actionSequence;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            actionSequence = false;
            return false;
        }
    }

    private static Reader discover() {
        try {
            Class<?> holder = Class.forName("com.alrex.parcool.client.animation.system.IPlayerAnimatorHolder");
            Class<?> parkour = Class.forName("com.alrex.parcool.common.IParkourabilityHolder");
            Class<?> continuous = Class.forName("com.alrex.parcool.api.action.ContinuableAction");
            Class<?> action = Class.forName("com.alrex.parcool.api.action.Action");
            Method animator = holder.getMethod("getParCoolPlayerAnimator");
            Method idle = animator.getReturnType().getMethod("isIdle");
            Method transformation = animator.getReturnType().getMethod("getCurrentTransformation");
            Method parkourability = parkour.getMethod("getParkourability");
            Method actions = parkourability.getReturnType().getMethod("getActions");
            Method doing = continuous.getMethod("isDoing");
            Method elapsed = action.getMethod("getTickSinceStarted");
            return new Reader() {
                @Override
                public boolean supports(Object player) {
                    // Both interfaces are required because read calls methods from each.
                    return holder.isInstance(player) && parkour.isInstance(player);
                }

                @Override
                public State read(Object player) throws ReflectiveOperationException {
                    Object animation = animator.invoke(player);
                    // A missing or idle animator reports nothing running and skips the action
                    // scan.
                    if (animation == null || Boolean.TRUE.equals(idle.invoke(animation))) {
                        return new State(false, false, false);
                    }
                    boolean acting = false;
                    Object capability = parkourability.invoke(player);
                    // The pattern match guards against a null or non-iterable actions result,
                    // which leaves acting false.
                    if (capability != null && actions.invoke(capability) instanceof Iterable<?> list) {
                        for (Object current : list) {
                            if (continuous.isInstance(current) && Boolean.TRUE.equals(doing.invoke(current))) {
                                acting = true;
                                break;
                            }
                            // An action that started within the last tick also counts.
                            if (action.isInstance(current)) {
                                int sinceStart = ((Number) elapsed.invoke(current)).intValue();
                                // Negative elapsed counts are rejected, and 2 or more means the
                                // action is no longer fresh.
                                if (sinceStart >= 0 && sinceStart <= 1) {
                                    acting = true;
                                    break;
                                }
                            }
                        }
                    }
                    return new State(true, transformation.invoke(animation) != null, acting);
                }
            };
        } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
            // Any missing class or method disables the adapter, and available then always returns
            // false.
            return null;
        }
    }
}
