/*
 * Stand-in for Minecraft's Minecraft: the client singleton holding the player, level, options,
 * renderers, game mode and open screen that the host sets up; ticks the level's entities.
 */
package net.minecraft.client;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Hud gui;
    public final MultiPlayerGameMode gameMode;
    public final ClientPacketListener connection = new ClientPacketListener();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final ProfilerFiller profiler = ProfilerFiller.INACTIVE;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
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

    /**
     * One client tick: the HUD, then every entity of the level; ends with Fabric API's end-of-tick
     * event, which Fabric fires from here.
     */
    public void tick() {
        gui.tick(false);
        if (level != null) level.entities().forEach(net.minecraft.world.entity.Entity::tick);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** The attack key: Better Combat takes it over when it starts an attack, else the main hand swings. */
    public void startAttack() {
        if (!net.bettercombat.client.ClientAttack.startAttack(player)) player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    public void pick(float partialTick) {
        profiler.push("pick");
        hitResult = player == null ? null : player.pick(player.blockInteractionRange(), partialTick, false);
        profiler.pop();
    }
}
