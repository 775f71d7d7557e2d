// Stand-in for the vendor's JSON library builder (lib.json.core.JsonSerializerBuilder): configure()
// keeps null fields out and field order as declared, build() gives the serializer (fastjson).
package lib.json.core;

import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonSerializerBuilder {
    private SerializerFeature[] features = new SerializerFeature[0];

    public JsonSerializerBuilder configure() {
        features = new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect};
        return this;
    }

    public JsonSerializer build() {
        return new JsonSerializer(features);
    }
}
