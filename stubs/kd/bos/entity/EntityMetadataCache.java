// Stand-in for the Cosmic platform's EntityMetadataCache: the entity types handed in, by number.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static void registerDataEntityType(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = number == null ? null : TYPES.get(number);
        if (type == null) {
            throw new KDBizException("实体类型不存在：" + number);
        }
        return type;
    }
}
