/*
 * Finds which cubes of a block-model fishing rod move when the line is cast, and where that moving
 * piece hinges. `of` reads each JSON element into an Element (its box, its turn about an origin,
 * and whether it has faces). It then grows the moving set in three passes: elements named after a
 * given bone, elements turned exactly like one of those, and elements whose turned center lies
 * within TOUCHING of a moving non-tip element, repeated until none join. The tip element's two
 * ends are ranked by their distance to the still elements to pick the pivot. Each moving element
 * becomes a Part of eight turned item-space corners, which `partOf` later matches against quad
 * corners.
 */
package solletro.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The moving parts of one fishing rod model, read from the model's
 * elements: the elements named as swinging or hidden bones, the elements
 * turned exactly like them, and the elements touching those. The pivot and
 * end are the two ends of the longest moving element.
 */
public final class RodRig {
    /** The corners of each moving element, in item space. */
    private final List<Part> parts;
    /**
     * Stored in item space, that is block pixels divided by 16, and handed out only through the
     * read-only Vector3fc view.
     */
    private final Vector3f pivot;
    private final Vector3f end;

    private RodRig(List<Part> parts, Vector3f pivot, Vector3f end) {
        this.parts = parts;
        this.pivot = pivot;
        this.end = end;
    }

    /** The end of the tip element nearest the geometry that stays still, in item space. */
    public Vector3fc pivot() {
        return this.pivot;
    }

    /** The other end of the tip element, in item space. */
    public Vector3fc end() {
        return this.end;
    }

    /**
     * The count of moving elements; the indexes 0 to parts() - 1 are the ones that drawn and
     * partOf use.
     */
    public int parts() {
        return this.parts.size();
    }

    /** Whether this part's element has faces, so the model draws quads for it. */
    public boolean drawn(int part) {
        return this.parts.get(part).drawn;
    }

    /** The index of the part having all four corners, or -1. */
    public int partOf(Vector3fc first, Vector3fc second, Vector3fc third, Vector3fc fourth) {
        // Parts are tried in moving order, and the first one wins, so a quad lying on two
        // coincident parts goes to the earlier one. Each of the four points only has to lie within
        // SAME_CORNER of some corner of the part; the points need not be corners of one face.
        for (int i = 0; i < this.parts.size(); i++) {
            Part part = this.parts.get(i);
            if (part.hasCorner(first) && part.hasCorner(second) && part.hasCorner(third) && part.hasCorner(fourth)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The rig of one model, or null when none of its elements is named
     * after one of the given bones.
     *
     * @param elements The model's elements, in 0..16 block coordinates.
     * @param swinging Bones the definition gives physics to.
     * @param hidden Bones the definition hides while cast.
     */
    public static RodRig of(JsonArray elements, Set<String> swinging, Set<String> hidden) {
        // Entries that are not objects, or that lack a three-number from and to, are dropped. A
        // non-numeric value inside can still throw, and RodRigs.readRig catches that.
        List<Element> bones = new ArrayList<>();
        for (JsonElement element : elements) {
            Element read = element.isJsonObject() ? Element.read(element.getAsJsonObject()) : null;
            if (read != null) {
                bones.add(read);
            }
        }

        // Elements named after either kind of bone move; the longest one
        // named after a hidden bone is the tip.
        List<Element> moved = new ArrayList<>();
        Element tip = null;
        for (Element element : bones) {
            if (element.name == null || !(swinging.contains(element.name) || hidden.contains(element.name))) {
                continue;
            }

            moved.add(element);
            // The comparison is strictly greater, so among equally long hidden-bone elements the
            // first one listed stays the tip.
            if (hidden.contains(element.name) && (tip == null || element.length() > tip.length())) {
                tip = element;
            }
        }

        // A model with no named element gives null, so RodRigs records no rig for it.
        if (moved.isEmpty()) {
            return null;
        }

        // Elements turned exactly like a named one move with it.
        List<Element> seeded = List.copyOf(moved);
        for (Element element : bones) {
            if (!moved.contains(element) && seeded.stream().anyMatch(seed -> seed.turnedLike(element))) {
                moved.add(element);
            }
        }

        // Without a hidden bone, the longest moving element is the tip.
        if (tip == null) {
            for (Element element : moved) {
                if (tip == null || element.length() > tip.length()) {
                    tip = element;
                }
            }
        }

        // Add elements whose center touches a moving element other than
        // the tip, until nothing more is added.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Element element : bones) {
                if (moved.contains(element)) continue;
                if (touchesBobber(element, moved, tip)) {
                    moved.add(element);
                    changed = true;
                }
            }
        }

        // ends[0] is the center of the face on the min side of the tip's longest axis, and ends[1]
        // is the center of the face on the max side, both after turning.
        Vector3f[] ends = tip.ends();
        // Either distance is infinite only when every element moves, because then no element is
        // left to measure against.
        float start = nearestStill(bones, moved, ends[0]);
        float finish = nearestStill(bones, moved, ends[1]);
        // The pivot is the end nearest the still geometry, or the higher
        // end when there is no still geometry.
        int tipEnd;
        // With nothing still, the end with the larger y is the pivot, and ties go to ends[0]. For
        // example, ends at y 2 and y 14 give tipEnd 1, so the pivot's y is 14 / 16 = 0.875.
        if (Float.isInfinite(start) && Float.isInfinite(finish)) {
            tipEnd = ends[0].y >= ends[1].y ? 0 : 1;
        } else {
            // Ties go to ends[0]. For example, if ends[0] touches the rod body (distance 0) and
            // ends[1] is 9 pixels away, ends[0] becomes the pivot.
            tipEnd = start <= finish ? 0 : 1;
        }
        List<Part> parts = new ArrayList<>();
        for (Element bone : moved) {
            parts.add(bone.part());
        }
        // div changes the vectors in place; ends() builds fresh vectors on each call, so the tip
        // element itself is left unchanged.
        return new RodRig(List.copyOf(parts), ends[tipEnd].div(16.0F), ends[1 - tipEnd].div(16.0F));
    }

    /** How far, in block pixels, an element's center may be from a moving element to join it. */
    private static final float TOUCHING = 0.5F;

    /** Tolerance for matching corners and turn origins. */
    private static final float SAME_CORNER = 1.0E-4F;

    /**
     * Distance is 0 when the center lies inside a box, so an element centered inside a moving
     * non-tip element always joins.
     */
    private static boolean touchesBobber(Element element, List<Element> moved, Element tip) {
        Vector3f center = element.center();
        for (Element bone : moved) {
            if (bone != tip && bone.distance(center) <= TOUCHING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives the smallest distance from the point to any element outside the moving set, or
     * positive infinity when every element moves.
     */
    private static float nearestStill(List<Element> bones, List<Element> moved, Vector3f end) {
        float best = Float.POSITIVE_INFINITY;
        for (Element bone : bones) {
            if (!moved.contains(bone)) {
                best = Math.min(best, bone.distance(end));
            }
        }

        return best;
    }

    /** The eight turned corners of a moving element, in item space, and whether it is drawn. */
    private record Part(Vector3f[] corners, boolean drawn) {
        /**
         * The tolerance is applied per axis, so a match is a small box around the corner rather
         * than a sphere.
         */
        boolean hasCorner(Vector3fc corner) {
            for (Vector3f own : this.corners) {
                if (Math.abs(own.x - corner.x()) <= SAME_CORNER && Math.abs(own.y - corner.y()) <= SAME_CORNER && Math.abs(own.z - corner.z()) <= SAME_CORNER) {
                    return true;
                }
            }

            return false;
        }
    }

    /** One model element: its box, its turn about an origin, and whether it has faces. */
    private static final class Element {
        private final String name;
        private final Vector3f min;
        private final Vector3f max;
        /**
         * origin and turn are both null when the element has no rotation object; back is the
         * inverse of turn and carries points into the unturned box.
         */
        private final Vector3f origin;
        private final Matrix4f turn;
        private final Matrix4f back;
        private final boolean drawn;

        private Element(String name, Vector3f min, Vector3f max, Vector3f origin, Matrix4f turn, boolean drawn) {
            this.name = name;
            this.min = min;
            this.max = max;
            this.origin = origin;
            this.turn = turn;
            // The inverse is computed once because distance runs for many element pairs in the
            // touching loop.
            this.back = turn == null ? null : new Matrix4f(turn).invert();
            this.drawn = drawn;
        }

        static Element read(JsonObject element) {
            Vector3f from = vector(element, "from");
            Vector3f to = vector(element, "to");
            if (from == null || to == null) {
                return null;
            }

            // The name is null when it is missing or not a primitive, and a null name never
            // matches a bone.
            String name = element.has("name") && element.get("name").isJsonPrimitive() ? element.get("name").getAsString() : null;
            Vector3f origin = null;
            Matrix4f turn = null;
            if (element.has("rotation") && element.get("rotation").isJsonObject()) {
                JsonObject rotation = element.getAsJsonObject("rotation");
                origin = vector(rotation, "origin");
                if (origin == null) {
                    // A rotation without an origin turns about the block's center in 0..16
                    // coordinates.
                    origin = new Vector3f(8.0F, 8.0F, 8.0F);
                }

                turn = rotation(rotation);
            }

            // Only a non-empty faces object counts as drawn. A faceless box yields no quads, so
            // RodRigs.split does not require one for it.
            boolean drawn = element.has("faces") && element.get("faces").isJsonObject() && !element.getAsJsonObject("faces").isEmpty();
            // from and to are ordered per axis, so from [4,0,9] and to [2,16,7] give min [2,0,7]
            // and max [4,16,9].
            return new Element(name, new Vector3f(from).min(to), new Vector3f(from).max(to), origin, turn, drawn);
        }

        /**
         * The element's turn: by "angle" degrees about one "axis", or else by
         * "x", "y" and "z" degrees, and rescaled when "rescale" is set.
         */
        private static Matrix4f rotation(JsonObject rotation) {
            Matrix4f turn;
            // Either key selects the single-axis form. A missing angle means 0, a missing or
            // unknown axis falls back to y, and a zero angle gives the identity.
            if (rotation.has("axis") || rotation.has("angle")) {
                float angle = rotation.has("angle") ? rotation.get("angle").getAsFloat() : 0.0F;
                Vector3f axis = switch (rotation.has("axis") ? rotation.get("axis").getAsString().toLowerCase(Locale.ROOT) : "y") {
                    case "x" -> new Vector3f(1.0F, 0.0F, 0.0F);
                    case "z" -> new Vector3f(0.0F, 0.0F, 1.0F);
                    default -> new Vector3f(0.0F, 1.0F, 0.0F);
                };
                turn = angle == 0.0F ? new Matrix4f() : new Matrix4f().rotation(angle * Mth.DEG_TO_RAD, axis);
            } else {
                float x = rotation.has("x") ? rotation.get("x").getAsFloat() : 0.0F;
                float y = rotation.has("y") ? rotation.get("y").getAsFloat() : 0.0F;
                float z = rotation.has("z") ? rotation.get("z").getAsFloat() : 0.0F;
                // Each angle is converted from degrees to radians, and the three are passed in z,
                // y, x order to rotationZYX.
                turn = new Matrix4f().rotationZYX(z * Mth.DEG_TO_RAD, y * Mth.DEG_TO_RAD, x * Mth.DEG_TO_RAD);
            }

            // Each scale factor is 1 over the largest component of that unit axis after turning.
            // For 45 degrees about y, the x axis becomes about (0.707, 0, -0.707), giving a factor
            // of about 1.414; the y axis is unchanged, giving 1.
            if (rotation.has("rescale") && rotation.get("rescale").getAsBoolean() && !isIdentity(turn)) {
                turn.scale(rescale(turn, 1.0F, 0.0F, 0.0F), rescale(turn, 0.0F, 1.0F, 0.0F), rescale(turn, 0.0F, 0.0F, 1.0F));
            }

            return turn;
        }

        private static float rescale(Matrix4f turn, float x, float y, float z) {
            Vector3f axis = turn.transformDirection(new Vector3f(x, y, z));
            return 1.0F / Math.max(Math.max(Math.abs(axis.x), Math.abs(axis.y)), Math.abs(axis.z));
        }

        private static boolean isIdentity(Matrix4f turn) {
            // The matrix counts as the identity either through its property bits or by matching a
            // fresh identity matrix to within 1e-7 per entry.
            return (turn.properties() & Matrix4f.PROPERTY_IDENTITY) != 0 || turn.equals(new Matrix4f(), 1.0E-7F);
        }

        private static Vector3f vector(JsonObject object, String key) {
            if (!object.has(key) || !object.get(key).isJsonArray()) {
                return null;
            }

            JsonArray values = object.getAsJsonArray(key);
            // Any array not exactly three long gives null, which drops the element for from or to
            // and falls back to the block center for origin.
            return values.size() != 3 ? null : new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
        }

        float length() {
            // The largest extent of the unturned box in pixels; for example, a 1 by 12 by 1 box
            // gives 12.
            return Math.max(Math.max(this.max.x - this.min.x, this.max.y - this.min.y), this.max.z - this.min.z);
        }

        /** Whether two elements turn about the same point by the same amount. */
        boolean turnedLike(Element other) {
            // Both elements need a non-identity turn, origins within SAME_CORNER of each other,
            // and matrices that agree entry by entry to within 1e-5. An unturned element, or one
            // with a zero angle, therefore never pulls others in.
            return this.turn != null
                && other.turn != null
                && !isIdentity(this.turn)
                && this.origin.distance(other.origin) <= SAME_CORNER
                && this.turn.equals(other.turn, 1.0E-5F);
        }

        private Vector3f turned(Vector3f point) {
            // The point is moved into the origin's frame, turned, and moved back. This changes the
            // point in place, so callers pass fresh vectors.
            return this.turn == null ? point : this.turn.transformPosition(point.sub(this.origin)).add(this.origin);
        }

        /** Where the element sits after turning, in 0..16 block coordinates. */
        Vector3f center() {
            return this.turned(new Vector3f(this.min).add(this.max).mul(0.5F));
        }

        /** The centers of the two faces across the element's longest axis, after turning. */
        Vector3f[] ends() {
            // Ties prefer x over y and y over z. For example, an extent of (1,12,1) picks y, and
            // low and high become the box center with y set to min.y and max.y.
            Vector3f extent = new Vector3f(this.max).sub(this.min);
            int axis;
            if (extent.x >= extent.y && extent.x >= extent.z) {
                axis = 0;
            } else if (extent.y >= extent.z) {
                axis = 1;
            } else {
                axis = 2;
            }

            Vector3f center = new Vector3f(this.min).add(this.max).mul(0.5F);
            Vector3f low = new Vector3f(center).setComponent(axis, this.min.get(axis));
            Vector3f high = new Vector3f(center).setComponent(axis, this.max.get(axis));
            return new Vector3f[]{ this.turned(low), this.turned(high) };
        }

        /** Distance from the turned element's bounds, in 0..16 block coordinates. */
        float distance(Vector3f point) {
            // The point is inverse-turned so the box test can use the unturned min and max. Each
            // axis adds only how far the point lies outside, so a point inside gives 0. For
            // example, a box spanning 0..2 on x, with the point at x 3.5 and inside on y and z,
            // gives 1.5.
            Vector3f local = this.back == null ? new Vector3f(point) : this.back.transformPosition(new Vector3f(point).sub(this.origin)).add(this.origin);
            float dx = Math.max(0.0F, Math.max(this.min.x - local.x, local.x - this.max.x));
            float dy = Math.max(0.0F, Math.max(this.min.y - local.y, local.y - this.max.y));
            float dz = Math.max(0.0F, Math.max(this.min.z - local.z, local.z - this.max.z));
            return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        Part part() {
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                // Bits 0, 1 and 2 of i choose max over min on x, y and z, giving all eight
                // corners. Each corner is turned, then divided by 16 into item space, where partOf
                // compares it with quad positions.
                corners[i] = this.turned(new Vector3f((i & 1) == 0 ? this.min.x : this.max.x, (i & 2) == 0 ? this.min.y : this.max.y, (i & 4) == 0 ? this.min.z : this.max.z)).div(16.0F);
            }

            return new Part(corners, this.drawn);
        }
    }
}
