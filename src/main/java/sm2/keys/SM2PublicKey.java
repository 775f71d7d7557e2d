/*
 * Represents an SM2 public key as affine coordinates and converts among three byte forms: X.509
 * SubjectPublicKeyInfo built through SM2PointEncoding, 64 raw bytes X‖Y, and 65 uncompressed bytes
 * with a leading format byte. The static factories only forward to the constructors. SM2PrivateKey
 * reuses curveIdentifier as the algorithm parameter in its PKCS#8 output. The coordinates are
 * public fields and are both null when a private key was decoded without a public point.
 */
package sm2.keys;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import sm2.util.ByteUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.spec.ECPoint;

public class SM2PublicKey implements PublicKey {
	public static final ASN1ObjectIdentifier curveIdentifier = new ASN1ObjectIdentifier(
			"1.2.156.10197.1.301");
	public BigInteger xCoord;
	public BigInteger yCoord;

	static {
		new ASN1ObjectIdentifier("1.2.156.10197.1.301");
	}

	public SM2PublicKey(SM2PointEncoding point) {
		this.xCoord = point.getXCoord();
		this.yCoord = point.getYCoord();
	}

	public SM2PublicKey(BigInteger xCoord, BigInteger yCoord) {
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}

	public SM2PublicKey(byte[] encoded) throws IOException {
		SubjectPublicKeyInfo key = SubjectPublicKeyInfo
			.getInstance(new ASN1InputStream(encoded).readObject());
		// The key's bit-string content is parsed as 0x04‖X‖Y, so the point must be in uncompressed
		// form.
		SM2PointEncoding pubKeyEncoding = new SM2PointEncoding(key.getPublicKeyData());
		this.xCoord = pubKeyEncoding.getXCoord();
		this.yCoord = pubKeyEncoding.getYCoord();
	}

	public static SM2PublicKey fromStructure(SM2PointEncoding pointEncoding) {
		return new SM2PublicKey(pointEncoding);
	}
	
	public static SM2PublicKey fromCoordinates(BigInteger xCoord, BigInteger yCoord) {
		return new SM2PublicKey(xCoord, yCoord);
	}
	
	public static SM2PublicKey fromEncoded(byte[] encoded) throws IOException {
		return new SM2PublicKey(encoded);
	}
	
	/**
	 * Requires exactly 64 bytes. X comes from the first 32 and Y from the last 32, each converted
	 * with ByteUtil.toBigInteger.
	 */
	public static SM2PublicKey fromRawBytes(byte[] bytes) {
		if (bytes.length != 64) {
			throw new IllegalArgumentException("bytes lenth is not suit 64 bytes:"+bytes.length);
		}
		byte[] xBytes = new byte[32];
		byte[] yBytes = new byte[32];
		System.arraycopy(bytes, 0, xBytes, 0, 32);
		System.arraycopy(bytes, 32, yBytes, 0, 32);

		return fromCoordinates(ByteUtil.toBigInteger(xBytes), ByteUtil.toBigInteger(yBytes));
	}
	
	/**
	 * The first byte is skipped without checking its value. X sits at offsets 1–32 and Y at 33–64.
	 */
	public static SM2PublicKey fromUncompressedBytes(byte[] bytes) {
		if (bytes.length != 65) {
			throw new IllegalArgumentException("bytes lenth is not suit 65 bytes:"+bytes.length);
		}
		byte[] xBytes = new byte[32];
		byte[] yBytes = new byte[32];
		System.arraycopy(bytes, 1, xBytes, 0, 32);
		System.arraycopy(bytes, 32+1, yBytes, 0, 32);
		return fromCoordinates(ByteUtil.toBigInteger(xBytes), ByteUtil.toBigInteger(yBytes));
	}
	
	public byte[] toUncompressedBytes() {
		byte[] bytes = new byte[65];
		bytes[0] = 0x04;
		byte[] xBytes = ByteUtil.toByteArray(xCoord);
		byte[] yBytes = ByteUtil.toByteArray(yCoord);
		// Each coordinate is right-aligned in its 32-byte slot. For example, a 31-byte X starts at
		// offset 33−31 = 2, which leaves offset 1 as a zero pad.
		System.arraycopy(xBytes, 0, bytes, 33-xBytes.length, xBytes.length);
		System.arraycopy(yBytes, 0, bytes, 65-yBytes.length, yBytes.length);
		return bytes;
	}
	
	public byte[] toRawBytes() {
		byte[] bytes = new byte[64];
		byte[] xBytes = ByteUtil.toByteArray(xCoord);
		byte[] yBytes = ByteUtil.toByteArray(yCoord);
		// Unlike toUncompressedBytes, this copies exactly 32 bytes from the start of each
		// converted coordinate with no alignment, so each conversion must yield at least 32 bytes.
		System.arraycopy(xBytes, 0, bytes, 0, 32);
		System.arraycopy(yBytes, 0, bytes, 32, 32);
		return bytes;
	}
	
	@Override
	public String getAlgorithm() {
		return "SM2";
	}

	@Override
	public byte[] getEncoded() {
		// java.security.spec.ECPoint rejects null coordinates, so a key holding no point fails
		// here with NullPointerException.
		ECPoint point = new ECPoint(this.xCoord, this.yCoord);
		try {
		return new SubjectPublicKeyInfo(new AlgorithmIdentifier(
				X9ObjectIdentifiers.id_ecPublicKey, curveIdentifier), new SM2PointEncoding(point).toUncompressedBytes()).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public String toString() {
		// The number after the comma is the bit length of X only.
		return "SM2 public key, " + this.xCoord.bitLength() + "\n  x exponent: "
				+ this.xCoord + "\n  y exponent: " + this.yCoord;
	}
}
