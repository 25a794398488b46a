package kd.bos.nocode;

/**
 * 无代码运行时服务。
 */
public interface NoCodeRuntimeService {

    /**
     * 是否无代码表单。
     */
    boolean isNoCodeBill(String entityNumber);
}
