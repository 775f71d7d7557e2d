// Stand-in for the vendor's subject-name class (thirdparty.asn1.core.names.SubjectName): an X.500
// distinguished name such as "CN=alice,O=acme,C=CN", parsed by BouncyCastle.
package thirdparty.asn1.core.names;

import org.bouncycastle.asn1.x500.X500Name;

public class SubjectName {
    private final X500Name name;

    public SubjectName(String name) {
        this.name = new X500Name(name);
    }

    public X500Name toX500Name() {
        return name;
    }
}
