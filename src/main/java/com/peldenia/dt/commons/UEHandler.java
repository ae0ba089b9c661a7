/*
 * Catches uncaught exceptions for the whole process. When a thread dies with an unhandled
 * throwable, it builds a text report with the time, native and Java heap figures, the thread name
 * and id, the app version and device details, and the stack trace. It appends that report to a
 * crash file in the app's own cache and logs it. It then closes the activity stack and kills the
 * process. The handler it falls back to is whatever default was installed when the instance was
 * constructed, so construct it before replacing the default.
 */
package com.peldenia.dt.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.peldenia.dt.utils.LogUtil;
import com.peldenia.utils.LogManager;
import com.peldenia.utils.StorageUtil;

import dt.peldenia.com.basemodule.base.ActivityStackManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 异常捕获类
 */
@SuppressLint("SimpleDateFormat")
public class UEHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * 程序的Context对象
     */
    private Context mContext;
    /**
     * Timestamp pattern to the second, in the device's default time zone; it is used only when a
     * report is built.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 崩溃日志的路径
     */
    private static final String EXCEPTION_LOG_FILE_PATH = "crash.txt";
    /**
     * 定义崩溃日志最大的大小
     */
    public static final int MAX_CRASHLOG_FILE_LENGTH = 500 * 1024;

    /**
     * The application context is kept instead of the given one, so the handler does not hold on to
     * an activity for the life of the process.
     */
    public UEHandler(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ByteArrayOutputStream baos = null;
        PrintStream printStream = null;

        StringBuilder sb = new StringBuilder();
        try {
            // The trace is rendered into an in-memory stream so it can be added to the report as
            // text rather than printed to stderr.
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);
            byte[] data = baos.toByteArray();
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printStream);
                cause = cause.getCause();
            }
            LogUtil.e("Debug", "getNativeHeapAllocatedSize:" + Debug.getNativeHeapAllocatedSize());
            LogUtil.e("Debug", "getNativeHeapFreeSize:" + Debug.getNativeHeapFreeSize());
            LogUtil.e("Debug", "getNativeHeapSize:" + Debug.getNativeHeapSize());
            // Header line of the report: time, native heap allocated/free/total, then the Java
            // runtime's max/free/total memory, then the crashing thread's name and id, all on one
            // line.
            sb.append("Exception time:").append(dateFormat.format(new Date())).append(" NativeHeapAllocatedSize:")
                    .append(Debug.getNativeHeapAllocatedSize()).append(" NativeNativeHeapFreeSize:")
                    .append(Debug.getNativeHeapFreeSize()).append(" NativeHeapSize:").append(Debug.getNativeHeapSize())
                    .append(" MaxMemory:").append(Runtime.getRuntime().maxMemory())
                    .append(" freeMemory:").append(Runtime.getRuntime().freeMemory())
                    .append(" totalMemory:").append(Runtime.getRuntime().totalMemory())
                    .append(" Thread Name:").append(thread.getName()).append(" Thread id:")
                    .append(thread.getId()).append("\n");
                    sb.append(collectCrashDeviceInfo(mContext)).append("\n");
            sb.append(new String(data)).append("\n");
            // The file is written before the logcat copy, so the report is on disk even if logging
            // fails afterwards.
            writeExceptionInfoToFile(sb.toString());
            LogUtil.e("Debug", sb.toString());
        } catch (Exception e) {
            // A failure while building or writing the report is only logged, so the process still
            // goes on to the shutdown steps below.
            LogUtil.e("Debug", e.getMessage());
        } finally {
            try {
                if (printStream != null)
                    printStream.close();

                if (baos != null)
                    baos.close();
            } catch (Exception e) {
                LogUtil.e("Debug", e.getMessage());
            }
        }
        // Activities are finished first, then the process is killed.
        ActivityStackManager.getInstance().exitActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        mDefaultHandler.uncaughtException(thread, ex);
    }

    private void writeExceptionInfoToFile(String traceStackInfo) {
        File file = getCrashFile(mContext);
        FileWriter fw = null;
        try {
            if (file.exists()) {
                // The cap is 500 * 1024 = 512000 bytes; a file of 512000 bytes is kept and
                // appended to, while one of 512001 is deleted and started afresh, so the file can
                // pass the cap by at most the last report.
                if (file.length() > MAX_CRASHLOG_FILE_LENGTH) {
                    file.delete();
                }
            }
            if (!file.exists()) {
                // The cache subdirectory may not exist yet, so parent directories are created
                // before the file.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Append mode, so reports from earlier crashes stay in the file below the cap.
            fw = new FileWriter(file, true);
            fw.write(traceStackInfo);
            fw.flush();
        } catch (IOException e) {
            LogUtil.e("Debug", e.getMessage());
        } finally {
            try {
                if (fw != null)
                    fw.close();
            } catch (IOException e) {
                LogUtil.e("Debug", e.getMessage());
            }
        }
        // The report also goes to LogManager whether or not the file write succeeded.
        LogManager.log("crash:\n " + traceStackInfo);
    }

    /**
     * Builds "版本name,code,型号model,系统release,"; any exception stops the chain, and only what was
     * appended by then is returned, possibly an empty string.
     */
    public String collectCrashDeviceInfo(Context context) {
        StringBuilder crash_info = new StringBuilder();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            crash_info.append("版本").append(pi.versionName).append(",").append(pi.versionCode).append(",");
            crash_info.append("型号").append(Build.MODEL).append(",");
            crash_info.append("系统").append(Build.VERSION.RELEASE).append(",");
        } catch (Exception e) {
        }
        return crash_info.toString();
    }

    public static File getCrashFile(Context context) {
        // Static, so other code can locate the crash file without a handler instance.
        return StorageUtil.getOwnCacheFile(context, EXCEPTION_LOG_FILE_PATH);
    }
}
