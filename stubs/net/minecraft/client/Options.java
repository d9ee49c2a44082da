/*
 * Stand-in for Minecraft's Options: the camera type and key mappings, loaded from the options file.
 */
package net.minecraft.client;

import java.io.File;

public class Options {
    public final KeyMapping[] keyMappings = new KeyMapping[0];
    private final File optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(File gameDirectory) {
        optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    public void load() {
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
