// Stand-in for the vendor's JSON library builder (lib.json.core.JsonSerializerBuilder): configure()
// turns off fastjson's circular-reference markers ("$ref"), so an object met twice is written in full
// each time; build() gives the serializer (fastjson, with its defaults otherwise).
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
