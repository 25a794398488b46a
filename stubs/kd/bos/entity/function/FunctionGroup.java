// Stand-in for the Cosmic platform's FunctionGroup: a group of the formula library, with its order.
package kd.bos.entity.function;

public class FunctionGroup {
    private final String id;
    private final int seq;

    public FunctionGroup(String id, int seq) {
        this.id = id;
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }
}
