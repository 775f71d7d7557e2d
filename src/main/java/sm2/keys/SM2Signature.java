package sm2.keys;

import a.c.a.ac;
import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bi;
import a.c.a.c_2;
import a.c.a.g_2;
import a.c.a.j_2;
import a.c.a.m;
import sm2.util.ByteUtil;

import java.io.IOException;
import java.math.BigInteger;

public class SM2Signature extends g_2 {
	// Actualy Sequence
	public BigInteger rValue;
	public BigInteger sValue;

	public SM2Signature(BigInteger r, BigInteger s) {
		this.rValue = r;
		this.sValue = s;
	}

	/**
	 * r is element 0 and s is element 1. Any later elements are ignored.
	 */
	public static SM2Signature fromSequence(ah sequence) {
		ba rValue = ba.a(sequence.a(0));
		ba sValue = ba.a(sequence.a(1));
		return fromComponents(rValue.c(), sValue.c());
	}

	public static SM2Signature fromComponents(BigInteger rValue,
			BigInteger sValue) {
		return new SM2Signature(rValue, sValue);
	}

	public static SM2Signature fromEncoded(byte[] encoded) throws IOException {
		ah ah = (ah) new m(
				encoded).c();
		return fromSequence(ah);
	}

	/**
	 * Expects r then s, 32 bytes each. Input shorter than 64 bytes makes arraycopy throw, and
	 * bytes past 64 are ignored.
	 */
	public static SM2Signature fromRawBytes(byte[] bytes) {
		byte[] rBytes = new byte[32];
		byte[] sBytes = new byte[32];
		System.arraycopy(bytes, 0, rBytes, 0, 32);
		System.arraycopy(bytes, 32, sBytes, 0, 32);
		return fromComponents(ByteUtil.toBigInteger(rBytes), ByteUtil.toBigInteger(sBytes));
	}

	@Override
	public bi d() {
		// Writes r and then s, the order fromSequence reads back.
		ac v = new j_2();
		v.a(new ba(this.rValue));
		v.a(new ba(this.sValue));
		return new c_2(v);
	}

}
