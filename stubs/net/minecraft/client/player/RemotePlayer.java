/*
 * Stand-in for Minecraft's RemotePlayer: another player, moved by the server's packets.
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level) {
        super(level);
    }
}
