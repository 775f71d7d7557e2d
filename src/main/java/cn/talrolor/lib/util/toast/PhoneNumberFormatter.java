/*
 * Reformats a phone number field into groups of 3, 4 and 4 characters separated by spaces, for
 * example 13812345678 to 138 1234 5678. After reformatting it puts the cursor back near where the
 * edit happened. applyPhoneFormat rebuilds the string from the given text, writes it to the
 * EditText only when it differs, and then sets the selection from the change position and the
 * replaced-character count.
 */
package cn.talrolor.lib.util.toast;

import android.widget.EditText;

/**
 * 手机号格式控制器
 * 效果：按3位、4位、4位分段，中间以空格分隔
 */
public class PhoneNumberFormatter {
    /**
     * 控制手机号码格式
     * @param phoneNumberEditText 输入框
     * @param charSequence 当前输入的内容
     * @param lastCursorPosition 本次变化开始的位置
     * @param lastCharacterLength 本次被替换的字符数
     * @param nowCharacterLength 本次新增的字符数
     */
    public static void applyPhoneFormat(
            EditText phoneNumberEditText,
            CharSequence charSequence,
            int lastCursorPosition,
            int lastCharacterLength,
            int nowCharacterLength) {

        try {
            /**
             * 判断输入框内若没有字符，则不进行下面的格式化处理
             */
            if (charSequence == null || charSequence.length() == 0) {
                // Empty or null text leaves the field untouched.
                return;
            }

            //声明StringBuilder对象
            StringBuilder stringBuffer = new StringBuilder();

            /**
             * 去除空格
             * 在第3位和第7位数字后加一个空格
             */
            for (int i = 0; i < charSequence.length(); i++) {

                /**
                 * 第3位和第8位（从0开始）的字符总是保留
                 * 其余位置的字符不是空格时才保留
                 */
                if (i == 3 || i == 8) {

                } else if (charSequence.charAt(i) == ' ') {
                    // Spaces elsewhere are dropped. Source positions 3 and 8 are kept even when
                    // they hold a space, because already formatted text has its separators exactly
                    // there.
                    continue;
                }

                // 添加字符
                stringBuffer.append(charSequence.charAt(i));

                /**
                 * 输入长度为4或9的时候，且最后一个字符不是空格时
                 */
                if (stringBuffer.length() == 4 || stringBuffer.length() == 9) {
                    // Reaching length 4 or 9 with a digit means a separator is due. For example,
                    // 1381 becomes 138 1, and 138 12345 becomes 138 1234 5.
                    if (stringBuffer.charAt(stringBuffer.length() - 1) != ' ') {

                        //在stringBuffer最后一个字符的前面添加空格
                        stringBuffer.insert(stringBuffer.length() - 1, ' ');
                    }
                }
            }

            /**
             * 格式化后的字符串与初始输入字符串不相符的处理
             */
            if (!stringBuffer.toString().equals(charSequence.toString())) {
                // Reached only when formatting changed something. Formatting its own output gives
                // the same string, so a second call for the text just set does nothing.
                int index = lastCursorPosition + 1;
                // The cursor starts one past the change start. Typing a fourth digit into 138
                // gives start 3 with nothing replaced; position 3 is now a space, so the index
                // becomes 5, just after the new digit. Deleting the 2 in 138 1234 5678 gives start
                // 5 with one character replaced; position 5 is not a space, so the index goes back
                // to 5.
                if (lastCursorPosition < stringBuffer.length()
                        && stringBuffer.charAt(lastCursorPosition) == ' ') {
                    if (lastCharacterLength == 0) {
                        index++;
                    } else {
                        index--;
                    }

                } else if (lastCharacterLength == 1) {
                    index--;
                }

                //设置格式化的字符串
                phoneNumberEditText.setText(stringBuffer.toString());

                //重新设置光标
                phoneNumberEditText.setSelection(Math.min(index, stringBuffer.length()));
            }

        } catch (Exception e) {
            // Any exception is only printed, and the field keeps its text.
            e.printStackTrace();
        }
    }
}
