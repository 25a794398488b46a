// Stand-in for the Cosmic platform's kd.bos.util.JSONUtils: writes an object as JSON text with fastjson (null values kept).
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JSONUtils {

    public static String toString(Object obj) throws IOException {
        return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
    }
}
