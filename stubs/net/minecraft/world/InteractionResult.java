/*
 * Stand-in for Minecraft's InteractionResult: success (maybe from the item, swinging the hand on
 * the client, on the server or not at all), fail or pass.
 */
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(SwingSource.CLIENT, false);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER, false);
    Success CONSUME = new Success(SwingSource.NONE, true);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() {
        return false;
    }

    enum SwingSource { NONE, CLIENT, SERVER }

    record Success(SwingSource swingSource, boolean wasItemInteraction) implements InteractionResult {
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
