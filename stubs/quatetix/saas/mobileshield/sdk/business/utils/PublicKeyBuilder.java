// Stand-in for the CA vendor SDK's PublicKeyBuilder: builds the uncompressed SM2 point 04||x||y.
package quatetix.saas.mobileshield.sdk.business.utils;

public class PublicKeyBuilder {
    private int keyLength = 256;
    private byte[] x;
    private byte[] y;

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public void setX(byte[] x) {
        this.x = x;
    }

    public void setY(byte[] y) {
        this.y = y;
    }

    public byte[] build() {
        int n = keyLength / 8;
        byte[] out = new byte[1 + 2 * n];
        out[0] = 0x04;
        System.arraycopy(x, 0, out, 1 + n - x.length, x.length);
        System.arraycopy(y, 0, out, 1 + 2 * n - y.length, y.length);
        return out;
    }
}
