/*
 * Fetches workflow ProcessModel lists from NoCodeWorkflowServiceHelper, either for one entity
 * number or for all "NoCodeFlow" processes of an app. Each model is flattened into a map holding
 * its id as a string, its locale name and its number.
 */
package kd.bos.nocode.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.ProcessModel;

public class NoCodeWorkflowServiceUtil {

    private static final String  ID = "id";
    private static final String  NUMBER="number";
    private static final String  NAME="name";

    private NoCodeWorkflowServiceUtil() {

    }

    public static List<Map<String, Object>> getProcessesByEntityNumber(String entityNumber) {
        List<ProcessModel> processModels = NoCodeWorkflowServiceHelper.getProcessesByEntityNumber(entityNumber);
        return processModels.stream().map(NoCodeWorkflowServiceUtil::cast2ProcessMenuViewMap)
                .collect(Collectors.toList());
    }

    public static List<Map<String, Object>> getProcessMenuList(String appId) {
        // The "NoCodeFlow" type key limits the listing to processes of that type within the given
        // app.
        List<ProcessModel> processModels = NoCodeWorkflowServiceHelper.getAllProcesses("NoCodeFlow", appId);
        return processModels.stream().map(NoCodeWorkflowServiceUtil::cast2ProcessMenuViewMap)
            .collect(Collectors.toList());
    }


    /**
     * Every map has the keys "id", "name" and "number"; the id is turned into its string form and
     * the name is taken as the locale value of the multilingual name.
     */
    private static Map<String, Object> cast2ProcessMenuViewMap(ProcessModel processModel) {
        Map<String, Object> viewMap = new HashMap<>(2);
        viewMap.put(ID, processModel.getId().toString());
        viewMap.put(NAME, processModel.getName().getLocaleValue());
        viewMap.put(NUMBER, processModel.getNumber());
        return viewMap;
    }

}
