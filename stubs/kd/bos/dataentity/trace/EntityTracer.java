// Stand-in for the Cosmic platform's EntityTracer: opens tracing spans (no tracing here).
package kd.bos.dataentity.trace;

public final class EntityTracer {

    private EntityTracer() {
    }

    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan();
    }
}
