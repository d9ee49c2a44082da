/*
 * Hooks the end of three client packet handlers, so the mod reacts only after vanilla has applied
 * each packet. Sound packets go to ShieldReactionEvents, either with the world coordinates they
 * carry or with the entity they are bound to. Damage packets go to PlayerAnimationEngine. Nothing
 * is kept between calls; every hook reads the current level and player through
 * Minecraft.getInstance().
 */
package solletro.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;
import solletro.client.compat.ShieldReactionEvents;

/**
 * Both the world-positioned and the entity-bound sound packets are inspected here at their tail,
 * after the ordinary handler has run, so shield reactions can respond to them. Damage events queue
 * hit and hurt animations.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

	@Inject (method = "handleSoundEvent", at = @At("TAIL"))
	private void solletro$shieldSound(ClientboundSoundPacket packet, CallbackInfo ci) {
		ShieldReactionEvents.atPosition(
				packet.getSound().value(),
				packet.getSource(),
				packet.getX(),
				packet.getY(),
				packet.getZ());
	}

	@Inject (method = "handleSoundEntityEvent", at = @At("TAIL"))
	private void solletro$shieldEntitySound(ClientboundSoundEntityPacket packet, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();
		// The entity id can only be resolved against a level, so without one the sound is dropped.
		// forEntity can still receive null when the id is not loaded on this client.
		if (minecraft.level == null)
			return;
		ShieldReactionEvents.forEntity(
				packet.getSound().value(),
				minecraft.level.getEntity(packet.getId()));
	}

	@Inject (method = "handleDamageEvent", at = @At("TAIL"))
	private void solletro$queueHurtAnimation(ClientboundDamageEventPacket packet, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();
		// Any player the packet names, local or remote, gets noteHit. The position passed is null
		// when the packet resolves no damage source.
		if (minecraft.level != null
			&& minecraft.level.getEntity(packet.entityId()) instanceof AbstractClientPlayer player) {
			DamageSource source = packet.getSource(minecraft.level);
			PlayerAnimationEngine.noteHit(player,
					source == null ? null : source.getSourcePosition());
		}

		// Independent of the branch above. A LocalPlayer is also an AbstractClientPlayer, so one
		// damage packet aimed at the local player produces both noteHit and triggerHurt.
		LocalPlayer local = minecraft.player;
		if (local == null
			|| minecraft.level == null
			|| packet.entityId() != local.getId())
			return;
		// The source is resolved again because the earlier variable is scoped to the first branch.
		DamageSource source = packet.getSource(minecraft.level);
		PlayerAnimationEngine.triggerHurt(
				local,
				source == null ? null : source.getSourcePosition());
	}
}
