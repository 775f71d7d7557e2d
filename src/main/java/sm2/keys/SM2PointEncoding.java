/*
 * Converts an elliptic-curve point between affine BigInteger coordinates and two byte layouts. The
 * first is the 65-byte uncompressed form: 0x04, then 32 bytes of X, then 32 bytes of Y. The second
 * is a bare 64-byte X‖Y octet string used as its ASN.1 form.
 */
package sm2.keys;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1BitString;
import sm2.util.ByteUtil;

import java.math.BigInteger;
import java.security.spec.ECPoint;

public class SM2PointEncoding extends ASN1Object {
	private BigInteger xCoord;
	private BigInteger yCoord;

	public SM2PointEncoding(BigInteger xCoord, BigInteger yCoord) {
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}

	/**
	 * Index 0, the format byte, is skipped. X comes from bytes 1–32 and Y from bytes 33–64, so the
	 * bit string must hold at least 65 bytes. The buffer can be reused because each copy fully
	 * overwrites it.
	 */
	public SM2PointEncoding(ASN1BitString publicKey) {
		byte[] pubKey = publicKey.getBytes();
		byte[] coordinate = new byte[32];
		System.arraycopy(pubKey, 1, coordinate, 0, 32);
		this.xCoord = ByteUtil.toBigInteger(coordinate);
		System.arraycopy(pubKey, 33, coordinate, 0, 32);
		this.yCoord = ByteUtil.toBigInteger(coordinate);
	}

	public SM2PointEncoding(ECPoint point) {
		this.xCoord = point.getAffineX();
		this.yCoord = point.getAffineY();
	}

	public byte[] toUncompressedBytes() {
		byte[] pubKeyBytes = new byte[65];
		pubKeyBytes[0] = 0x04;
		System.arraycopy(ByteUtil.toByteArray(xCoord), 0, pubKeyBytes, 1, 32);
		System.arraycopy(ByteUtil.toByteArray(yCoord), 0, pubKeyBytes, 33, 32);
		return pubKeyBytes;
	}

	public BigInteger getXCoord() {
		return this.xCoord;
	}

	public BigInteger getYCoord() {
		return this.yCoord;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// No prefix byte here: X fills offsets 0–31 and Y fills 32–63, each copied from the start
		// of the converted value.
		byte[] pubKey = new byte[64];
		System.arraycopy(ByteUtil.toByteArray(xCoord), 0, pubKey, 0, 32);
		System.arraycopy(ByteUtil.toByteArray(yCoord), 0, pubKey, 32, 32);
		return new DEROctetString(pubKey);

	}

}
