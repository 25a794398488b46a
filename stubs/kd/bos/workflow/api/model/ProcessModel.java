// Stand-in for the Cosmic platform's ProcessModel: a workflow process model's id, number and name.
package kd.bos.workflow.api.model;

import kd.bos.dataentity.entity.LocaleString;

public class ProcessModel {
    private final Long id;
    private final String number;
    private final LocaleString name;

    public ProcessModel(Long id, String number, LocaleString name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }
}
