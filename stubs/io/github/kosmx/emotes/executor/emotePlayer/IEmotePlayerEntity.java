/*
 * Stand-in for Emotecraft's IEmotePlayerEntity (another mod): the interface that mod gives players,
 * whose isPlayingEmote PlayerActionSignal asks. A player class that stands for a player of that mod
 * implements it.
 */
package io.github.kosmx.emotes.executor.emotePlayer;

public interface IEmotePlayerEntity {
	boolean isPlayingEmote();
}
