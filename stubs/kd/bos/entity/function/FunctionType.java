// Stand-in for the Cosmic platform's FunctionType: a formula function, its id, group, order and setting form.
package kd.bos.entity.function;

public class FunctionType {
    private final String id;
    private final String groupId;
    private final int seq;
    private final String settingFormId;

    public FunctionType(String id, String groupId, int seq, String settingFormId) {
        this.id = id;
        this.groupId = groupId;
        this.seq = seq;
        this.settingFormId = settingFormId;
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getSeq() {
        return seq;
    }

    public String getSettingFormId() {
        return settingFormId;
    }
}
