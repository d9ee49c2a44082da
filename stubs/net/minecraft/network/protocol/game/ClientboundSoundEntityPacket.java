/*
 * Stand-in for Minecraft's ClientboundSoundEntityPacket: a sound played by an entity.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Volume, pitch and seed, which the game's packet also carries, are absent here.
 */
public class ClientboundSoundEntityPacket {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final int id;

    public ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, int id) {
        this.sound = sound;
        this.source = source;
        this.id = id;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public int getId() {
        return id;
    }
}
