/*
 * Cross-fades between pose sources using a tree of nodes. retarget wraps the current root in a
 * Blend towards a new Leaf, so a change made mid-transition nests the older blend inside the new
 * one. tick advances every source and collapses a finished Blend into its target. sample uses
 * partial to place each blend between the last two tick times for smooth frames in between.
 */
package solletro.client.animation;

import java.util.function.Supplier;

final class MovingPoseBlend<T> {
	interface Source<T> {
		T sample(String partName, float partial);
		default void tick(float elapsedSeconds) {}
		default void commit() {}
	}

	interface Mixer<T> {
		T mix(T begin, T end, float amount);
	}

	private final Supplier<T> identity;
	private final Mixer<T> mixer;
	private Node root;

	MovingPoseBlend(Supplier<T> identity, Mixer<T> mixer) {
		this.identity = identity;
		this.mixer = mixer;
		// Starting from an identity leaf means root is never null.
		clear();
	}

	void retarget(Source<T> source, float seconds) {
		// Freezes the outgoing tree at its latest tick before it becomes the "from" side. A zero,
		// negative or NaN duration swaps straight to the new leaf.
		root.commit();
		Node leaf = new Leaf(source);
		root = seconds > 0.0F ? new Blend(root, leaf, seconds) : leaf;
	}

	void tick(float seconds) {
		root = root.tick(Math.max(0.0F, seconds));
	}

	T sample(String partName, float partial) {
		return root.sample(partName, Math.clamp(partial, 0.0F, 1.0F));
	}

	boolean transitioning() {
		return root instanceof Blend;
	}

	void clear() {
		root = new Leaf((partName, partial) -> identity.get());
	}

	private abstract class Node {
		abstract T sample(String partName, float partial);
		abstract Node tick(float seconds);
		abstract void commit();
	}

	private final class Leaf extends Node {
		private final Source<T> source;

		Leaf(Source<T> source) {
			this.source = source;
		}

		@Override
		T sample(String partName, float partial) {
			return source.sample(partName, partial);
		}

		@Override
		Node tick(float seconds) {
			source.tick(seconds);

			return this;
		}

		@Override
		void commit() {
			source.commit();
		}
	}

	private final class Blend extends Node {
		private Node from;
		private Node to;
		private final float duration;
		private float previousElapsed;
		private float elapsed;

		Blend(Node from, Node to, float duration) {
			this.from = from;
			this.to = to;
			this.duration = duration;
		}

		@Override
		T sample(String partName, float partial) {
			// Duration 0.5, previous 0.2, elapsed 0.3 and partial 0.5 give 0.5, which eases to
			// 0.5.
			float time = (previousElapsed + (elapsed - previousElapsed) * partial) / duration;
			float clamped = Math.clamp(time, 0.0F, 1.0F);
			// Smoothstep easing
			float eased = clamped * clamped * (3.0F - 2.0F * clamped);

			return mixer.mix(from.sample(partName, partial),
					to.sample(partName, partial), eased);
		}

		@Override
		Node tick(float seconds) {
			from = from.tick(seconds);
			to = to.tick(seconds);
			previousElapsed = elapsed;
			elapsed += seconds;

			// Collapses one tick after elapsed passes duration, so frames during the crossing tick
			// can still ease up to 1.
			return previousElapsed >= duration ? to : this;
		}

		@Override
		void commit() {
			// Setting previousElapsed to elapsed makes sample ignore partial and hold the blend
			// at its latest tick.
			previousElapsed = elapsed;
			from.commit();
			to.commit();
		}
	}
}
