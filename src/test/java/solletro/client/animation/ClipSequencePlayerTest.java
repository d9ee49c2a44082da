/*
 * The sequence player's fades, stop, finished, progress and seek, and overlays merged into a clip.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solletro.client.animation.AnimationLibraryTest.EPSILON;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import solletro.client.animation.AnimationLibrary.Clip;
import solletro.client.animation.AnimationLibrary.ResolvedOverlay;
import solletro.client.animation.ItemAnimationBindings.OverlayMode;

class ClipSequencePlayerTest {
    /** right_arm turns 0 to 90 degrees around x over one second; the overlay clips animate other bones. */
    private static final Map<String, Clip> CLIPS = AnimationLibraryTest.clips("""
            {"animations": {
              "arm": {"bones": {"right_arm": {"rotation": {"0": [0, 0, 0], "1": [90, 0, 0]}}}},
              "body": {"bones": {"body": {"rotation": [5, 0, 0]}, "right_arm": {"rotation": [0, 0, 5]}}},
              "grip": {"bones": {"right_arm": {"rotation": [0, 30, 0]}, "head": {"rotation": [0, 40, 0]}}},
              "legs": {"bones": {"left_leg": {"position": [0, 2, 0]}}},
              "wave": {"bones": {"left_arm": {"rotation": [0, 0, 60]}}}}}""");
    /**
     * Over its 0 to 1 s keys, ARM's right_arm rotation x is 90 times the clip time in degrees.
     */
    private static final Clip ARM = CLIPS.get("arm");

    /**
     * Degrees of the right_arm rotation about x, sampled at the given partial tick.
     */
    private static float rotationX(ClipSequencePlayer player, float partial) {
        return player.sample("right_arm", partial).pose().rotation().x;
    }

    @Test
    void playFadesInAndRepeatedStopKeepsTheRunningFadeOut() {
        ClipSequencePlayer player = new ClipSequencePlayer();
        // The arguments are the clip, no overlays, no loop, and a 0.5 s fade-in.
        player.play(ARM, List.of(), false, 0.5F);
        player.tick(0.25F);
        // Partial 0 reads the state before the last tick and partial 1 the state after it: weight
        // goes from 0 to 0.5, and at 0.25 s the arm is at 22.5 degrees.
        assertEquals(0F, player.sample("right_arm", 0F).weight(), EPSILON);
        assertEquals(0.5F, player.sample("right_arm", 1F).weight(), EPSILON);
        assertEquals(22.5F, rotationX(player, 1F), EPSILON);
        assertEquals(0F, player.sample("head", 1F).weight(), EPSILON);
        player.tick(0.25F);
        player.tick(0.25F);
        // At partial 0 the state is at 0.5 s, where the fade-in is complete; at partial 1 the arm
        // is at 0.75 s, or 67.5 degrees.
        assertEquals(1F, player.sample("right_arm", 0F).weight(), EPSILON);
        assertEquals(67.5F, rotationX(player, 1F), EPSILON);

        // stop marks the player finished at once, but it stays active while the fade-out runs.
        player.stop(0.5F);
        assertTrue(player.finished());
        assertTrue(player.active());
        player.tick(0.25F);
        assertEquals(0.5F, player.sample("right_arm", 1F).weight(), EPSILON);
        // The clip keeps advancing during the fade-out and reaches 90 degrees at 1 s, at half
        // weight.
        assertEquals(90F, rotationX(player, 1F), EPSILON);
        // The second stop does not restart the fade: weight reaches 0 when the first fade ends,
        // and the next tick makes the player inactive.
        player.stop(0.5F);
        player.tick(0.25F);
        assertEquals(0F, player.sample("right_arm", 1F).weight(), EPSILON);
        player.tick(0.25F);
        assertFalse(player.active());
    }

    @Test
    void finishedProgressAndSeekFollowTheClipTime() {
        ClipSequencePlayer player = new ClipSequencePlayer();
        // A fresh player counts as finished, with progress 1.
        assertTrue(player.finished());
        assertEquals(1F, player.progress(), EPSILON);
        player.play(ARM, List.of(), false, 0F);
        player.tick(0.4F);
        assertFalse(player.finished());
        // Progress is time over length: 0.4 / 1.
        assertEquals(0.4F, player.progress(), EPSILON);
        player.seek(0.75F);
        assertEquals(0.75F, player.progress(), EPSILON);
        // After seek, partial 0 reads 0 degrees rather than the 36 degrees of 0.4 s, while partial
        // 1 reads the seeked 0.75 s.
        assertEquals(0F, rotationX(player, 0F), EPSILON);
        assertEquals(67.5F, rotationX(player, 1F), EPSILON);
        // Seeking past the length finishes the player and caps progress at 1.
        player.seek(3F);
        assertTrue(player.finished());
        assertEquals(1F, player.progress(), EPSILON);

        // In this longer overload, true in fifth place keeps a non-looping clip unfinished after
        // its end, holding the last frame at 90 degrees.
        player.play(ARM, List.of(), false, 0F, true, BasePoseRetention.EMPTY, false);
        player.tick(2F);
        assertFalse(player.finished());
        assertEquals(90F, rotationX(player, 1F), EPSILON);

        // A looping clip wraps: 1.25 s reads as progress 0.25, and a seek to 2.5 s reads as 0.5.
        player.play(ARM, List.of(), true, 0F);
        player.tick(1.25F);
        assertFalse(player.finished());
        assertEquals(0.25F, player.progress(), EPSILON);
        player.seek(2.5F);
        assertEquals(0.5F, player.progress(), EPSILON);
    }

    @Test
    void mergeExclusiveTracksCopiesOverrideAndExclusiveTracksForTheirBones() {
        // The additive wave adds nothing. The override grip, limited to "Right_Arm", copies only
        // right_arm, replacing body's (z 5 becomes 0, y becomes 30) and leaving grip's head out.
        // The exclusive legs, with no bone list, copies all of its bones.
        Clip merged = ClipSequencePlayer.mergeExclusiveTracks(CLIPS.get("body"), List.of(
                new ResolvedOverlay(CLIPS.get("wave"), OverlayMode.ADDITIVE, List.of()),
                new ResolvedOverlay(CLIPS.get("grip"), OverlayMode.OVERRIDE, List.of("Right_Arm")),
                new ResolvedOverlay(CLIPS.get("legs"), OverlayMode.EXCLUSIVE, List.of())));
        assertEquals(Set.of("body", "right_arm", "left_leg"), merged.bones().keySet());
        assertEquals("body", merged.name());
        assertEquals(5F, merged.sampleOnce("body", 0F).rotation().x, EPSILON);
        assertEquals(30F, merged.sampleOnce("right_arm", 0F).rotation().y, EPSILON);
        assertEquals(0F, merged.sampleOnce("right_arm", 0F).rotation().z, EPSILON);
        assertEquals(2F, merged.sampleOnce("left_leg", 0F).position().y, EPSILON);
        Clip body = CLIPS.get("body");
        // When no overlay contributes a track, the same Clip instance comes back.
        assertSame(body, ClipSequencePlayer.mergeExclusiveTracks(body, List.of(new ResolvedOverlay(CLIPS.get("wave"), OverlayMode.ADDITIVE, List.of()))));
    }
}
