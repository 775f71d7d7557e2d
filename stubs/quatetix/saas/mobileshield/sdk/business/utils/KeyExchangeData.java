// Stand-in for the CA vendor SDK's KeyExchangeData: the co-signing library's key-exchange block,
// a kept part (bytes held on the device) and a sent part (bytes sent to the co-signing server).
// Layout read and written here: keyBits (4 bytes, big endian), then length-prefixed (4 bytes) fields.
package quatetix.saas.mobileshield.sdk.business.utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class KeyExchangeData {
    private int keyBits;
    private byte[] keyPart;
    private Part clientPart;
    private byte[] r;
    private byte[] s2;
    private byte[] s3;

    public KeyExchangeData() {
    }

    /** 解析: keyBits, 保留部分, 发送部分 */
    public KeyExchangeData(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        keyBits = buffer.getInt();
        keyPart = read(buffer);
        clientPart = new Part(read(buffer));
    }

    private static byte[] read(ByteBuffer buffer) {
        byte[] b = new byte[buffer.getInt()];
        buffer.get(b);
        return b;
    }

    public byte[] getKeyPart() {
        return keyPart;
    }

    public Part getClientPart() {
        return clientPart;
    }

    public void setKeyBits(int keyBits) {
        this.keyBits = keyBits;
    }

    public void setR(byte[] r) {
        this.r = r;
    }

    public void setS2(byte[] s2) {
        this.s2 = s2;
    }

    public void setS3(byte[] s3) {
        this.s3 = s3;
    }

    /** keyBits, r, s2, s3 */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(4).putInt(keyBits).array(), 0, 4);
        for (byte[] b : new byte[][]{r, s2, s3}) {
            byte[] v = b == null ? new byte[0] : b;
            out.write(ByteBuffer.allocate(4).putInt(v.length).array(), 0, 4);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    /** 发送给协同服务器的部分 */
    public static class Part {
        private final byte[] encoded;

        Part(byte[] encoded) {
            this.encoded = encoded;
        }

        public byte[] getEncoded() {
            return encoded;
        }
    }
}
