/*
 * Expressions over var. names with comparisons and smoothstep.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static solletro.client.animation.AnimationLibraryTest.EPSILON;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AnimationExpressionTest {
    /**
     * Compiles with "test" as the second argument and evaluates in one step, so a source that
     * fails to compile would throw here instead of failing an assertion.
     */
    private static float evaluate(String source, Map<String, Float> values) {
        return AnimationExpression.compile(source, "test").evaluate(values);
    }

    @Test
    void expressionsReadVarsComparisonsAndSmoothstep() {
        // "Var.Speed" finds the key "var.speed", so names match without regard to case; smoothstep
        // at t = 1/4 gives 3(0.0625) - 2(0.015625) = 0.15625, doubled to 0.3125.
        assertEquals(0.3125F, evaluate("smoothstep(0, 4, Var.Speed) * 2", Map.of("var.speed", 1F)), EPSILON);
        // Inputs below the lower edge clamp to 0, and inputs above the upper edge clamp to 1.
        assertEquals(0F, evaluate("smoothstep(0, 4, var.speed)", Map.of("var.speed", -1F)), EPSILON);
        assertEquals(1F, evaluate("smoothstep(0, 4, var.speed)", Map.of("var.speed", 9F)), EPSILON);
        // Comparisons give 1 or 0, and var.mode, absent from the map, does not equal 1 here.
        assertEquals(1F, evaluate("var.speed > 2 && var.mode != 1", Map.of("var.speed", 3F)), EPSILON);
        assertEquals(0F, evaluate("var.speed > 2 && var.mode != 1", Map.of("var.speed", 3F, "var.mode", 1F)), EPSILON);
        // The comparison is strict: 2 > 2 is false.
        assertEquals(0F, evaluate("var.speed > 2 && var.mode != 1", Map.of("var.speed", 2F)), EPSILON);
        assertEquals(1F, evaluate("var.speed <= 2 || var.speed == 5", Map.of("var.speed", 5F)), EPSILON);
        assertEquals(0F, evaluate("var.speed <= 2 || var.speed == 5", Map.of("var.speed", 3F)), EPSILON);
        assertEquals(1F, evaluate("!(var.speed >= 1) == (var.speed < 1)", Map.of("var.speed", 0.5F)), EPSILON);
    }

    @Test
    void badSourcesCompileToNull() {
        // Each source is malformed (unclosed call, dangling or doubled operator, clamp with three
        // arguments, two adjacent numbers, unknown symbol), and the source doubles as the
        // assertion message.
        for (String source : new String[] {"smoothstep(0, 1", "1 +", "clamp(1, 2, 3)", "var.a > > 1", "2 3", "var.a $ 1"})
            assertNull(AnimationExpression.compile(source, "test"), source);
        // A null source compiles to null rather than throwing.
        assertNull(AnimationExpression.compile(null, "test"));
    }
}
