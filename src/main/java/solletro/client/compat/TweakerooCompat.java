/*
 * Detects Tweakeroo by looking for one of its class files as a resource, without loading the
 * class, and builds player-keyed weak maps whose key comparison depends on the result.
 */
package solletro.client.compat;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.WeakHashMap;

/** Tweakeroo presence check and the player-keyed maps that depend on it. */
public final class TweakerooCompat {
    private static final String CAMERA_RESOURCE =
            "fi/dy/masa/tweakeroo/util/CameraEntity.class";
    private static final boolean PRESENT =
            isPresent(TweakerooCompat.class.getClassLoader());

    private TweakerooCompat() {}

    /** A weak-keyed map: identity-keyed when Tweakeroo is present, otherwise a WeakHashMap. */
    public static <K, V> Map<K, V> playerStates() {
        return playerStates(PRESENT);
    }

    static boolean isPresent(ClassLoader loader) {
        return loader.getResource(CAMERA_RESOURCE) != null;
    }

    static <K, V> Map<K, V> playerStates(boolean present) {
        // Guava's weak keys compare by identity, so distinct player objects never share an entry.
        return present ? new MapMaker().weakKeys().makeMap() : new WeakHashMap<>();
    }
}
