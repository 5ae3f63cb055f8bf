/*
 * Static logging facade: every alias field points to the same Sink, which forwards messages and
 * exceptions to ToolsBase.debugLogger and reads its collected log back.
 */
package logging;

import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;

public class AppLog {
    public static final Sink logger = new Sink();
    /**
     * All six aliases are the same object, so any of these names can be used interchangeably.
     */
    public static final Sink errorLog = logger, instance = logger, log = logger, Logger = logger, ErrorLog = logger, BG = logger;

    public static class Sink {
        public void log(String tag, String message) {
            ToolsBase.debugLogger.addLog(tag, message);
        }

        /**
         * Error-level names carry no level; they store the message exactly as log does.
         */
        public void logE(String tag, String message) {
            log(tag, message);
        }

        public void logError(String tag, String message) {
            log(tag, message);
        }

        public void debug(String tag, String message) {
            log(tag, message);
        }

        public void logException(Exception e) {
            ToolsBase.debugLogger.addException(e);
        }

        public void report(Exception e) {
            logException(e);
        }

        public void error(Exception e) {
            logException(e);
        }

        public String getHistory() {
            return ToolsBase.debugLogger.getAllLogs();
        }

        public String getLogText() {
            return getHistory();
        }
    }
}
