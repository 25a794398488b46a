/*
 * One sort item: a field number, a display name and a direction flag that starts ascending.
 * Equality and hashing use only number and direction, so two items that differ only in name count
 * as equal.
 */
package kd.bos.nocode.info;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OrderByInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both start null; a null number is handled in equals and hashCode.
     */
    private String number = null;
    private String name = null;
    // 升序或者降序
    private boolean isAsc = true;

    @SimplePropertyAttribute(name = "number", isPrimaryKey = true)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(name = "name", isPrimaryKey = true)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "isAsc")
    @DefaultValueAttribute("true")
    public boolean isAsc() {
        return isAsc;
    }

    public void setAsc(boolean asc) {
        isAsc = asc;
    }

    /**
     * Returns true for every instance, whatever isAsc holds.
     */
    public boolean shouldSerializeisAsc() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // name is not compared, which keeps equals in step with hashCode.
        OrderByInfo orderItem = (OrderByInfo) o;
        if (isAsc != orderItem.isAsc) {
            return false;
        }
        return Objects.equals(number, orderItem.number);
    }

    @Override
    public int hashCode() {
        int result = (number != null ? number.hashCode() : 0);
        // Example: number "a" ascending gives 31 * 97 + 1 = 3008; a null number contributes 0
        // before the direction is added.
        result = 31 * result + (isAsc ? 1 : 0);
        return result;
    }
}
