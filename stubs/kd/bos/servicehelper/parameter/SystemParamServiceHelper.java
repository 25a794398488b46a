// Stand-in for the Cosmic platform's SystemParamServiceHelper: app parameters handed in with setAppParameter, looked up by AppParam.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    private static final Map<AppParam, Map<String, Object>> PARAMS = new HashMap<>();

    public static synchronized void setAppParameter(AppParam appParam, Map<String, Object> params) {
        PARAMS.put(appParam, params);
    }

    public static synchronized Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = PARAMS.get(appParam);
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
