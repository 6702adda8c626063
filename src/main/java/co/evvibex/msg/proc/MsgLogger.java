/*
 * Adds one convenience method per level, and each forwards to logging with that level. Debug and
 * info always pass a null error. Subclasses implement logging itself.
 */
package co.evvibex.msg.proc;

public abstract class MsgLogger implements IMsgLogger {

    public void debug(String msg, Class logCls, String logMethodName) {
        logging(LEVEL.DEBUG, msg, null, logCls, logMethodName);
    }

    public void info(String msg, Class logCls, String logMethodName) {
        logging(LEVEL.INFO, msg, null, logCls, logMethodName);
    }

    public void warn(String msg, Throwable err, Class logCls, String logMethodName) {
        logging(LEVEL.WARN, msg, err, logCls, logMethodName);
    }

    public void error(String msg, Throwable err, Class logCls, String logMethodName) {
        logging(LEVEL.ERROR, msg, err, logCls, logMethodName);
    }
}
