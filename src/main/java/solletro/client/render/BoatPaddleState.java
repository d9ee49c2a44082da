/*
 * Lets an implementing object store and return one solved rowing frame.
 */
package solletro.client.render;

public interface BoatPaddleState {
    BoatPaddleAnimation.Frame solletro$paddles();

    void solletro$setPaddles(BoatPaddleAnimation.Frame frame);
}
