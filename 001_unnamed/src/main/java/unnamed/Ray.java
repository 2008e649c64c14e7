package unnamed;

/**
 * The ray handed to AABB.timeToIntersect and AABB.getHitAxis.
 */
public final class Ray {
}
