// Stand-in for the Cosmic platform's EntityTraceSpan: a tracing span; closing it does nothing here.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {

    EntityTraceSpan() {
    }

    @Override
    public void close() {
    }
}
