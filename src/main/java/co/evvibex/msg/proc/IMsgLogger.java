/*
 * Receives each entry with level, message, optional error, class and method.
 */
package co.evvibex.msg.proc;

public interface IMsgLogger {

    public enum LEVEL {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    void logging(LEVEL level, String msg, Throwable err, Class logCls, String logMethodName);
}
