// Stand-in for the Cosmic platform's MetadataService implementation: answers from the client metadata handed in.
package kd.bos.service.metadata;

import java.util.HashMap;
import java.util.Map;

public class MetadataServiceImpl implements MetadataService {
    private static final Map<String, String> CLIENT_META = new HashMap<>();

    public static void registerClientFormMeta(String formNumber, String json) {
        CLIENT_META.put(formNumber, json);
    }

    @Override
    public String loadClientFormMeta(String formNumber) {
        return CLIENT_META.get(formNumber);
    }
}
