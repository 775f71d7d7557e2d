package sm2.keys;

import a.c.a.ah;
import a.c.a.b.a_2;
import a.c.a.c.j;
import a.c.a.h.g;
import a.c.a.m;
import a.c.a.t;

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
		publicKey = new SM2PublicKey(new SM2PointEncoding(key.getPublicKey()));
	}

	/**
	 * Expects the wrapped layout that getEncoded builds when encodingFormat is not 2, and reads
	 * the key structure out of it.
	 */
	public static SM2PrivateKey decode(byte[] encoded) throws IOException {
		g privateKeyInfo = g.a(new m(encoded).c());
		SM2PrivateKeyStructure keyStructure = new SM2PrivateKeyStructure((ah) privateKeyInfo.b());
		return new SM2PrivateKey(keyStructure);
	}

	@Override
	public String getAlgorithm() {
		return "SM2";
	}

	@Override
	public byte[] getEncoded() {
		t publicKeyEncoding = null;
		// The public point is written only when both coordinates are set. Otherwise the structure
		// carries the private value alone.
		if (publicKey.xCoord != null && publicKey.yCoord != null) {
			publicKeyEncoding = new t(new SM2PointEncoding(publicKey.xCoord, publicKey.yCoord));
		}
		a_2 aid = new a_2(j.f, SM2PublicKey.curveIdentifier);
		// Key parameters are always passed as null, so the tagged parameters field is never
		// written here.
		SM2PrivateKeyStructure privateKeyStructure = new SM2PrivateKeyStructure(privateExponent, publicKeyEncoding, null);
		if (this.encodingFormat == 2) {
			return privateKeyStructure.o();
		} else {
			return new g(aid, privateKeyStructure.a()).o();
		}
	}

	@Override
	public String getFormat() {
		return "SM2 private key, " + this.privateExponent.bitLength()
				+ "\n  private exponent: " + this.privateExponent;
	}

}
