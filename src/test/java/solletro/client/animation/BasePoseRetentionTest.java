/*
 * Retention layering, and the dotted path of a bad base_pose_retain.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BasePoseRetentionTest {
    @Test
    void retentionLayersWithTheReceiversBonesWinningAndRejectsBadValues() {
        // "Left_Arm" and "left_arm" both become "leftarm"; the second argument is the path that
        // error messages start with.
        BasePoseRetention top = BasePoseRetention.parse(JsonParser.parseString("{\"Left_Arm\": 1, \"body\": 0.5}"), "top");
        BasePoseRetention under = BasePoseRetention.parse(JsonParser.parseString("{\"left_arm\": 0, \"right_arm\": 0.25}"), "under");
        // over keeps the receiver's value for a shared bone and adds the argument's other bones,
        // so leftarm is 1 for top.over(under) and 0 the other way round.
        assertEquals(Map.of("leftarm", 1F, "body", 0.5F, "rightarm", 0.25F), top.over(under).bones());
        assertEquals(Map.of("leftarm", 0F, "body", 0.5F, "rightarm", 0.25F), under.over(top).bones());
        // Layering over EMPTY gives a retention equal to the receiver.
        assertEquals(top, top.over(BasePoseRetention.EMPTY));
        // An out-of-range number and a non-number both fail with the same message, which appends
        // the bone to the dotted path.
        assertEquals("Compat items.stick.base_pose_retain.body: use um número entre 0 e 1", assertThrows(IllegalArgumentException.class,
                () -> BasePoseRetention.parse(JsonParser.parseString("{\"body\": 2}"), "items.stick.base_pose_retain")).getMessage());
        assertEquals("Compat items.stick.base_pose_retain.body: use um número entre 0 e 1", assertThrows(IllegalArgumentException.class,
                () -> BasePoseRetention.parse(JsonParser.parseString("{\"body\": \"half\"}"), "items.stick.base_pose_retain")).getMessage());
        // A root that is not an object fails with the path alone.
        assertEquals("Compat items.stick.base_pose_retain: esperado um objeto", assertThrows(IllegalArgumentException.class,
                () -> BasePoseRetention.parse(JsonParser.parseString("0.5"), "items.stick.base_pose_retain")).getMessage());
    }
}
