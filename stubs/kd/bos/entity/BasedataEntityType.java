// Stand-in for the Cosmic platform's BasedataEntityType: a basedata's entity type with its name field.
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {
    private String nameProperty;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }
}
