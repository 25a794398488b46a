/*
 * Wraps fastjson with one shared serializer configuration. format writes longs as strings and
 * dates in a fixed pattern, pretty-printed with null map values kept. The parse helpers turn JSON
 * text or any object into maps, JSON trees or typed objects. The configuration is built once in
 * the static block and is only read after that.
 */
package kd.bos.nocode.restapi.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;
import com.alibaba.fastjson.serializer.ToStringSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class JsonUtil {
    private static String mDateFormat;
    private static final SerializeConfig mConfig = new SerializeConfig();
    private static final SerializerFeature[] features;

    static {
        // Longs, boxed or primitive, are written as JSON strings, so a value like 9007199254740993
        // keeps all its digits for readers that hold numbers as doubles.
        mConfig.put(Long.class, ToStringSerializer.instance);
        mConfig.put(Long.TYPE, ToStringSerializer.instance);
        if (StringUtil.isEmpty(mDateFormat)) {
            mDateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        mConfig.put(Date.class, new SimpleDateFormatSerializer(mDateFormat));
        mConfig.put(Timestamp.class, new SimpleDateFormatSerializer(mDateFormat));
        // DisableCircularReferenceDetect writes repeated references in full instead of "$ref"
        // markers, and WriteBigDecimalAsPlain avoids exponent notation.
        features = new SerializerFeature[] {SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                         SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect,
                         SerializerFeature.WriteBigDecimalAsPlain};
    }

    private JsonUtil() {
    }

    public static String format(Object obj) {
        return JSON.toJSONString(obj, mConfig, features);
    }

    public static Object parseJson(String jsonStr) {
        // Feature.OrderedField keeps object keys in the order they appear in the input.
        return JSON.parse(jsonStr, Feature.OrderedField);
    }

    public static Object toJSON(Object obj) {
        return JSON.toJSON(obj);
    }

    public static <T> T parseObject(Object obj, Type type, Feature... features) {

        if (obj == null) {
            return null;
        }

        // The conversion is a JSON round trip using fastjson's default settings rather than
        // mConfig, so longs stay numbers in this intermediate text.
        String json = JSON.toJSONString(obj);
        return JSON.parseObject(json, type, features);
    }

    public static Map<String, Object> parseJson2Map(String source) {
        if (Objects.isNull(source)) {
            return new HashMap<>(16);
        }
        return JSON.parseObject(source, Map.class);
    }
}
