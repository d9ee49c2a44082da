/*
 * Lets the camera solve the pose it would take for an entity, without moving there.
 */
package solletro.client.camera;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public interface CameraPoseTarget {
    void solletro$solveTarget(ClientLevel level, Entity entity, boolean detached, boolean mirrored, float alpha);
}
