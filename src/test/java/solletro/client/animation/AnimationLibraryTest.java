/*
 * Reading animation data: a reload of a made pack through PlayerAnimationEngine, with a bad file
 * skipped and logged, and the sampling of a read clip.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import solletro.client.PlayerAnimationEngine;

class AnimationLibraryTest {
    /**
     * Shared tolerance, also imported by the other animation tests.
     */
    static final float EPSILON = 1.0e-4F;

    /**
     * Parses the JSON text and hands its root object to readClips, which keys clips by name.
     */
    static Map<String, AnimationLibrary.Clip> clips(String json) {
        return AnimationLibrary.readClips(JsonParser.parseString(json).getAsJsonObject());
    }

    static void assertVector(float x, float y, float z, Vector3f actual) {
        assertEquals(x, actual.x, EPSILON);
        assertEquals(y, actual.y, EPSILON);
        assertEquals(z, actual.z, EPSILON);
    }

    /** The files of namespace "pack", by path. */
    private static ResourceManager pack(Map<String, String> files) {
        // Each path becomes an id in namespace "pack", and each open returns a fresh UTF-8 stream,
        // so a resource can be read more than once.
        Map<Identifier, Resource> resources = new HashMap<>();
        files.forEach((path, text) -> resources.put(Identifier.fromNamespaceAndPath("pack", path),
                new Resource("test", () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))));
        return new ResourceManager() {
            public Optional<Resource> getResource(Identifier id) { return Optional.ofNullable(resources.get(id)); }

            public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
                Map<Identifier, Resource> found = new HashMap<>(resources);
                // Works on a copy, so removing entries never touches the backing map; the trailing
                // "/" keeps a sibling folder that shares the prefix out of the listing.
                found.keySet().removeIf(id -> !id.getPath().startsWith(path + "/") || !filter.test(id));
                return found;
            }
        };
    }

    @Test
    void reloadLoadsFlatAndFormat2FilesAndSkipsTheBadOneWithItsPath() {
        // b_bad gives empty_hand.animations as an array, while c_compat uses objects and a nested
        // climbing "up" entry.
        ResourceManager manager = pack(Map.of(
                "punchy/bindings/a_flat.json", """
                        {"static_when_using": true, "default_animations": [{"type": "attack", "name": "swing"}]}""",
                "punchy/bindings/b_bad.json", """
                        {"format_version": 2, "defaults": {"animations": {"hurt": "flinch"}}, "empty_hand": {"animations": ["use"]}}""",
                "punchy/bindings/c_compat.json", """
                        {"format_version": 2, "defaults": {"animations": {"climbing": {"up": {"clip": "use"}}}},
                         "empty_hand": {"animations": {"use_item": {"clip": "use"}}}}""",
                "punchy/animations/clips.json", """
                        {"animations": {
                          "swing": {"loop": "hold_on_last_frame", "bones": {"right_arm": {"rotation": {"0": [0, 0, 0], "0.5": [-90, 0, 0]}}}},
                          "use": {"loop": true, "animation_length": 2, "bones": {"body": {"position": [0, 1, 0]}}}}}"""));
        // System.err is swapped for a buffer during the reload, and finally restores it even when
        // the reload throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            PlayerAnimationEngine.reload(manager);
        } finally {
            System.setErr(err);
        }
        String printed = log.toString(StandardCharsets.UTF_8);
        // The error names the full resource id and the dotted path inside the file.
        assertTrue(printed.contains("pack:punchy/bindings/b_bad.json") && printed.contains("Compat empty_hand.animations:"), printed);
        // Good files log nothing.
        assertFalse(printed.contains("a_flat") || printed.contains("c_compat") || printed.contains("clips.json"), printed);

        AnimationLibrary library = PlayerAnimationEngine.library();
        // The bad file's "flinch" is not among the clips, and its "hurt" is absent from boundTypes
        // below, so the bad file contributes nothing.
        assertEquals(Set.of("swing", "use"), library.clips().keySet());
        AnimationLibrary.Clip swing = library.clips().get("swing");
        // swing has no animation_length, so its length of 0.5 comes from its last key;
        // "hold_on_last_frame" reads as not looping.
        assertEquals(0.5F, swing.length(), EPSILON);
        assertFalse(swing.loop());
        assertEquals(2F, library.clips().get("use").length(), EPSILON);
        assertTrue(library.clips().get("use").loop());
        // attack comes from the flat file and use_item from c_compat; the nested "up" under
        // climbing adds both climbing and climb_up.
        assertEquals(Set.of("attack", "use_item", "climbing", "climb_up"), library.boundTypes());
        assertTrue(library.staticWhenUsing(null));
        assertEquals(swing, library.handedClipFor(null, "attack", false).clip());
        assertEquals(library.clips().get("use"), library.handedClipFor(null, "use_item", true).clip());
        // climbing resolves to the clip given under its "up" entry.
        assertEquals(library.clips().get("use"), library.handedClipFor(null, "climbing", false).clip(), "climbing takes up's clip");
    }

    @Test
    void clipSamplesLinearlyBetweenKeysHoldsPastTheEndAndGivesIdentityForOtherBones() {
        AnimationLibrary.Clip wave = clips("""
                {"animations": {"wave": {"animation_length": 2, "bones": {"right_arm": {
                  "rotation": {"0": [0, 0, 0], "1": [-90, 10, 0]}, "position": [0, 1, 0]}}}}}""").get("wave");
        // At 0.25 s, a quarter of the way between the keys at 0 and 1, rotation is (-22.5, 2.5,
        // 0); the array position is constant, and scale defaults to ones.
        AnimationLibrary.Pose between = wave.sampleOnce("right_arm", 0.25F);
        assertVector(-22.5F, 2.5F, 0F, between.rotation());
        assertVector(0F, 1F, 0F, between.position());
        assertVector(1F, 1F, 1F, between.scale());
        // Past the last key, both inside animation_length 2 and beyond it, sampling holds the last
        // key.
        assertVector(-90F, 10F, 0F, wave.sampleOnce("right_arm", 1.5F).rotation());
        assertVector(-90F, 10F, 0F, wave.sampleOnce("right_arm", 5F).rotation());
        // A bone the clip does not animate samples as the identity pose.
        AnimationLibrary.Pose missing = wave.sampleOnce("head", 0.5F);
        assertVector(0F, 0F, 0F, missing.rotation());
        assertVector(0F, 0F, 0F, missing.position());
        assertVector(1F, 1F, 1F, missing.scale());
    }
}
