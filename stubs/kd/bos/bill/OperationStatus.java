// Stand-in for the Cosmic platform's OperationStatus: the status a bill form opens in (add, edit, view), with its int value.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW(0), EDIT(1), VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OperationStatus forValue(int value) {
        for (OperationStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return null;
    }
}
