// Stand-in for the Cosmic platform's LogFactory: loggers that write through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            public void debug(String msg) {
                logger.log(Level.FINE, msg);
            }

            // "{}" placeholders as in slf4j; a trailing Throwable is logged as the cause
            public void debug(String format, Object... args) {
                if (!logger.isLoggable(Level.FINE)) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                int from = 0;
                int i = 0;
                int at;
                while (i < args.length && (at = format.indexOf("{}", from)) >= 0) {
                    sb.append(format, from, at).append(args[i++]);
                    from = at + 2;
                }
                sb.append(format.substring(from));
                Object last = args.length > 0 ? args[args.length - 1] : null;
                logger.log(Level.FINE, sb.toString(), last instanceof Throwable ? (Throwable) last : null);
            }

            public void debug(String msg, Throwable t) {
                logger.log(Level.FINE, msg, t);
            }

            public void warn(Throwable t) {
                logger.log(Level.WARNING, String.valueOf(t), t);
            }
        };
    }
}
