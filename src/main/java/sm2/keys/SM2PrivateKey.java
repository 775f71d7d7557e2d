/*
 * Holds an SM2 private value and its optional public point, and serializes them as a bare EC
 * private-key sequence or wrapped in a PKCS#8 PrivateKeyInfo. The wrapper's algorithm identifier
 * is id-ecPublicKey with the curve OID from SM2PublicKey. decode runs the reverse path: it parses
 * the PrivateKeyInfo, then the inner sequence, then the constructor pulls out the scalar and the
 * tagged public point.
 */
package sm2.keys;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

public class SM2PrivateKey implements PrivateKey {
	public BigInteger privateExponent;
	public SM2PublicKey publicKey;
	// 2: getEncoded returns the bare key structure; any other value wraps it in a PrivateKeyInfo
	public int encodingFormat;

	public SM2PrivateKey(SM2PrivateKeyStructure key) {
		this.privateExponent = key.getPrivateKey();
		// The tagged public point is optional; without it both coordinates stay null.
		publicKey = key.getPublicKey() == null ? new SM2PublicKey(null, null)
				: new SM2PublicKey(new SM2PointEncoding(key.getPublicKey()));
	}

	public static SM2PrivateKey decode(byte[] encoded) throws IOException {
		// Throws ClassCastException if the parsed inner private key is not a sequence.
		PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(new ASN1InputStream(encoded).readObject());
		SM2PrivateKeyStructure keyStructure = new SM2PrivateKeyStructure((ASN1Sequence) privateKeyInfo.parsePrivateKey());
		return new SM2PrivateKey(keyStructure);
	}

	@Override
	public String getAlgorithm() {
		return "SM2";
	}

	@Override
	public byte[] getEncoded() {
		DERBitString publicKeyEncoding = null;
		// The [1] public point is written only when both coordinates are set, so a key decoded
		// without one round-trips without one.
		if (publicKey.xCoord != null && publicKey.yCoord != null) {
			publicKeyEncoding = new DERBitString(new SM2PointEncoding(publicKey.xCoord, publicKey.yCoord).toUncompressedBytes());
		}
		AlgorithmIdentifier aid = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SM2PublicKey.curveIdentifier);
		SM2PrivateKeyStructure privateKeyStructure = new SM2PrivateKeyStructure(privateExponent, publicKeyEncoding, null);
		try {
		if (this.encodingFormat == 2) {
			return privateKeyStructure.getEncoded(ASN1Encoding.DER);
		} else {
			return new PrivateKeyInfo(aid, privateKeyStructure.toASN1Primitive()).getEncoded(ASN1Encoding.DER);
		}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getFormat() {
		// encodingFormat starts at 0, so a key whose field is never set reports and produces
		// PKCS#8.
		return this.encodingFormat == 2 ? "RAW" : "PKCS#8";
	}

}
