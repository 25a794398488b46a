// Stand-in for the Cosmic platform's AppMenuInfo: one runtime menu of an app, with the form it opens.
package kd.bos.entity;

public class AppMenuInfo {
    private final String formId;
    private final String entityNumber;

    public AppMenuInfo(String formId, String entityNumber) {
        this.formId = formId;
        this.entityNumber = entityNumber;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
