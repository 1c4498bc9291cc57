/*
 * Writes messages to the Android log under a prefixed tag, filtered by a minimum level unless a
 * system log property forces output. JSON strings, JSON objects and JSON arrays are pretty
 * printed, and throwables become stack traces. The result is split into one log call per line. The
 * level and force flags are volatile fields shared by every caller of the instance.
 */
package app.logging;

import android.util.Log;

import json.JsonArray;
import json.JsonArrayApi;
import json.JsonObjectApi;
import util.JsonUtil;

/**
 * Logger that logs messages of different levels.
 */
public final class Logger {

    /**
     * This is the minimum level printed when logging is not forced; it starts at INFO.
     */
    public volatile int logLevel = Log.INFO;
    public volatile boolean loggabilityChecked = false;
    public volatile boolean forceLogging = false;

    /***********************************************************************************************
     * Public Methods
     **********************************************************************************************/

    /**
     * Logs a message.
     *
     * @param level The log level.
     * @param message The object to log.
     * @param tag The tag to use.
     * @param messagePrefix The prefix for the log message.
     */
    public final void log(final int level,
                          final Object message,
                          final String tag,
                          final String messagePrefix) {
        final int currentLogLevel = logLevel;

        // Check if forced logging.
        if (!loggabilityChecked) {
            // The force check queries a fixed tag at VERBOSE once and caches the answer, so later
            // changes to that property are not seen.
            forceLogging = Log.isLoggable("kochava.forcelogging", Log.VERBOSE);
            loggabilityChecked = true;
        }

        // Check if not forced.
        if (!forceLogging) {
            // Check if disabled.
            if (level == Log.ASSERT) {
                return;
            }

            // Check level.
            if (currentLogLevel > level) {
                // Example with the default INFO (4): a DEBUG (3) message is dropped, while a WARN
                // (5) message is printed.
                return;
            }
        }

        // Parse the object into a log message.
        String messageString;
        try {
            if (message instanceof String) {
                // Strings holding JSON are pretty printed.
                final JsonObjectApi jsonObject = JsonUtil.optJsonObject(message);
                if (jsonObject != null) {
                    messageString = jsonObject.toPrettyString();
                } else {
                    final JsonArrayApi jsonArrayApi = JsonUtil.optJsonArray(message);
                    if (jsonArrayApi != null) {
                        final JsonArray jsonArray = (JsonArray) jsonArrayApi;
                        // Formatting runs while holding the array's monitor; if it throws, the
                        // text stays as an empty array.
                        synchronized (jsonArray) {
                            messageString = "[]";
                            try {
                                // Indents by two spaces and turns escaped slashes back into plain
                                // ones.
                                messageString = jsonArray.jsonArray.toString(2).replace("\\/", "/");
                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        messageString = (String) message;
                    }
                }
            } else if (message instanceof JsonObjectApi) {
                messageString = ((JsonObjectApi) message).toPrettyString();
            } else if (message instanceof JsonArrayApi) {
                messageString = ((JsonArray) message).toPrettyString();
            } else if (message instanceof Throwable) {
                messageString = Log.getStackTraceString((Throwable) message);
            } else if (message == null) {
                messageString = "null";
            } else {
                messageString = message.toString();
            }
        } catch (Throwable ignore) {
            // A failure while formatting logs the prefix with an empty message instead of throwing
            // to the caller.
            messageString = "";
        }

        final String kvaTag = "KVA/" + tag;

        // Build final log message.
        final String finalLogMessageString = messagePrefix + ": " + messageString;

        // Each line becomes its own log entry under the same tag, so a multi-line JSON dump
        // appears as many consecutive entries.
        final String[] finalLogMessageStringLines = finalLogMessageString.split("\n");
        for (final String finalLogMessageStringLine : finalLogMessageStringLines) {
            Log.println(level, kvaTag, finalLogMessageStringLine);
        }
    }
}
