/*
 * Writes a crash report file for each uncaught exception and then passes the exception on to the
 * default handler that was installed before it. Building an instance installs it as the
 * process-wide default handler, so it sits in front of that earlier handler. The report holds the
 * stack trace of the throwable and of each cause in its chain, followed by ParamsUtils' ext info.
 * It is saved in a "crash" folder under the app's files directory, named by the time of the crash.
 */
package com.quatetra.sdk;

import android.content.Context;

import com.quatetra.sdk.self.util.ParamsUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private final Context mContext;

    public CrashHandler(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleCrash(e);
        // Runs only after the report has been written, so the normal crash behaviour still follows
        // the log.
        mDefaultHandler.uncaughtException(t, e);
    }

    private void handleCrash(Throwable e) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        e.printStackTrace(writer);
        Throwable cause = e;
        // Walks the cause chain one link at a time until getCause returns null, printing each
        // cause's trace to the same writer.
        while((cause = cause.getCause()) != null) {
            cause.printStackTrace(writer);
        }
        writer.close();
        String stackTrace = out.toString();
        StringBuilder sb = new StringBuilder();
        sb.append("Stack trace: \n").append(stackTrace).append("\n")
                .append("Ext info: \n").append(ParamsUtils.getExtInfo());
        String log = sb.toString();

        // The name has one-second resolution, so two crashes in the same second share a name, and
        // the later write replaces the earlier file.
        String logFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".log";
        File dir = new File(mContext.getFilesDir(), "crash");
        if(!dir.exists()) {
            // mkdir creates only the last folder, which is enough because getFilesDir is the
            // parent.
            dir.mkdir();
        }
        File output = new File(dir, logFileName);
        // try-with-resources closes the writer, and any IOException is swallowed so that the
        // default handler still runs.
        try (FileWriter fw = new FileWriter(output)) {
            fw.write(log);
            fw.flush();
        } catch (IOException ex) {
            // the crash log is best effort
        }
    }
}
