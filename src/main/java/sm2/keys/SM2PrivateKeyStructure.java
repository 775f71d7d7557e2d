package sm2.keys;

import a.c.a.ac;
import a.c.a.ah;
import a.c.a.aw;
import a.c.a.ba;
import a.c.a.bi;
import a.c.a.bm;
import a.c.a.c_2;
import a.c.a.g_2;
import a.c.a.j_2;
import a.c.a.s;
import a.c.a.t;
import a.c.a.u;
import a.c.a.v;
import a.c.a.z;
import a.c.e.b_2;

import java.math.BigInteger;
import java.util.Enumeration;

public class SM2PrivateKeyStructure extends g_2 {
	private ah sequence;
	private boolean octetEncoded = false;

	public SM2PrivateKeyStructure(ah sequence) {
		this.sequence = sequence;
	}

	/**
	 * Fields go in this order: version 1, the private value, then optional tag 0 parameters and
	 * optional tag 1 public point. getPrivateKey reads index 1, so the private value must stay
	 * second.
	 */
	public SM2PrivateKeyStructure(BigInteger privateValue, t publicPoint, g_2 keyParameters) {
		ac v = new j_2();
		v.a(new ba(1));
		s p;
		
		// octetEncoded is never reassigned from false, so this constructor and getPrivateKey both
		// take the integer branch.
		if (octetEncoded) {
			byte[] d = b_2.a(privateValue);
			p = new bm(d);
		} else
			p = new ba(privateValue);
		v.a(p);
		if (keyParameters != null) {
			v.a(new u(true, 0, keyParameters));
		}
		if (publicPoint != null) {
			v.a(new u(true, 1, publicPoint));
		}
		sequence = new c_2(v);
	}
	/**
	 * Scans the elements in order and returns the first one whose tag number equals tagNo. Returns
	 * null when none matches, so getPublicKey gives null for a structure without a public point.
	 */
	private s getTaggedValue(int tagNo) {
		Enumeration e = sequence.b();
		while (e.hasMoreElements()) {
			z o = (z) e.nextElement();
			if (o instanceof aw) {
				aw t = (aw) o;
				if (t.b() == tagNo) {
					return (s) t.f().a();
				}
			}
		}
		return null;
	}

	public BigInteger getPrivateKey() {
		if (octetEncoded) {
			v os = (v) sequence.a(1);
			return new BigInteger(1, os.c());
		} else {
			ba c = (ba) sequence.a(1);
			return c.c();
		}
	}

	public t getPublicKey() {
		return (t) getTaggedValue(1);
	}

	@Override
	public bi d() {
		return sequence;
	}

}
