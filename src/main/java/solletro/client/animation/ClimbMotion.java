/*
 * Produces the vertical change that drives a climbing cycle, dropping non-finite values and jumps
 * longer than 8.
 */
package solletro.client.animation;

final class ClimbMotion {
    private ClimbMotion() {}

    static double verticalDelta(double current, double previous) {
        double delta = current - previous;
        return Double.isFinite(delta) && Math.abs(delta) <= 8.0 ? delta : 0.0;
    }

    /** When climbing without vertical movement, drives the cycle from horizontal motion or input. */
    static double cycleDelta(
            boolean climbing, double verticalDelta, double horizontalDx,
            double horizontalDz, float verticalInput) {
        if (Math.abs(verticalDelta) > 0.003 || !climbing) return verticalDelta;

        double horizontal = Math.hypot(horizontalDx, horizontalDz);
        if (!Double.isFinite(horizontal) || horizontal > 8.0) horizontal = 0.0;
        // Input can drive the cycle up to 0.10. Input 0.5 with horizontal 0.02 gives max(0.02,
        // 0.05) = 0.05, and this branch never returns a negative value.
        double controlled = Float.isFinite(verticalInput)
                ? 0.10 * Math.min(1.0, Math.abs(verticalInput))
                : 0.0;
        return Math.max(horizontal, controlled);
    }
}
