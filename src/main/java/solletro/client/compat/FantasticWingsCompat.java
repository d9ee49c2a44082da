/*
 * Detects whether an entity is flying with Fantastic Wings by resolving that mod's registry and
 * flight classes reflectively once, at class load, and then reading the flight object on each
 * query. find picks the package root and the API flavor. bind turns them into an Access that holds
 * the attachment or capability together with its read and amount methods. isFlying then delegates
 * each query to Access.active with the tick delta. A single failed query sets a shared flag that
 * makes every later call answer false.
 */
package solletro.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.LoggerFactory;

/** Reads Fantastic Wings flight state through its attachment or capability API. */
public final class FantasticWingsCompat {
    /**
     * Null when the mod is absent or its API shape is unsupported; isFlying then always answers
     * false.
     */
    private static final Access ACCESS = find();
    /**
     * Once set, this flag is never cleared, so compatibility stays off for the rest of the
     * session.
     */
    private static boolean failed;

    private FantasticWingsCompat() {}

    public static boolean isFlying(Object candidate, float tickDelta) {
        if (candidate == null || ACCESS == null || failed) {
            return false;
        }
        try {
            return ACCESS.active(candidate, tickDelta);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            failed = true;
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Could not query Fantastic Wings flight; disabling optional compatibility", exception);
            return false;
        }
    }

    private static Access find() {
        try {
            String root = "fuzs.fantasticwings.common";
            Class<?> registry;
            // Tries the common-package layout first and falls back to the plain root. A miss on
            // both propagates ClassNotFoundException, which yields null without logging.
            try {
                registry = Class.forName(root + ".init.ModRegistry");
            } catch (ClassNotFoundException original) {
                root = "fuzs.fantasticwings";
                registry = Class.forName(root + ".init.ModRegistry");
            }
            boolean capabilityApi;
            // The presence of FLIGHT_ATTACHMENT_TYPE selects the attachment API; its absence is
            // taken to mean the capability API.
            try {
                registry.getField("FLIGHT_ATTACHMENT_TYPE");
                capabilityApi = false;
            } catch (NoSuchFieldException missing) {
                capabilityApi = true;
            }
            Class<?> flight = Class.forName(root + (capabilityApi ? ".flight.FlightCapability" : ".flight.Flight"));
            return bind(registry, flight, capabilityApi);
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            LoggerFactory.getLogger("punchy_moves").warn("Unsupported optional Fantastic Wings flight API", exception);
            return null;
        }
    }

    static Access bind(Class<?> registry, Class<?> flight, boolean capabilityApi) throws ReflectiveOperationException {
        var field = registry.getField(capabilityApi ? "FLIGHT_CAPABILITY" : "FLIGHT_ATTACHMENT_TYPE");
        // The attachment path needs VOID as the default passed to getOrDefault; the capability
        // path has no default, so it is null.
        var flightVoid = capabilityApi ? null : flight.getField("VOID").get(null);
        var read = capabilityApi
                ? field.getType().getMethod("get", Object.class)
                : field.getType().getMethod("getOrDefault", Object.class, Object.class);
        return new Access(field.get(null), flightVoid, read, flight.getMethod("getFlyingAmount", float.class));
    }

    record Access(Object attachment, Object fallback, Method read, Method amount) {
        boolean active(Object candidate, float tickDelta) throws ReflectiveOperationException {
            // Dispatches on arity: get(candidate) for the capability, getOrDefault(candidate,
            // VOID) for the attachment.
            Object flight = read.getParameterCount() == 1
                    ? read.invoke(attachment, candidate)
                    : read.invoke(attachment, candidate, fallback);
            if (flight == null) {
                return false;
            }
            float flying = ((Number) amount.invoke(flight, tickDelta)).floatValue();
            // NaN or infinite amounts count as not flying; for example, 0.0 means grounded and
            // 0.25 means flying.
            return Float.isFinite(flying) && flying > 0.0F;
        }
    }
}
