/*
 * Stand-in for Mojang's RenderPass (Blaze3D): a draw pass that counts its open debug groups.
 */
package com.mojang.blaze3d.systems;

public class RenderPass {
    private int pushedDebugGroups;

    public void pushDebugGroup(String name) {
        pushedDebugGroups++;
    }

    public void popDebugGroup() {
        pushedDebugGroups--;
    }
}
