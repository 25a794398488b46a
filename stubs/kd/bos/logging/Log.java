// Stand-in for the Cosmic platform's Log: the logger the code writes to (see LogFactory).
package kd.bos.logging;

public interface Log {
    void debug(String msg);

    void debug(String format, Object... args);

    void debug(String msg, Throwable t);

    void warn(Throwable t);
}
