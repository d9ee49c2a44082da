/*
 * Stand-in for Minecraft's InteractionResult: success (maybe from the item), fail or pass.
 */
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(false);
    Success CONSUME = new Success(true);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() {
        return false;
    }

    record Success(boolean wasItemInteraction) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }
}
