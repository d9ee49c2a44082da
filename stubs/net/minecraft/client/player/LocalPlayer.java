/*
 * Stand-in for Minecraft's LocalPlayer: the player this client controls; it drives the boat it
 * sits in with the keys it holds.
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void tick() {
        super.tick();
        if (getVehicle() instanceof AbstractBoat boat)
            boat.setInput(input.keyPresses.left(), input.keyPresses.right(), input.keyPresses.forward(), input.keyPresses.backward());
    }
}
