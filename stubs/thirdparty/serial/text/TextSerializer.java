// Stand-in for the vendor's text serializer (thirdparty.serial.text.TextSerializer): JSON text of
// an object's fields, written with fastjson.
package thirdparty.serial.text;

import com.alibaba.fastjson.JSON;

public class TextSerializer {
    public static String serialize(Object value) {
        return JSON.toJSONString(value);
    }
}
