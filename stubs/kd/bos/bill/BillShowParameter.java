// Stand-in for the Cosmic platform's BillShowParameter: the parameters a bill form is shown with (base of NoCodeBillShowParameter).
package kd.bos.bill;

import java.io.Serializable;

public class BillShowParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String getViewClass() {
        return null;
    }

    public String getServiceAppId() {
        return null;
    }
}
