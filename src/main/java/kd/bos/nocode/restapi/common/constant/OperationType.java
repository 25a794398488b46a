/*
 * Operations the REST API accepts, each with a Chinese display name from its own constant body and
 * a lowercase op string taken from the constant name. getTypeByOp turns a request op back into a
 * constant, and isReqBatch marks which operations take batch requests.
 */
package kd.bos.nocode.restapi.common.constant;

import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.StringUtil;

public enum OperationType {
    QUERY{
        @Override
        public String getName() {
            return "查询";
        }
    },
    TREE_QUERY{
        @Override
        public String getName() {
            return "树查询";
        }
    },
    SAVE {
        @Override
        public String getName() {
            return "保存";
        }

        // Only SAVE, APPENDENTRYROWS and DELETEENTRYROWS override this to true; every other
        // constant uses the false default.
        @Override
        public boolean isReqBatch() {
            return true;
        }
    },
    DELETE { @Override public String getName() { return "删除"; }
    },
    APPENDENTRYROWS {
        @Override
        public String getName() {
            return "追加分录";
        }

        @Override
        public boolean isReqBatch() {
            return true;
        }
    },
    DELETEENTRYROWS {
        @Override
        public String getName() {
            return "删除分录";
        }

        @Override
        public boolean isReqBatch() {
            return true;
        }
    },
    SUBMIT { @Override public String getName() { return "提交"; } },
    UNSUBMIT { @Override public String getName() { return "撤销"; } },
    AUDIT { @Override public String getName() { return "审核"; } },
    UNAUDIT { @Override public String getName() { return "反审核"; } },
    ENABLE { @Override public String getName() { return "启用"; } },
    DISABLE { @Override public String getName() { return "禁用"; } },
    IMAGE { @Override public String getName() { return "图片处理"; } },
    ATTACHMENT { @Override public String getName() { return "附件处理"; }},
    BATCH { @Override public String getName(){ return "批量处理"; }},
    PRINT { @Override public String getName() { return "打印"; }};

    /**
     * Derived from name(), e.g. TREE_QUERY gives "tree_query" and APPENDENTRYROWS gives
     * "appendentryrows"; renaming a constant changes its op.
     */
    public String getOp() {
        return name().toLowerCase();
    }

    public abstract String getName();

    public boolean isReqBatch() {
        return false;
    }

    /**
     * An empty op yields null rather than an exception, so callers must check for null.
     */
    public static OperationType getTypeByOp(String op) {
        if(StringUtil.isEmpty(op)){
            return null;
        }
        for (OperationType type : values()) {
            // The match ignores case, so "Save" and "save" both resolve to SAVE.
            if(type.getOp().equalsIgnoreCase(op)){
                return type;
            }
        }
        // An unknown op throws RestApiException, with the op filled into the message format.
        throw new RestApiException("不支持的操作 %s", op);
    }
}
