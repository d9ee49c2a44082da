/*
 * Stand-in for Minecraft's Minecraft: the client singleton holding the player, level, options,
 * renderers and game mode that the host sets up.
 */
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Hud;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final Options options;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Hud gui;
    public final MultiPlayerGameMode gameMode;
    public final ClientPacketListener connection = new ClientPacketListener();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ProfilerFiller profiler = ProfilerFiller.INACTIVE;

    public Minecraft(File gameDirectory) {
        instance = this;
        options = new Options(gameDirectory);
        gui = new Hud(this);
        gameMode = new MultiPlayerGameMode(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Joins another world, or none. */
    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /** One client tick: the HUD, then every entity of the level. */
    public void tick() {
        gui.tick(false);
        if (level != null) level.entities().forEach(net.minecraft.world.entity.Entity::tick);
    }

    public void pick(float partialTick) {
        profiler.push("pick");
        hitResult = null;
        profiler.pop();
    }
}
