package unnamed;

public abstract class FixedMath {
	private static int FRAC_BITS = 12;
	private static int DECIMAL_DIGITS = 4;
	private static int ONE = 1 << FRAC_BITS;
	private static int FRAC_MASK = ONE - 1;
	private static int DECIMAL_SCALE = 10000;
	private static int PI = 12868;
	private static int[] COEFFICIENTS = { ONE, 11134, 30266, 82270, 223636 };
	public static int roundFixed(int i) {
		// Offset by one half towards the sign of i before shifting; a negative i is rounded as its
		// magnitude, since the shift floors
		int half = divide(toFixed(5), toFixed(10));
		if(i < 0)
			return -((-i + half) >> FRAC_BITS);
		i += half;
		return i >> FRAC_BITS;
	}
	
	public static int toFixed(int i) {
		return i << FRAC_BITS;
	}
	
	public static int parseFixed(String str) {
		int sign = str.charAt(0) == '-' ? 1 : 0;
		String decimal = "-1";
		
		int whole = 0;
		int signPos = str.indexOf('.');
		
		if(signPos >= 0) {
			decimal = str.substring(signPos + 1, str.length());
			while(decimal.length() < DECIMAL_DIGITS)
				decimal += "0";
			if(decimal.length() > DECIMAL_DIGITS)
				decimal = decimal.substring(0, DECIMAL_DIGITS);
		}
		else
			signPos = str.length();
		
		if(sign != signPos)
			whole = Integer.parseInt(str.substring(sign, signPos));
		
		int frac = Integer.parseInt(decimal) + 1;
		int convertedNumber = (whole << FRAC_BITS) + ((frac << FRAC_BITS) / DECIMAL_SCALE);
		
		if(sign == 1)
			convertedNumber = -convertedNumber;
		
		return convertedNumber;
	}
	
	public static int max(int a, int b) {
		return (a < b ? b : a);
	}
	
	/**
	 * Multiplies two fixed point numbers.
	 * @param a	the multiplicand
	 * @param b the multiplier
	 * @return	the product of the two numbers
	 */
	public static int multiply(int a, int b) {
		int fracBitsFirst = FRAC_BITS;
		int fracMaskFirst = FRAC_MASK;
		if((a & fracMaskFirst) == 0)
			return (a >> fracBitsFirst) * b;
		if((b & fracMaskFirst) == 0)
			return a * (b >> fracBitsFirst);
		
		boolean negate = false;
		if((a < 0 && (b > 0)) || (a > 0 && b < 0))
			negate = true;
		if(a < 0)
			a = -a;
		if(b < 0)
			b = -b;
		
		while(max(a, b) >= 1 << (31 - fracBitsFirst)) {
			a >>= 1;
			b >>= 1;
			fracMaskFirst >>= 1;
			fracBitsFirst--;
		}
		
		int result1 = ((a >> fracBitsFirst) * (b >> fracBitsFirst)) << fracBitsFirst;
		int result = result1 + ((((a & fracMaskFirst) * (b & fracMaskFirst)) >> fracBitsFirst) + (((a & (~fracMaskFirst)) * (b & fracMaskFirst)) >> fracBitsFirst)
				+ (((a & fracMaskFirst) * (b & (~fracMaskFirst))) >> fracBitsFirst));
		result <<= (FRAC_BITS - fracBitsFirst);
		
		if(result < 0) {
			throw new ArithmeticException("Overflow");
		}
		// Now determine whether to negate the result
		if(negate)
			return -result;
		else
			return result;
	}
	
	/**
	 * Divides one fixed point number by another.
	 * @param a	the dividend
	 * @param b	the divisor
	 * @return	the result of the division
	 */
	public static int divide(int a, int b) {
		int fracBitsFirst = FRAC_BITS;
		int fracMaskFirst = FRAC_MASK;
		
		if(b == ONE)
			return a;
		if((b & fracMaskFirst) == 0)
			return a / (b >> fracBitsFirst);
		
		// Strip signs
		boolean negate = false;
		if((a < 0 && (b > 0)) || (a > 0 && b < 0))
			negate = true;
		if(a < 0)
			a = -a;
		if(b < 0)
			b = -b;
		
		// Keep looping until division won't overflow
		while(max(a, b) >= 1 << (31 - fracBitsFirst)) {
			a >>= 1;
			b >>= 1;
			fracBitsFirst--;
		}
		
		// Perform the division
		int result = ((a << fracBitsFirst) / b) << (FRAC_BITS - fracBitsFirst);
		
		// Now determine whether to negate the result
		if(negate)
			return -result;
		else
			return result;
	}
	
	public static int add(int a, int b) {
		return a + b;
	}
	
	public static int subtract(int a, int b) {
		return a - b;
	}
}
