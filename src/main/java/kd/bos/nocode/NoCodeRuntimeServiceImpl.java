/*
 * Treats a form as no-code only when bos_formmeta has a row with the same number whose modeltype
 * is NoCodeModel.
 */
package kd.bos.nocode;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 无代码运行时服务实现：按表单元数据的模型类型判断。
 */
public class NoCodeRuntimeServiceImpl implements NoCodeRuntimeService {

    @Override
    public boolean isNoCodeBill(String entityNumber) {
        QFilter filter = new QFilter("number", "=", entityNumber).and(new QFilter("modeltype", "=", "NoCodeModel"));
        return QueryServiceHelper.exists("bos_formmeta", filter.toArray());
    }
}
