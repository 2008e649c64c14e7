package unnamed;

/**
 * Table-based trigonometric functions.
 * this class can be used for sin/cos
 * calculations up to a resolution of 4096
 * (use the sin method or cos method to get
 * elements).
 * The sin and cosine tables are initialized
 * when the class is loaded.
 * 
 *
 */

public final class TrigTables {
	/**
	 * Sine table
	 */
	private static final float[] sinTable = new float[TrigTables.RESOLUTION];
	/**
	 * Cosine table
	 */
	private static final float[] cosTable = new float[TrigTables.RESOLUTION];
	
	/**
	 * Resolution of the sin and cos values
	 * we store. if you would like to increase or decrease this
	 * keep in mind powers of two.
	 */
	private static final int RESOLUTION = 4096;
	
	static {
		// initialize the table
		for (int i = 0; i < RESOLUTION; i++) {
			sinTable[i] = (float) Math.sin((i + 0.5f) / RESOLUTION * (2f * (float) Math.PI));
			cosTable[i] = (float) Math.cos((i + 0.5f) / RESOLUTION * (2f * (float) Math.PI));
		}
		// exact values at multiples of 90 degrees
		for (int i = 0; i < 360; i += 90) {
			sinTable[(int) (i * (RESOLUTION / 360f)) & (RESOLUTION - 1)] = (float) Math.sin(i * Math.PI / 180.0);
			cosTable[(int) (i * (RESOLUTION / 360f)) & (RESOLUTION - 1)] = (float) Math.cos(i * Math.PI / 180.0);
		}
	}
	
	/** 
	 * Returns the sine of an angle in degrees,
	 * looked up from the table.
	 * 
	 */
	public static final float sin(float angle) {
		return sinTable[(int) (angle * (RESOLUTION / 360f)) & (RESOLUTION - 1)];
	}
	
	/** 
	 * Returns the cosine of an angle in degrees,
	 * looked up from the table.
	 * 
	 */
	public static final float cos(float angle) { return cosTable[(int) (angle * (RESOLUTION / 360f)) & (RESOLUTION - 1)]; }
}
