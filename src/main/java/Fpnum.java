/**
 * Fpnum - a floating point number being worked on: its value is mant / 2^31 * 2^exp.
 * In the store a floating point word has a 30-bit mantissa, a fraction with its sign at bit 38,
 * in bits 38-9 and an exponent biased by 256 in bits 8-0.
 */
class Fpnum {
	Cpu cpu;
	long mant;		// 31 bits after the point, and the sign
	int exp;

	Fpnum(Cpu cpu)
	{
		this.cpu = cpu;
	}

	// unpack(word) - take a sign-extended floating point word
	void unpack(long word)
	{
		// For example, a mantissa field of 2^28 (one half over 2^29) becomes 2^30, still one half
		// over 2^31.
		mant = (word >> 9) << 2;
		exp = (int)(word & 0x1FF) - 256;
	}

	// align(other) - shift the mantissa with the smaller exponent right to the larger exponent
	void align(Fpnum other)
	{
		Fpnum smaller = exp < other.exp ? this : other;
		int shift = Math.abs(exp - other.exp);
		// A long shift uses only the low six bits of its count, so 64 would shift nothing; 63
		// leaves 0 or -1.
		smaller.mant >>= Math.min(shift, 63);
		smaller.exp += shift;
	}

	/**
	 * pack() - bring mant to standard form, where its bits 31 and 30 (bits 38 and 37 of the
	 * word) differ, and return the sign-extended word
	 */
	long pack()
	{
		if (mant == 0)
			return 0;
		while (mant >= (1L << 31) || mant < -(1L << 31)) { mant >>= 1; ++exp; }
		while (mant < (1L << 30) && mant >= -(1L << 30)) { mant <<= 1; --exp; }
		// Too small a number becomes zero, not an error.
		if (exp < -256)
			return 0;
		if (exp > 255)
			cpu.SetState(Cpu.Floating_point_overflow_state, 0);
		return cpu.get((mant >> 2 << 9) | ((exp + 256) & 0x1FF));
	}
}
