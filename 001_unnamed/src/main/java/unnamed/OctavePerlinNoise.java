/*
 * Sums PerlinNoise layers built from one shared Random. Layer i samples at coordinates divided by
 * 2^i and is scaled by 2^i, so the coarser layers dominate the result.
 */
package unnamed;

import java.util.Random;

public final class OctavePerlinNoise extends NoiseGenerator {
	private PerlinNoise[] octaves;
	
	public OctavePerlinNoise(int octaves, Random random) {
		this.octaves = new PerlinNoise[octaves];
		
		for (int i = 0; i < octaves; i++)
			this.octaves[i] = new PerlinNoise(random);
	}
	
	public final float noise(float x, float y) {
		float v = 0.0f;
		float s = 1.0f;
		
		for (PerlinNoise noise : octaves) {
			v += noise.noise(x / s, y / s) * s;
			s *= 2.0f;
		}
		return v;
	}

}
