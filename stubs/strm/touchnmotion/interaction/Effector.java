/*
 * Stand-in for Touch & Motion's Effector (another mod): a limb an interaction can take, with the
 * name of its model part. Called members only.
 */
package strm.touchnmotion.interaction;

public enum Effector {
    RIGHT_ARM("right_arm");

    public final String part;

    Effector(String part) {
        this.part = part;
    }
}
