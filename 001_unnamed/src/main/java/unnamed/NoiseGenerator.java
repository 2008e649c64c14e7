package unnamed;

/**
 * A two-dimensional noise source for the level generators.
 */
public abstract class NoiseGenerator {

	public abstract float noise(float x, float y);
}
