/*
 * Stores a contact's name and phone and derives a sort key from the name. Each time the name is
 * set, by the constructor or setName, pinyin is rebuilt and initial recomputed from it; setPhone
 * touches neither. The two derived values are transient and are kept out of JSON output by the
 * getter annotations.
 */
package cn.meldario.lib.contacts.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 联系人信息: 姓名、手机号，以及按拼音排序用的拼音和首字母
 */
@Keep
public class ContactsData {

    private String name;

    private String phone;

    /**
     * 姓名的拼音(大写, 无声调), 例如 "张三" -> "ZHANGSAN"
     */
    private transient String pinyin;

    /**
     * 拼音首字母: A-Z; 姓名为空时为 "@"; 首字不是字母或汉字时为 "#"
     */
    private transient String initial;

    /**
     * Leaves pinyin and initial null until setName runs; only the two-argument constructor and
     * setName fill them.
     */
    public ContactsData() {
    }

    public ContactsData(String name, String phone) {
        this.name = name;
        this.phone = phone;
        this.pinyin = toPinyin(name);
        this.initial = toInitial(pinyin);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.pinyin = toPinyin(name);
        this.initial = toInitial(pinyin);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JSONField(serialize = false)
    public String getPinyin() {
        return pinyin;
    }

    @JSONField(serialize = false)
    public String getInitial() {
        return initial;
    }

    /**
     * 汉字转成拼音, 其他字符原样保留(字母转大写)
     */
    private static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        // WITH_V writes ü as V, so a name such as 吕 gives LV, which keeps every result within
        // plain letters.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // 多音字取第一个读音
                sb.append(pinyins[0]);
            } else {
                // Characters with no reading, such as Latin letters or digits, are kept, so 张a
                // becomes ZHANGA; a lookup that throws also lands here after its stack trace is
                // printed.
                sb.append(Character.toUpperCase(c));
            }
        }
        // trim drops leading and trailing spaces, so " Tom" gives "TOM" and its initial is T
        // rather than #.
        return sb.toString().trim();
    }

    /**
     * Checks only the first character after conversion: "123" gives #, and an empty or null name
     * gives @.
     */
    private static String toInitial(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return "@";
        }
        char first = pinyin.charAt(0);
        if (first >= 'A' && first <= 'Z') {
            return String.valueOf(first);
        }
        return "#";
    }

    @Override
    public String toString() {
        return "ContactsData{name='" + name + "', phone='" + phone + "', pinyin='" + pinyin + "'}";
    }
}
