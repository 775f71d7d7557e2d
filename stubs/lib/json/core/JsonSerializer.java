// Stand-in for the vendor's JSON library (lib.json.core.JsonSerializer), written with fastjson.
package lib.json.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonSerializer {
    private final SerializerFeature[] features;

    JsonSerializer(SerializerFeature[] features) {
        this.features = features;
    }

    public String toJson(Object value) {
        return JSON.toJSONString(value, features);
    }
}
