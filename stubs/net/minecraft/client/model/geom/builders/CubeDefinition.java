/*
 * Stand-in for Minecraft's CubeDefinition: a cube's origin, size and growth.
 */
package net.minecraft.client.model.geom.builders;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Holds no texture coordinates or mirroring, unlike the game's cube definition.
 */
public final class CubeDefinition {
    private final Vector3fc origin;
    private final Vector3fc dimensions;
    private final CubeDeformation grow;

    public CubeDefinition(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        this.origin = new Vector3f(x, y, z);
        this.dimensions = new Vector3f(width, height, depth);
        this.grow = grow;
    }
}
