// Stand-in for the Cosmic platform's PermItemEnum: the permission items that data rules are kept for, by id.
package kd.bos.permission.nocode.model;

public enum PermItemEnum {
    VIEW("1JBQ8FS1/MM1"), EDIT("0AQ3YJ2LET+U"), DELETE("4715e1f1000000ac");

    private final String id;

    PermItemEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static PermItemEnum of(String id) {
        for (PermItemEnum item : values()) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }
}
