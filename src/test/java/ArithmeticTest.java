/*
 * Checks the arithmetic by loading ACC and one operand word, obeying a single instruction through
 * MachineCase.obey, and comparing ACC. Fixed point words are fractions scaled by 2^38, so 3L << 35
 * is 0.375. Floating point words are built with fp and read back with value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Divide, rounded multiply and floating point, each obeyed by the Cpu.
 */
public class ArithmeticTest extends MachineCase {

	// fp(v) - v as a floating point word in standard form: v = m * 2^e, 0.5 <= |m| < 1 or m = -1
	static long fp(double v)
	{
		// For 1.5, getExponent is 0, so e is 1 and m is 0.75 * 2^29. The mantissa goes in bits
		// 38-9 and the exponent, biased by 256, in bits 8-0.
		int e = Math.getExponent(v) + 1;
		long m = (long)(v / Math.scalb(1.0, e) * (1 << 29));
		// A negative power of two comes out as -0.5, whose top two bits agree. The standard form
		// is -1 at one exponent lower, so fp(-2) has m = -2^29 and e = 1.
		if (m == -(1L << 28)) { m = -(1L << 29); e--; }
		return (m << 9) | (e + 256);
	}

	static double value(long word)
	{
		// Undoes fp: the mantissa over 2^29 gives the fraction, which is scaled by the unbiased
		// exponent, so fp(1.5) reads back as 0.75 * 2 = 1.5.
		return Math.scalb((word >> 9) / Math.scalb(1.0, 29), (int)(word & 0x1FF) - 256);
	}

	@Test
	public void divideGivesASignExtendedQuotient()
	{
		assertEquals(1L << 37, obey(3L << 35, 056, 3L << 36));		// 0.375 / 0.75 = 0.5
		assertEquals(-(1L << 37), obey(-(3L << 35), 056, 3L << 36));
		assertEquals(0, obey(0, 056, 1L << 37));
		assertEquals(7, obey(7, 066, 0));			// dividing by zero overflows
		assertEquals(1, cpu.OFLO);
	}

	@Test
	public void roundedMultiplyAddsHalfTheLastPlace()
	{
		// Adding half a unit and then dropping the fraction rounds .5 upward, so -3 * 0.5 = -1.5
		// becomes -1, not -2.
		assertEquals(2, obey(3, 053, 1L << 37));		// 3 * 0.5 = 1.5 rounds to 2
		assertEquals(-1, obey(-3, 053, 1L << 37));
	}

	@Test
	public void floatingPointOperations()
	{
		assertEquals(fp(3.75), obey(fp(1.5), 060, fp(2.25)));
		assertEquals(fp(-1.25), obey(fp(-1.5), 060, fp(0.25)));
		assertEquals(0, obey(fp(1.5), 061, fp(1.5)));
		assertEquals(fp(-1.5), obey(fp(3), 061, fp(4.5)));
		// 062 gives the operand less ACC, here 1.5 - 2.25.
		assertEquals(fp(-0.75), obey(fp(2.25), 062, fp(1.5)));
		assertEquals(fp(-3), obey(fp(1.5), 063, fp(-2)));
		// A third is not exact in 29 fraction bits, so the quotient is compared as a double within
		// 1e-8.
		assertEquals(1.0 / 3, value(obey(fp(1), 064, fp(3))), 1e-8);
		assertEquals(-1.0 / 3, value(obey(fp(1), 064, fp(-3))), 1e-8);
		// n takes only -12 and 12, and 065 turns the integer in ACC into the floating point word
		// fp(n).
		for (int n = -12; n <= 12; n += 24) {
			cpu.INSTREG = (065 << 13) | 4096;
			cpu.ACC = n;
			cpu.Emulate(1);
			assertEquals(fp(n), cpu.ACC);
		}
		assertFalse(cpu.FPOverflow());
	}

	@Test
	public void exponentOutOfRange()
	{
		// Squaring 2^-200 needs an exponent far below -256, so pack gives zero and sets no
		// overflow. Squaring 2^200 goes past 255 and sets it.
		assertEquals(0, obey(fp(0x1p-200), 063, fp(0x1p-200)));
		assertFalse(cpu.FPOverflow());
		obey(fp(0x1p200), 063, fp(0x1p200));
		assertTrue(cpu.FPOverflow());
		assertTrue(cpu.TestState(Cpu.Floating_point_overflow_state));
		cpu.resetFPOverflow();
		assertFalse(cpu.FPOverflow());
		// Dividing by a zero word leaves the dividend in ACC and sets the floating point overflow
		// again.
		assertEquals(fp(1), obey(fp(1), 064, 0));		// a zero divisor
		assertTrue(cpu.FPOverflow());
	}
}
