package unnamed;

/**
 * The ray handed to AABB.timeToIntersect and AABB.getHitAxis. It starts at (x, y, z) and runs
 * along (xd, yd, zd), so at time t it is at (x + xd * t, y + yd * t, z + zd * t).
 */
public final class Ray {
	public final float x, y, z, xd, yd, zd;

	public Ray(float x, float y, float z, float xd, float yd, float zd) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.xd = xd;
		this.yd = yd;
		this.zd = zd;
	}
}
