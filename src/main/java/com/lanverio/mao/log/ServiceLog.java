/*
 * Static logging helpers that send each message to Logger's SERVICE target, passing both tag
 * arguments through. The Throwable variant goes through logErrorTo; the others go through the
 * matching emit method.
 */
package com.lanverio.mao.log;

public final class ServiceLog {

    /**
     * Overload chosen when a Throwable is passed instead of a message string.
     */
    public static final void logError(final String tag, final String tag2,
            final Throwable e) {
        Logger.logErrorTo(LogTarget.SERVICE, tag, tag2, e);
    }

    public static final void logError(final String prefix, final String tag,
            final String message) {
        Logger.emitError(LogTarget.SERVICE, prefix, tag, message);
    }

    public static final void logWarn(final String prefix, final String tag,
            final String msg) {
        Logger.emitWarning(LogTarget.SERVICE, prefix, tag, msg);
    }

    public static final void logInfo(final String prefix, final String tag,
            final String msg) {
        Logger.emitInfo(LogTarget.SERVICE, prefix, tag, msg);
    }

    public static final void logDebug(final String prefix, final String tag,
            final String msg) {
        Logger.emitDebug(LogTarget.SERVICE, prefix, tag, msg);
    }

}
