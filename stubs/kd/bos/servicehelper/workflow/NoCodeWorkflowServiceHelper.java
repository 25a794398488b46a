// Stand-in for the Cosmic platform's NoCodeWorkflowServiceHelper: answers from the process models registered with it.
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.bos.workflow.api.model.ProcessModel;

public class NoCodeWorkflowServiceHelper {
    private static final List<Object[]> PROCESSES = new CopyOnWriteArrayList<>();

    private NoCodeWorkflowServiceHelper() {
    }

    /** A process of the entity {@code entityNumber}, of model type {@code modelType}, in the app {@code appId}. */
    public static void registerProcess(ProcessModel model, String entityNumber, String modelType, String appId) {
        PROCESSES.add(new Object[]{model, entityNumber, modelType, appId});
    }

    public static List<ProcessModel> getProcessesByEntityNumber(String entityNumber) {
        return PROCESSES.stream().filter(p -> entityNumber.equals(p[1]))
                .map(p -> (ProcessModel) p[0]).collect(Collectors.toList());
    }

    public static List<ProcessModel> getAllProcesses(String modelType, String appId) {
        return PROCESSES.stream().filter(p -> modelType.equals(p[2]) && appId.equals(p[3]))
                .map(p -> (ProcessModel) p[0]).collect(Collectors.toList());
    }
}
