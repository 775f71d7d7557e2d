// Stand-in for the CA vendor SDK's BusinessLocalPublicUtils: Base64, the device id, and the key,
// random and certificate records kept in the app's private storage (SharedPreferences), the
// randoms protected with SM4.
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;

public class BusinessLocalPublicUtils {
    public static final String STORE = "mobileshield_local";
    private static final Charset UTF8 = Charset.forName("utf-8");

    public static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static String base64encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64decode(String data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean parameterIsEmptyOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** 设备标识: 首次使用时生成并保存 (与用户无关) */
    public static String getId(Context context, String user) {
        SharedPreferences sp = store(context);
        String id = sp.getString("ANDROIDID", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("ANDROIDID", id).commit();
        }
        return id;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 本地存有公钥的用户 */
    public static List<String> getUserList(Context context) {
        List<String> users = new ArrayList<>();
        for (String key : store(context).getAll().keySet()) {
            if (key.startsWith("PUBKEY|")) {
                String user = key.substring(7, key.lastIndexOf('|'));
                if (!users.contains(user)) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    private static String key(String kind, String user, String alg, int length) {
        return kind + "|" + user + "|" + alg + length;
    }

    public static boolean savePubKey(Context context, String user, String pubKey, String alg, int length) {
        return store(context).edit().putString(key("PUBKEY", user, alg, length), pubKey).commit();
    }

    public static HashMap<String, String> readPubKey(Context context, String user, String alg, int length) {
        String v = store(context).getString(key("PUBKEY", user, alg, length), null);
        if (v == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("PUBKEY" + alg + length, v);
        return map;
    }

    public static boolean localKeyExist(Context context, String user, String alg, int length) {
        return store(context).contains(key("PUBKEY", user, alg, length));
    }

    public static boolean saveDenRandom(Context context, String user, String value, String alg, int length) {
        return store(context).edit().putString(key("DENRANDOM", user, alg, length), value).commit();
    }

    public static Map<String, String> readDenRandom(Context context, String user, String alg, int length) {
        String v = store(context).getString(key("DENRANDOM", user, alg, length), null);
        if (v == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("Denrandom" + alg + length, v);
        return map;
    }

    public static boolean saveSignCert(Context context, String user, String cert, String alg, int length) {
        return store(context).edit().putString(key("SIGNCERT", user, alg, length), cert).commit();
    }

    public static HashMap<String, String> readSignCert(Context context, String user, String alg, int length) {
        String v = store(context).getString(key("SIGNCERT", user, alg, length), null);
        if (v == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("SignCert" + alg + length, v);
        return map;
    }

    /** 旧版 (Android 10) 记录: 以设备标识为名保存的随机数 */
    public static Map<String, String> moveKeyAndroid10toAndroid11(Context context, String user, String key) {
        String v = store(context).getString(key("DENRANDOM10", user + key, "SM2", 256), null);
        if (v == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("Denrandom", v);
        return map;
    }

    public static boolean serializeDataAndroid11(Context context, String user, Map<String, String> data) {
        SharedPreferences.Editor editor = store(context).edit();
        for (Map.Entry<String, String> e : data.entrySet()) {
            editor.putString("A11|" + user + "|" + e.getKey(), e.getValue());
        }
        return editor.commit();
    }

    /** SM4 ECB 加密 UTF-8 文本, 密钥取 key 的前 16 字节, 结果 Base64 */
    public static String encrypt(String data, String key) {
        try {
            return base64encode(CryptoHelper.sm4EcbEncrypt(data.getBytes(UTF8), sm4Key(key)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        try {
            return new String(CryptoHelper.sm4EcbDecrypt(base64decode(data), sm4Key(key)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sm4Key(String key) {
        byte[] k = new byte[16];
        byte[] b = key.getBytes(UTF8);
        System.arraycopy(b, 0, k, 0, Math.min(16, b.length));
        return k;
    }

    public static int byteArrayToInt_LE(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
