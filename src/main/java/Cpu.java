import java.awt.Component;
import java.io.PrintStream;

/**
  * Cpu - emulate the cpu
  */
class Cpu extends Component {
	static final long serialVersionUID = 987654322L;

	/**
	 * Words are 39 bits plus a sign at bit 38; this mask tests the sign of a stored word or of
	 * ACC.
	 */
	static final long SIGNBIT = 0x4000000000L;
	static final long ARTOP   = 0x4000000000L;
	static final long NARTOP  = 0x3FFFFFFFFFL;
	static final long BITS39  = 0x7FFFFFFFFFL;
	static final long BITS40  = 0xFFFFFFFFFFL;
	static final long TOPBIT  = 0x8000000000L;
	/**
	 * ORing this in sign-extends a 39-bit value whose bit 38 is set into a negative Java long.
	 */
	static final long TOPBITS = 0xFFFFFF8000000000L;
	static final long MASK31  = 0xFFFFFFFF80000000L;
	
	/**
	 * Flags in opflgs: M means the trace shows the operand read from store, R means it shows the
	 * result x0.
	 */
	static final byte M = 1;
	static final byte R = 2;
	
	static final int Lamp_states = 0x003F;		//	only the lowest 6 bits are shown on the lamps
	static final int Parity_state = 1;
	static final int Block_transfer_state = 2;
	static final int Busy_state = 4;			//  only for I/O devices
	static final int Floating_point_overflow_state = 8;
	static final int Overflow_state = 0x0010;
	static final int Step_by_step_state = 0x0020;
	static final int Computer_on_state = 0x0040;
	static final int Battery_on_state = 0x0080;
	static final int Selected_stop_state = 0x0100;
	static final int WG_busy_state = 0x0200;
	static final int Single_shot_state = 0x0400;
	static final int Clear_store_state = 0x0800;
	static final int Read_mode_state = 0x1000;
	static final int Obey_mode_state = 0x2000;
	static final int Normal_mode_state = 0x4000;
	static final int Jump_state = 0x8000;

	/**
	 * One letter per state bit, lowest bit first, so toString prints 'P' for Parity_state and 'J'
	 * for Jump_state.
	 */
	static final String stateCode = "PTBFOSCYEWHZRMNJ";

	/**
	 * Indexed by the 6-bit opcode; the comments give opcode ranges in octal.
	 */
	static final byte[] opflgs = {
		M|R,M|R,M|R,M|R,M|R,M|R,M|R,M|R, 	// 000-007
		M|R,M|R,M|R,M|R,M|R,M|R,M|R,M|R, 	// 010-017
		M|R,M|R,M|R,M|R,M|R,M|R,M|R,M|R, 	// 020-027
		M|R,M|R,M|R,M|R,M|R,M|R,M|R,M|R, 	// 030-037
		0,0,0,0,0,0,0,0, 					// 040-047
		R,R,M|R,M|R,R,R,M|R,R, 				// 050-057
		M|R,M|R,M|R,M|R,M|R,R,0,0,			// 060-067
		R,R,0,0,0,0,0,0};					// 070-077
		
	Machine machine;
	boolean inputready;		// true when requesting input
	boolean outputready;	// true when requesting output
	
	boolean traceflag = false; // true when trace is selected
	boolean printOnly = false; // true when only the printer is selected (in obey mode)

	int SCR;		// 13 bits + 1F
	int lastSCR;
	long ACC;		// 39bits + +/-
	long AR;		// 39bits + +/-
	int ADDR;		// 13bits
	int MADDR;		// 13 bits

	long [] CORE_STORE;	// 8K words

	long WG = 0;			// word generator 39

	int OFLO = 0;          	// Overflow
	int FPOFLO = 0;        	// Floating Point Overflow
	int INSTREG = 0;		// current instruction

	/**
	 * state of the machine
	 * this is a 16 bit field with one bit per state
	 */
	int state;

	/**
	 * kbstate - state of the keyboard lamps
	 */
	int kbstate;

	Fpnum A;              // These 2 Fpnums are used by the floating  point
	Fpnum B;              // instructions.
	PrintStream traceFile;
	int inct;
	int outct;
	Runner runthd;		// this is the running thread
	boolean manData = false;

	/**
	 * Cpu constructor
	 */
	Cpu(Machine machine)
	{
		this.machine = machine;
		// One word more than the 8192 addresses reachable with 13 bits; setMem and clearStore only
		// ever touch 4..8191.
		CORE_STORE = new long [8193];
		state = Read_mode_state;							// state determines operating mode
		A = new Fpnum(this);
		B = new Fpnum(this);
		init_store();
	}

	void init_store()
	{
		// Addresses 0-3 are written here directly because setMem refuses them and getMem reads
		// them as zero.
		store(0,0x16,04,0,06,0);
		store(1,0x12,04,1,0xE,3);
		store(2,0x2D,05,0,0x39,0);
		store(3,0x23,01,0,0x20,2);
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(16);
		buf.append('<');
		int i = 0;
		for( int t = state; t != 0;t = t >> 1,i++ ) {
			if( (t & 1) != 0 )
				buf.append(stateCode.charAt(i));
		}
		buf.append(">");
		return new String(buf);
	}
	

	void store(int addr,int n1,int n2,int n3,int n4, int n5)
	{
		// Packs the fields n1 (6 bits), n2 (1 bit), n3 (6 bits), n4 (13 bits) and n5 (13 bits)
		// into one word, from the top down.
		CORE_STORE[addr] = ((((long)(((n1 << 13) + n2 << 1)+n3) << 6) + n4) << 13) + n5;
		if (machine.monitor != null) {
			machine.monitor.updateMap(addr);
		}
	}

	void SetState(int st, int clr)
	{
		state |= st;
		state &= ~clr;
		// FPOFLO follows Floating_point_overflow_state, so resetFPOverflow clears it too.
		FPOFLO = (state & Floating_point_overflow_state) != 0 ? 1 : 0;
	}

	boolean TestState(int st)
	{
		return (state & st) != 0;
	}
	
	// test the flipflop which records whether the Floating point overflowed
	boolean FPOverflow() {
		return FPOFLO == 1;
	}
	
	void resetFPOverflow() {
		SetState(0, Floating_point_overflow_state);
	}
	
	/**
	 * do_input() - read in something from the tape reader
	 */
	void do_input() {
		if (machine.reader.tapeReady())
			ACC |= machine.reader.tapeRead();
		else
			SetState(Busy_state, 0);
	}
	
	/**
	 * do_output(n)
	 * output the lowest 5 bits of n to the punch, unless the 0x1000 bit is set (and then
	 * output to the printer)
	 * @param n contains value to output
	 */
	void do_output(int n) {
		if ((n & 0x1000) != 0 || printOnly) {
			if (machine.printer.printerReady())
				machine.printer.printChar(n & 0x1f);
			else
				SetState(Busy_state, 0);
		}
		else {
			if (machine.punch.punchReady())
				machine.punch.punchChar(n & 0x1f);
			else
				SetState(Busy_state, 0);
		}
	}
	
	void setWG(int wg0,int wg1)
	{
		// wg0 fills bits 19 and up, wg1 the low bits; wg1 must fit in 19 bits or it overlaps wg0.
		WG = ((long)wg0 << 19) | wg1;
	}
	
	// get - get a value from the store, convert to 64 bit
	long get(long v)
	{
		// Sign-extends from bit 38: 0x4000000000 becomes -0x4000000000 and positive values keep
		// only their 39 low bits.
		return (v & SIGNBIT) != 0 ? (v | TOPBITS) : v & BITS39;
	}

	// getMem(addr) - get a value from the store and convert to 64 bit
	long getMem(int addr)
	{
		return addr < 4 ? 0 : get(CORE_STORE[addr]);
	}
	
	// setMem(addr,v) - store a value to memory
	void setMem(int addr,long v)
	{
		// Writes to 0-3 and 8192 and up are dropped without any error.
		if( 4 <= addr && addr < 8192 ){
			CORE_STORE[addr] = v & BITS39;
			if (machine.monitor != null) {
				machine.monitor.updateMap(addr);
			}
		}
	}

	void SetOflo()
	{
		OFLO = 1;
		SetState(Overflow_state, 0);
	}
	
	void ClearOflo()
	{
		OFLO = 0;
		SetState(0, Overflow_state);
	}
	
	/**
	 * ckofl(acc) - check the value for overflow: bits 39 and 38 should be the same.  The
	 * result is sign extended from bit 38
	 */
	
	long ckofl(long acc)
	{
		// Moves bit 39 down to bit 38 so it lines up with the sign for the comparison; a
		// difference means the 40-bit result overflowed.
		long sbit = (acc & TOPBIT)>>1;
		long t = acc & SIGNBIT;
		if (t != sbit)
			SetOflo();
		return (t != 0) ? ( acc | TOPBITS) : acc & BITS39;
	}

	String oct(long n,int len)
	{
		StringBuffer buf = new StringBuffer(len);
		// Prints len octal digits from the most significant end, so 13 digits cover 39 bits.
		for( int i = (len-1)*3; i >= 0; i -= 3 ) {
			buf.append((n >> i) & 07);
		}
		return new String(buf);
	}

	String rightAlign(long x,int len)
	{
		String s = "" + x;
		while (s.length() < len) s = " " + s;
		return s;
	}

	/**
	 * execute() - code to execute an instruction
	 */
	@SuppressWarnings("deprecation")
	void execute()
	{
		long x0 = 0,xa;
		String traceLine = "";
		
		// Refreshes the lamps only when the low six state bits have changed.
		if ( (state & Lamp_states) != kbstate) {
			kbstate = state & Lamp_states;
			machine.keyboard.setLamps(kbstate);
		}
		// Bit 19 of the instruction marks a modified instruction: the word at MADDR, the previous
		// operand address, is added in before decoding.
		if( (INSTREG & 0x80000) != 0 )
			INSTREG = (int)(INSTREG + getMem(MADDR));
		ADDR = INSTREG & 0x1FFF;
		xa = getMem(ADDR);
		int op = (INSTREG >> 13) & 0x3f;		// mask out the opcode

		// set up trace line
		SetState(0, Jump_state | Busy_state);
		if( traceflag ) {
			traceLine = rightAlign(SCR >> 1,4) + (((SCR & 1) != 0 ) ? "+ " : "  ") + oct(op,2) + " " + rightAlign(ADDR,4) +  ((OFLO != 0) ? " O " : " - ") + oct(ACC & BITS39,13);
			if( (opflgs[op]& M) != 0 ) {
				traceLine += " " + oct(xa & BITS39,13);
			}
		}		
		
		switch (op) {
		case 0 :					// no operation
			break;

		case 1:						// ACC = -ACC
			x0 = ACC = -ACC;
			ACC = ckofl(ACC);
			break;

		case 2:						// ACC = M + 1
			x0 = ACC = get(xa) + 1L;
			ACC = ckofl(ACC);
			break;

		case 3:						// ACC = ACC & M
			x0 = ACC &= get(xa);
			break;

		case 4:						// ACC = ACC + M
			x0 = ACC += get(xa);
			ACC = ckofl(ACC);
			break;

		case 5:						// ACC = ACC - M
			x0 = ACC -= get(xa);
			ACC = ckofl(ACC);
			break;

		case 6:						// AC0			- clear AC
			ACC = x0 = 0;
			break;

		case 7:						// ACC = M - ACC
			x0 = ACC = get(xa)-ACC;
			ACC = ckofl(ACC);
			break;

		case 8:						// exchange ACC and M
			x0 = get(xa); 
			setMem(ADDR, ACC); 
			ACC = x0;
			break;

		case 9:						// ACC = -M, M = old ACC
			x0 = -get(xa); 
			setMem(ADDR, ACC); 
			ACC = x0; 
			ACC = ckofl(ACC); 
			break;

		case 10:					// ACC = M + 1, M = old ACC
			x0 = get(xa)+1L; 
			setMem(ADDR, ACC); 
			ACC = x0;
			ACC = ckofl(ACC);
			break;

		case 11:					// ACC = M & ACC, M = old ACC
			x0 = get(xa) & ACC; 
			setMem(ADDR, ACC); 
			ACC = x0;
			break;
			
		case 12:					// ACC = ACC + M, M = old ACC
			x0 = ACC + get(xa);
			setMem(ADDR, ACC); 
			ACC = x0;
			ACC = ckofl(ACC);
			break;

		case 13:					// ACC = ACC - M, M = old ACC
			x0 = ACC - get(xa);
			setMem(ADDR, ACC); 
			ACC = x0;
			ACC = ckofl(ACC);
			break;

		case 14:					// store ACC in M, clear ACC
			setMem(ADDR, ACC);
			ACC = x0 = 0;
			break;

		case 15:					// ACC = M - ACC, M = old ACC
			x0 = get(xa)-ACC;
			setMem(ADDR, ACC); 
			ACC = x0;
			ACC = ckofl(ACC);
			break;

		case 16:					// M = ACC
			x0 = ACC;
			setMem(ADDR, ACC);
			break;

		case 17:					// M = -ACC
			x0 = ckofl(-ACC);
			setMem(ADDR, x0);
			break;

		case 18:					// M = M + 1
			x0 = ckofl(get(xa) + 1L);
			setMem(ADDR, x0);
			break;

		case 19:					// M = ACC & M
			x0 = ACC & get(xa);
			setMem(ADDR, x0);
			break;

		case 20:					// M = ACC + M
			x0 = ckofl(ACC + get(xa));
			setMem(ADDR, x0);
			break;

		case 21:					// M = ACC - M
			x0 = ckofl(ACC - get(xa));
			setMem(ADDR, x0);
			break;

		case 22:					// clear M
			x0 = 0;
			setMem(ADDR, x0);
			break;

		case 23:					// M = M - ACC
			x0 = ckofl(get(xa) - ACC);
			setMem(ADDR, x0);
			break;

		case 24:					// ACC = M
			x0 = ACC = get(xa);
			break;

		case 25:					// ACC = M, M = -M
			ACC = get(xa);
			x0 = ckofl(-ACC);
			setMem(ADDR, x0);
			break;

		case 26:					// ACC = M, M = M + 1
			ACC = get(xa);
			x0 = ckofl(ACC + 1L);
			setMem(ADDR, x0);
			break;

		case 27:					// ACC = M, M = old ACC & M
			{
			long m = get(xa);
			x0 = ACC & m;
			ACC = m;
			setMem(ADDR, x0);
			break;
			}

		case 28:					// ACC = M, M = old ACC + M
			{
			long m = get(xa);
			long t = ACC + m;
			ACC = m;
			x0 = ckofl(t);
			setMem(ADDR, x0);
			break;
			}

		case 29:					// ACC = M, M = old ACC - M
			{
			long m = get(xa);
			long t = ACC - m;
			ACC = m;
			x0 = ckofl(t);
			setMem(ADDR, x0);
			break;
			}

		case 30:					// ACC = M, clear M
			ACC = get(xa);
			x0 = 0;
			setMem(ADDR, x0);
			break;

		case 31:					// ACC = M, M = M - old ACC
			{
			long m = get(xa);
			long t = m - ACC;
			ACC = m;
			x0 = ckofl(t);
			setMem(ADDR, x0);
			break;
			}

		case 32:					// jump to first half of word
			SCR = ADDR << 1;
			SetState(Jump_state, 0);
			break;

		case 33:					// jump if ACC negative
			if ((ACC & SIGNBIT) != 0) {
				SCR = ADDR << 1;
				SetState(Jump_state, 0);
			}
			break;

		case 34:					// jump if ACC zero
			if (ACC == 0) {
				SCR = ADDR << 1;
				SetState(Jump_state, 0);
			}
			break;

		case 35:					// jump if overflow, clearing it
			if (OFLO != 0) {
				ClearOflo();
				SCR = ADDR << 1;
				SetState(Jump_state, 0);
			}
			break;

		case 36:					// jump to second half of word
			SCR = (ADDR << 1) + 1;
			SetState(Jump_state, 0);
			break;

		case 37:					// jump to second half if ACC negative
			if ((ACC & SIGNBIT) != 0) {
				SCR = (ADDR << 1) + 1;
				SetState(Jump_state, 0);
			}
			break;

		case 38:					// jump to second half if ACC zero
			if (ACC == 0) {
				SCR = (ADDR << 1) + 1;
				SetState(Jump_state, 0);
			}
			break;

		case 39:					// jump to second half if overflow, clearing it
			if (OFLO != 0) {
				ClearOflo();
				SCR = (ADDR << 1) + 1;
				SetState(Jump_state, 0);
			}
			break;

		case 40:					// arithmetic shift right of ACC and AR
			{
			// The sign is copied back in on every step so the shift stays arithmetic; each bit
			// leaving ACC enters AR at bit 38.
			long sign = ACC & SIGNBIT;
			int count = ADDR & 0x7f;
			for (int n = 0; n < count; n++) {
				if ((ACC & 1) != 0) AR |= ARTOP;
				AR >>= 1;
				ACC >>= 1;
				ACC |= sign;
			}
			x0 = AR;
			break;
			}

		case 41:					// logical shift right of ACC, clear AR
			{
			int count = ADDR & 0x7f;
			// Dropping the sign extension first makes the shift logical: zeros enter from bit 39.
			if (count > 0) ACC &= BITS39;
			for (int n = 0; n < count; n++) {
				ACC >>= 1;
			}
			AR = 0;
			x0 = ACC;
			break;
			}

		case 42:					// double length multiply
			{
			long m = get(xa);		// multiplicand: low 38 bits in m, upper part in mhi
			long mhi = 0;
			// A negative multiplicand is split so m keeps 38 non-negative bits and mhi carries the
			// sign as the high part.
			if ((m & ARTOP) != 0) { m &= NARTOP; mhi = -1; }
			// The shift puts a zero below the multiplier's lowest bit; each pair of adjacent bits
			// then gives add (01), subtract (10) or nothing.
			x0 = ACC << 1;		// multiplier, recoded two bits at a time
			ACC = 0;
			AR = 0;
			// Stops once the remaining multiplier is all zeros or all ones, since further pairs
			// would add nothing.
			while (x0 != 0 && x0 != -1) {
				switch ((int)(x0 & 3)) {
				case 1: AR += m; if ((AR&ARTOP) != 0) { AR&=NARTOP; ACC++; } ACC+=mhi; break;
				case 2: AR -= m; if ((AR&ARTOP) != 0) { AR&=NARTOP; ACC--; } ACC-=mhi; break;
				}
				x0 >>=1;
				m <<= 1;
				mhi <<= 1;
				// A carry out of bit 38 of the shifted multiplicand moves into mhi, so m always
				// stays within 38 bits.
				if ((m & ARTOP) != 0) { m&=NARTOP; ++mhi; }
			}
			x0 = ACC;
			break;
			}

		case 43:					// double length multiply, rounded
			{ 
			long m = get(xa);		// multiplicand: low 38 bits in m, upper part in mhi
			long mhi = 0;
			if ((m & ARTOP) != 0) { m &= NARTOP; mhi = -1; }
			x0 = ACC << 1;		// multiplier, recoded two bits at a time
			ACC = 0;
			AR = 0;
			while (x0 != 0 && x0 != -1) {
				switch ((int)(x0 & 3)) {
				case 1: AR += m; if ((AR&ARTOP) != 0) { AR&=NARTOP; ACC++; } ACC+=mhi; break;
				case 2: AR -= m; if ((AR&ARTOP) != 0) { AR&=NARTOP; ACC--; } ACC-=mhi; break;
				}
				x0 >>=1;
				m <<= 1;
				mhi <<= 1;
				if ((m & ARTOP) != 0) { m&=NARTOP; ++mhi; }
			}
			// Adds half of ACC's last place, bit 37 of AR; a carry out of bit 38 rounds ACC up.
			AR += 1L << 37; if ((AR & ARTOP) != 0) ACC++;
			AR = 0;
			x0 = ACC;
			break;
			}

		case 44:					// shift ACC and AR left with overflow check
			{
			int count = ADDR & 0x7f;
			for (int n = 0; n < count; n++) {
				long sign = ACC & ARTOP;
				ACC <<= 1; AR <<= 1;
				// The bit leaving AR at bit 38 moves into bit 0 of ACC, so ACC and AR shift as one
				// double-length register.
				if ((AR & ARTOP) != 0) { AR &= NARTOP; ACC++; }
				if (sign != (ACC & ARTOP)) SetOflo();
			}
			if ( (ACC & SIGNBIT) != 0) ACC |= TOPBITS; else ACC &= BITS39;
			x0 = ACC;
			break;
			}

		case 45:					// shift ACC left with overflow check
			{
			int count = ADDR & 0x7f;
			for (int n = 0; n < count; n++) {
				long sign = ACC & ARTOP;
				ACC <<= 1;
				if ((ACC & ARTOP) != sign) SetOflo();
			}
			if ( (ACC & SIGNBIT) != 0) ACC |= TOPBITS; else ACC &= BITS39;
			x0 = ACC;
			break;
			}

		case 46:					// ADIV+   Double length divide
			{
			long q = 0;
			long r = AR;
			long d = ACC;
			long z = get(xa);
			// Non-restoring division: each step subtracts when partial remainder and divisor signs
			// match and adds otherwise, giving one quotient bit per pass.
			for (int b = 0; b < 40; b++) {
				q = q << 1;
				if ((d < 0) == (z < 0))
					{ d = (d-z); ++q; }
				else
					{ d = (d+z); }
				r = r << 1;
				d = (d<<1);
				// The top bit of AR feeds into the partial remainder, taking the low half of the
				// dividend in one bit at a time.
				if ((r & ARTOP) != 0) { r &= NARTOP; d += 1; }
			}
			// q's top bit, bit 39, is the quotient's sign digit; sign-extending from bit 38 drops it.
			x0 = ACC = get(q);
			AR = 0;
			break;
			}
		case 47:					// ABARS+ - Bring AR to store
			x0 = ACC = AR;
			AR = 0;
			break;

		case 48:					// AFTADD
			A.unpack(ACC);
			B.unpack(get(xa));
			A.align(B);
			A.mant += B.mant;
			ACC = A.pack();
			x0 = ACC;
			break;

		case 49:					// AFTSUB
			A.unpack(ACC);
			B.unpack(get(xa));
			A.align(B);
			A.mant -= B.mant;
			ACC = A.pack();
			x0 = ACC;
			break;

		case 50:					// AFTRS
			A.unpack(ACC);
			B.unpack(get(xa));
			A.align(B);
			B.mant -= A.mant;
			ACC = B.pack();
			x0 = ACC;
			break;

		case 51:					// AFTMUL
			A.unpack(ACC);
			B.unpack(get(xa));
			// The product of two mantissas is shifted back by 31 bits, then further shifted down
			// one bit at a time, raising the exponent, until the value fits in 31 bits plus sign.
			x0 = (A.mant * B.mant) >> 31;
			if (x0 < 0) {
				while ((x0 & MASK31) != MASK31)
					{ x0 >>= 1;  ++A.exp; }
			} else {
				while ((x0 & MASK31) != 0)
					{ x0 >>= 1; ++A.exp; }
			}
			A.mant = x0;
			A.exp = A.exp + B.exp;
			ACC = A.pack();
			x0 = ACC;
			break;
			
		case 52:					// AFTDIV
			A.unpack(ACC);
			B.unpack(get(xa));
			// A zero divisor sets floating point overflow and leaves ACC as it was.
			if (B.mant == 0) { SetState(Floating_point_overflow_state, 0); break; }
			x0 = (A.mant << 31) / B.mant;
			if (x0 < 0) {
				while ((x0 & MASK31) != MASK31)
					{ x0 >>= 1;  ++A.exp; }
			} else {
				while ((x0 & MASK31) != 0)
					{ x0 >>= 1; ++A.exp; }
			}
			A.mant = x0;
			A.exp = A.exp - B.exp;
			ACC = A.pack();
			x0 = ACC;
			break;
			
		case 53:					// ASHF
			// An address of 4096 or more turns ACC into floating point with exponent 31; smaller
			// addresses rotate the 39 low bits left by count.
			if (ADDR >= 4096) {
				A.mant = ACC;
				A.exp = 31;
				ACC = A.pack();
			} else {
				int count = ADDR & 0x7f;
				for (int n = 0; n < count; n++) {
					ACC <<= 1;
					// A bit leaving bit 38 returns at bit 0, so this is a rotate, not a shift.
					if ((ACC & TOPBIT) != 0) {
						ACC &= BITS39;
						ACC += 1;
					}
				}
			}
			x0 = ACC;
			break;
			
		case 54:					// divide ACC by M and keep the low 13 bits; zero M sets overflow
			if (get(xa) == 0) SetOflo(); else x0 = ACC /= get(xa);
			x0 = ACC &= 0x1FFF;
			break;

		case 55:					// ASQRT
			x0 = ACC = (int)Math.sqrt(get(xa));
			break;

		case 56:					// AWG				Word Generator
			x0 = ACC = WG;
			break;

		case 57:					// ATAPES+ tape input
			do_input();
			break;

		case 58:					//  APLOT
				// Only addresses with all three bits 0x1c00 set reach the plotter; other addresses
				// do nothing.
				if ((ADDR & 0x1c00) == 0x1c00) {
					if( machine.plotter.plotterReady() )
						machine.plotter.plotChar(ADDR);
					else 
						SetState(Busy_state,0);
				}
			break;

		case 59:					// ASF
			{
			int current = SCR >> 1;
			// Stores the current word address in both the low field and the field starting at bit
			// 20.
			setMem(ADDR, ((long)current << 20) + current);
			break;
			}
		case 60:					// AP+
			do_output(ADDR);
			break;

		case 61:					// APJ instruction
		case 62:					// APD
			break;

		case 63:					// AHF
			// Only address zero halts, by going from normal to obey mode and stopping the run; any
			// other address acts as no operation.
			if (ADDR == 0) {
				SetState(Obey_mode_state | Step_by_step_state, Normal_mode_state);
			}
			break;		
		}

		if( traceflag && !TestState(Busy_state) ) {
			if( ((opflgs[op] & R)) != 0 ) {
				traceLine += " " + oct(x0 & BITS39,13);
			}
			machine.log.print(traceLine);
		}
		
		// advance unless a jump was taken or a device was busy
		if( !TestState(Jump_state | Busy_state)) {
			++SCR;
			MADDR = ADDR;
		}

		loadNextInst();
	}
	
	void loadNextInst()
	{
		// SCR counts half-words: bit 0 picks the half, the rest picks the word. For example SCR 11
		// means the second half of word 5.
		int n = (SCR >> 1) & 0x1FFF;
		long v = CORE_STORE[n];
		if( (SCR & 1) == 0 )
			INSTREG = (int)(v >> 20) & 0x7FFFF;
		else
			INSTREG = (int)v & 0xFFFFF;
	}

	/**
	 * emulate the processor
	 */
	void Emulate(int step) {
		if (TestState(Clear_store_state)) {
			// Clear-store mode wipes a word per call and steps to the next word instead of
			// executing.
			setMem(SCR >> 1, 0);		// Clear the next location
			SCR += 2;					// and move on 2 places
		} else if (TestState(Single_shot_state)) {
			SetState(0, Single_shot_state);	// stop single shot
			return;					// and return
		} else {
			do {
				execute();
				// Returns after one instruction when stepping, when step > 0, or when a device is
				// busy, so the caller can try again.
				if( TestState(Busy_state | Step_by_step_state) || step > 0)
					return;
				if (TestState(Selected_stop_state )) {
					// checking for selected stop
					if ((SCR >> 1) == (WG & 0x1FFF)) {
						SetState(Step_by_step_state, 0);
						runthd.stop();
						return;
					}
				}
			} while ( !manData || ((INSTREG >> 13) & 0x3f) != 070);
			// with manual data, stop at a word generator instruction so the operator can set the value
			SetState(Step_by_step_state | WG_busy_state, 0);
			runthd.stop();
		}
	}

	/**
	 * setBattery - turn the battery on, or off if the computer is off
	 */
	void setBattery(boolean b)
	{
		String s = " - failed";
		machine.log.printDebug(7,"Try to switch Battery " + (b ?"on" : "off"));
		if(b) {
			state |= Battery_on_state;
			s = " - OK";
		}
		else if( (state & Computer_on_state) == 0) {
			state &= ~Battery_on_state;
			s = " - OK";
		}
		machine.log.printDebug(7,s);
	}

	/**
	 * setComputer - check that the battery is on, then turn the computer on or off
	 */
	void setComputer(boolean b)
	{
		String s = " - failed";
		machine.log.printDebug(7,"Try to switch Computer " + (b ?"on" : "off"));
        // The computer switch works only while the battery is on; otherwise nothing changes and
        // the log shows failure.
        if ((state & Battery_on_state) != 0) {
        	if(b)
        		state |= Computer_on_state; 		// turn it on
        	else
        		state &= ~Computer_on_state;		// else turn it off		
        	s = " - OK";
        }
		machine.log.printDebug(7,s);
	}

	void toggleClearStore()
	{
		boolean b = !TestState(Clear_store_state);		// toggle the state
		SetState(b ? Clear_store_state : 0,b ? 0 : Clear_store_state);
		machine.log.printDebug(7,"Clear Store has been toggled to "+b);
	}

	void resetComputer()
	{
		machine.log.printDebug(7,"Computer has been reset");
		// Clears all lamp states and the modes, which leaves no mode bit set until setRead,
		// setObey or setNormal is called.
		SetState(0, Lamp_states | WG_busy_state | Read_mode_state | Obey_mode_state | Normal_mode_state);
		machine.keyboard.setLamps(state);

	}

	void setRead()
	{
		state = (state & ~(Normal_mode_state | Obey_mode_state | Read_mode_state))|Read_mode_state|Step_by_step_state;
		if( runthd != null )
			runthd.stop();
		machine.log.printDebug(7,"Read mode set");
	}

	void setObey()
	{
		state = (state & ~(Normal_mode_state | Obey_mode_state | Read_mode_state))|Obey_mode_state|Step_by_step_state;
		if( runthd != null )
			runthd.stop();
		machine.log.printDebug(7,"Obey mode set");
	}

	void setNormal()
	{
		state = (state & ~(Obey_mode_state | Read_mode_state | Step_by_step_state))|Normal_mode_state;
		machine.log.printDebug(7,"Normal mode set");
	}

	void toggleSelectedStop() {
		state ^= Selected_stop_state;		// toggle selected stop state
		boolean ss = TestState(Selected_stop_state);
		machine.log.printDebug(7,"Selected Stop has been toggled and is now "+ss);
	}

	void toggleManualData()
	{
		manData = !manData;
		machine.log.printDebug(7,"Manual Data has been toggled and is now "+manData);
	}

	/**
	 *	controls for the word generator
	 */
	// set a bit in the word generator , 
	void setWG(int bit)					// bit 0 is the lowest bit
	{
		WG |= (1L << bit);
		machine.log.printDebug(8,"Bit " + bit + " of the  Word Generator set: " + Octal.fmt(WG,13));
	}
	/**
	 *	controls for the word generator
	 */
	// set the entire word generator , 
	void setKeys(long bits)
	{
		WG = bits;
	}

	void clrWG(int bit)
	{
		WG &= ~(1L << bit);
		machine.log.printDebug(8,"Bit " + bit + " of the  Word Generator cleared: " + Octal.fmt(WG,13));
	}

	void operate() {
		machine.log.printDebug(9,"Operate bar pressed , trace=" + traceflag + " SCR="+SCR+", INSTREG="+ (((INSTREG & 0x80000) != 0) ? "/" : ":") +Octal.fmt((INSTREG >> 13) & 077,2)+ " " + (INSTREG & 017777));		
		SetState(0, WG_busy_state);
		if (TestState(Computer_on_state)) {
			if (TestState(Read_mode_state))
				INSTREG = ((int)(WG >> 20)) & 0x7FFFF;
			else if (TestState(Obey_mode_state)) 
				Emulate(1);
			else if (TestState(Normal_mode_state)) {
				if (runthd == null)
					runthd = new Runner(this);
				runthd.start();
			}
		}
	}

	/// For debugging
	boolean toggleTrace() {
		traceflag = !traceflag;
		machine.log.printDebug(9,"trace is now " + (traceflag ? "on" : "off"));
		return traceflag;
	}

	int getSCR() {
		return SCR;
	}
	
	void setSCR(int s) {
		SCR = s;
	}

	void addMonitor(int a) {}
	void delMonitor(int a) {}
	void addBreak(int a) {}
	void delBreak(int a) {}
	int [] getBreaks() { return new int[0];}
	long getAcc() { return ACC;}
	long getAR() { return AR;}

	void setTrace(int mode, PrintStream out) {
		traceflag = (mode != 0);
		if (mode == 2)
			traceFile = out;
		else if (mode == 1)
			traceFile = System.out;
	}
	
	void clearStore() {
		// Starts at 4 because addresses 0-3 hold the fixed words set up by init_store.
		for (int i = 4; i < 8192; i++)
			setMem(i, 0);
	}
}
