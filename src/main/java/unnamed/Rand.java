/*
 * Static random helpers on one shared generator. The shift >>> 1 clears the sign bit, giving a
 * value from 0 to range minus 1; with sign false the value can be negative.
 */
package unnamed;

public final class Rand {

	private static java.util.Random random = new java.util.Random();

	public static boolean chance(int percent) {
		if (((random.nextInt() >>> 1) % 100) < percent) {
			return true;
		}

		return false;
	}

	public static int nextRandom(int range, boolean sign) {
		if (sign) {
			return (random.nextInt() >>> 1) % range;
		}
		else {
			return random.nextInt() % range;
		}
	}
}
