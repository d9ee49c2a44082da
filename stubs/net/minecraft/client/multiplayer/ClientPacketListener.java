/*
 * Stand-in for Minecraft's ClientPacketListener: the packet handlers the mod hooks at their tail.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;

public class ClientPacketListener {
    public void handleSoundEvent(ClientboundSoundPacket packet) {
    }

    public void handleSoundEntityEvent(ClientboundSoundEntityPacket packet) {
    }

    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
    }
}
