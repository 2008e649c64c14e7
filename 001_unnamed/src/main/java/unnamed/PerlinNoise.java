/*
 * Two-dimensional gradient noise over a shuffled permutation table, with the third coordinate
 * fixed at zero. The lattice wraps every 256 units, and the value at any integer point is zero.
 */
package unnamed;

import java.util.Random;

public final class PerlinNoise extends NoiseGenerator {
	private int[] permutation = new int[512];

	public PerlinNoise(Random random) {
		// A Fisher-Yates shuffle of 0..255. Each final entry is copied to index i + 256, so
		// lookups such as permutation[b + 1] stay within the table, up to index 511.
		int i = 0;

		int j;
		for (j = 0; j < 256; permutation[j] = j++) {
		}

		while (i < 256) {
			j = random.nextInt(256 - i) + i;
			int swapped = permutation[i];
			permutation[i] = permutation[j];
			permutation[j] = swapped;
			permutation[i + 256] = permutation[i++];
		}
	}

	private static float fade(float t) {
		// Smoothstep 6t^5 - 15t^4 + 10t^3: fade(0) = 0, fade(1) = 1, and fade(0.25) is about
		// 0.1035.
		return t * t * t * (t * (t * 6F - 15F) + 10F);
	}

	private static float grad(int hash, float x, float y, float z) {
		// The low four bits of the hash choose which coordinates form the gradient and the sign of
		// each.
		int h = hash & 15;
		float u = h < 8 ? x : y;
		float v = h < 4 ? y : h == 12 || h == 14 ? x : z;
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}

	public final float noise(float x, float y) {
		int xi = (int) Math.floor(x) & 0xff;
		int yi = (int) Math.floor(y) & 0xff;
		int zi = (int) Math.floor(0.0) & 0xff;
		float xd = (float) (x - Math.floor(x));
		float yd = (float) (y - Math.floor(y));
		float zd = (float) (0.0 - Math.floor(0.0));
		float u = fade(xd);
		float v = fade(yd);
		float w = fade(zd);
		int a = permutation[xi] + yi;
		int aa = permutation[a] + zi;
		int ab = permutation[a + 1] + zi;
		int b = permutation[xi + 1] + yi;
		int ba = permutation[b] + zi;
		int bb = permutation[b + 1] + zi;
		float l0 = grad(permutation[aa], xd, yd, zd);
		float l1 = grad(permutation[ba], xd - 1.0F, yd, zd);
		float l2 = grad(permutation[ab], xd, yd - 1.0F, zd);
		float l3 = grad(permutation[bb], xd - 1.0F, yd - 1.0F, zd);
		float l4 = grad(permutation[aa + 1], xd, yd, zd - 1.0F);
		float l5 = grad(permutation[ba + 1], xd - 1.0F, yd, zd - 1.0F);
		float l6 = grad(permutation[ab + 1], xd, yd - 1.0F, zd - 1.0F);
		float l7 = grad(permutation[bb + 1], xd - 1.0F, yd - 1.0F, zd - 1.0F);
		float m0 = l0 + u * (l1 - l0);
		float m1 = l2 + u * (l3 - l2);
		float m2 = l4 + u * (l5 - l4);
		float m3 = l6 + u * (l7 - l6);
		float n0 = m0 + v * (m1 - m0);
		float n1 = m2 + v * (m3 - m2);
		return n0 + w * (n1 - n0);
	}
}
