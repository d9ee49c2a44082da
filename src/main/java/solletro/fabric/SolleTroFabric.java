/*
 * Starts the shared client on Fabric and keeps its animation and rod-rig data in step with client
 * resource reloads.
 */
package solletro.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

import solletro.client.MovesClient;
import solletro.client.PlayerAnimationEngine;
import solletro.client.compat.SpatialGuiSettings;
import solletro.client.render.RodRigs;

/**
 * The Fabric entry point: starts the shared client with the mod's version and
 * registers the reload listener for animations and rod rigs.
 */
public final class SolleTroFabric implements ModInitializer {

	@Override
	public void onInitialize() {
		// orElseThrow stops startup if no mod with this id is loaded. initialize receives the
		// friendly version string.
		final ModMetadata metadata =
				FabricLoader.getInstance().getModContainer("punchy_moves").orElseThrow().getMetadata();
		// The JEI flag is recorded before the client starts.
		SpatialGuiSettings.setJeiLoaded(FabricLoader.getInstance().isModLoaded("jei"));
		MovesClient.initialize(metadata.getVersion().getFriendlyString(), "fabric");

		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(
				new SimpleSynchronousResourceReloadListener() {
					// Fabric identifies the listener by this id.
					private static final Identifier ID =
							Identifier.fromNamespaceAndPath("punchy_moves", "animations");

					@Override
					public Identifier getFabricId() {
						return ID;
					}

					@Override
					public void onResourceManagerReload(final ResourceManager manager) {
						// Runs on every client resource reload, loading animations first and then
						// rod rigs.
						PlayerAnimationEngine.reload(manager);
						RodRigs.reload(manager);
					}
				});
	}
}
