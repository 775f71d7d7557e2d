/*
 * Holds an SM2 signature as the integer pair r and s. It is read from a DER sequence of two
 * INTEGERs or from 64 raw bytes, and written back as a DER sequence.
 */
package sm2.keys;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import sm2.util.ByteUtil;

import java.io.IOException;
import java.math.BigInteger;

public class SM2Signature extends ASN1Object {
	// Actualy Sequence
	public BigInteger rValue;
	public BigInteger sValue;

	public SM2Signature(BigInteger r, BigInteger s) {
		this.rValue = r;
		this.sValue = s;
	}

	public static SM2Signature fromSequence(ASN1Sequence sequence) {
		// Only elements 0 and 1 are read, and any further ones are ignored; each must be an ASN.1
		// INTEGER.
		ASN1Integer rValue = ASN1Integer.getInstance(sequence.getObjectAt(0));
		ASN1Integer sValue = ASN1Integer.getInstance(sequence.getObjectAt(1));
		return fromComponents(rValue.getValue(), sValue.getValue());
	}

	public static SM2Signature fromComponents(BigInteger rValue,
			BigInteger sValue) {
		return new SM2Signature(rValue, sValue);
	}

	public static SM2Signature fromEncoded(byte[] encoded) throws IOException {
		// Throws ClassCastException when the top-level object is not a sequence.
		ASN1Sequence ah = (ASN1Sequence) new ASN1InputStream(
				encoded).readObject();
		return fromSequence(ah);
	}

	public static SM2Signature fromRawBytes(byte[] bytes) {
		// There is no length check. r is read from bytes 0–31 and s from bytes 32–63, so input
		// shorter than 64 bytes throws IndexOutOfBoundsException and extra bytes are ignored.
		byte[] rBytes = new byte[32];
		byte[] sBytes = new byte[32];
		System.arraycopy(bytes, 0, rBytes, 0, 32);
		System.arraycopy(bytes, 32, sBytes, 0, 32);
		return fromComponents(ByteUtil.toBigInteger(rBytes), ByteUtil.toBigInteger(sBytes));
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(this.rValue));
		v.add(new ASN1Integer(this.sValue));
		return new DERSequence(v);
	}

}
