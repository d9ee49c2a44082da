/*
 * Stand-in for Fabric Loader's ModInitializer: the type of a mod's main entrypoint.
 */
package net.fabricmc.api;

/**
 * Called once by the launcher, after the mixins are in place.
 */
public interface ModInitializer {

	void onInitialize();
}
