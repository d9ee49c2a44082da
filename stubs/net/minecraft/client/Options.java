/*
 * Stand-in for Minecraft's Options: the camera type and key mappings, loaded from the options file
 * and saved to it as "key_<name>:<key>" lines (a line that names no mapping is dropped on save).
 */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping[] keyMappings = new KeyMapping[0];
    private final File optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(File gameDirectory) {
        optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    public void load() {
        try {
            List<String> lines = optionsFile.isFile() ? Files.readAllLines(optionsFile.toPath()) : List.of();
            for (KeyMapping mapping : keyMappings)
                for (String line : lines)
                    if (line.startsWith("key_" + mapping.getName() + ":"))
                        mapping.setKey(InputConstants.getKey(line.substring(line.indexOf(':') + 1)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings)
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.write(optionsFile.toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The controls screen's binding: sets the key and saves. */
    public void setKey(KeyMapping mapping, InputConstants.Key key) {
        mapping.setKey(key);
        save();
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
