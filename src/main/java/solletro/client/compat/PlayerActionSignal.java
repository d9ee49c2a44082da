/*
 * Tells whether an emote or posture mod is currently posing a player by calling a no-argument
 * boolean method on a player interface. discover resolves each known interface once at class load
 * and keeps those whose method returns primitive boolean. active checks the player against each
 * kept probe in order.
 */
package solletro.client.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Reads play signals from supported emote and posture APIs. */
public final class PlayerActionSignal {
    interface Types {
        Class<?> resolve(String name) throws ClassNotFoundException;
    }

    record Probe(Class<?> target, Method playing) {}

    private static final List<Probe> PROBES = discover(Class::forName);

    private PlayerActionSignal() {}

    static List<Probe> discover(Types types) {
        var result = new ArrayList<Probe>();
        // Each row names an interface and the no-argument method to call on it.
        String[][] probes = {
            {"io.github.kosmx.emotes.executor.emotePlayer.IEmotePlayerEntity", "isPlayingEmote"},
            {"io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity", "isPlayingEmote"},
            {"gg.essential.mixins.impl.client.entity.AbstractClientPlayerExt", "isPoseModified"}
        };
        for (String[] probe : probes) {
            try {
                Class<?> type = types.resolve(probe[0]);
                Method playing = type.getMethod(probe[1]);
                // Methods returning Boolean or any other type are skipped, so invoke only ever
                // yields a boxed boolean.
                if (playing.getReturnType() == boolean.class) {
                    result.add(new Probe(type, playing));
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
                // API not present.
            }
        }
        return List.copyOf(result);
    }

    public static boolean active(Object player) {
        return active(PROBES, player);
    }

    static boolean active(List<Probe> probes, Object player) {
        for (Probe probe : probes) {
            // Also covers a null player, because isInstance(null) is false.
            if (!probe.target.isInstance(player)) {
                continue;
            }
            try {
                // The first true wins; a probe that throws is ignored and later probes still run.
                if (Boolean.TRUE.equals(probe.playing.invoke(player))) {
                    return true;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
                // Treat a failing query as inactive.
            }
        }
        return false;
    }
}
