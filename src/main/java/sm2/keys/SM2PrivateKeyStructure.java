/*
 * Models the EC private-key sequence: version 1, the private value, then an optional explicitly
 * tagged [0] parameters element and [1] public point. An instance is either built from these parts
 * for encoding or wraps an already parsed sequence. The getters read that sequence by position and
 * by tag.
 */
package sm2.keys;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.util.Enumeration;

public class SM2PrivateKeyStructure extends ASN1Object {
	private ASN1Sequence sequence;
	private boolean octetEncoded = false;

	public SM2PrivateKeyStructure(ASN1Sequence sequence) {
		this.sequence = sequence;
	}

	public SM2PrivateKeyStructure(BigInteger privateValue, ASN1BitString publicPoint, ASN1Object keyParameters) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		ASN1Primitive p;
		
		// octetEncoded chooses the form of the private value, and getPrivateKey must read it with
		// the same setting. When true, the value is an unsigned big-endian OCTET STRING; otherwise
		// it is an INTEGER.
		if (octetEncoded) {
			byte[] d = BigIntegers.asUnsignedByteArray(privateValue);
			p = new DEROctetString(d);
		} else
			p = new ASN1Integer(privateValue);
		v.add(p);
		if (keyParameters != null) {
			v.add(new DERTaggedObject(true, 0, keyParameters));
		}
		if (publicPoint != null) {
			v.add(new DERTaggedObject(true, 1, publicPoint));
		}
		sequence = new DERSequence(v);
	}
	/**
	 * Walks every element and returns the content of the first tagged one with the given number,
	 * or null when none matches. Untagged elements such as the version and the private value are
	 * passed over.
	 */
	private ASN1Primitive getTaggedValue(int tagNo) {
		Enumeration e = sequence.getObjects();
		while (e.hasMoreElements()) {
			ASN1Encodable o = (ASN1Encodable) e.nextElement();
			if (o instanceof ASN1TaggedObject) {
				ASN1TaggedObject t = (ASN1TaggedObject) o;
				if (t.getTagNo() == tagNo) {
					return t.getExplicitBaseObject().toASN1Primitive();
				}
			}
		}
		return null;
	}

	public BigInteger getPrivateKey() {
		if (octetEncoded) {
			// Position 1 holds the private value because position 0 holds the version.
			ASN1OctetString os = (ASN1OctetString) sequence.getObjectAt(1);
			return new BigInteger(1, os.getOctets());
		} else {
			ASN1Integer c = (ASN1Integer) sequence.getObjectAt(1);
			return c.getValue();
		}
	}

	public ASN1BitString getPublicKey() {
		// Throws ClassCastException if the [1] element is present but is not a bit string.
		return (ASN1BitString) getTaggedValue(1);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return sequence;
	}

}
