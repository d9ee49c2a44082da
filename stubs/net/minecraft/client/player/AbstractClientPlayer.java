/*
 * Stand-in for Minecraft's AbstractClientPlayer: a player on the client, with a skin and game mode.
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

/**
 * Keeps skin and game mode in settable fields; the game reads both from player info.
 */
public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = new PlayerSkin(PlayerModelType.WIDE);
    private GameType gameMode = GameType.SURVIVAL;

    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }
}
