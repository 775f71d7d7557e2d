/*
 * Routes log calls to a static list of receivers, each of which picks the levels and categories it
 * wants. Logcat output and Logan file logging are registered when the class loads, and
 * addLogReceiver can append more. Every public logging method ends in printlog. printlog first
 * checks whether any receiver wants the message, and only then walks the thread stack to find the
 * calling frame, builds one header-plus-message line and hands it to each matching receiver.
 * initSDK configures the Logan store that LoganReceiver writes to, and uploadLogs delegates file
 * lookup to a searcher that can be replaced.
 */
package cn.talrolor.lib.util.log;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.Keep;
import android.util.Log;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.collection.CollectionUtils;
import cn.talrolor.lib.util.log.receiver.LogcatReceiver;
import cn.talrolor.lib.util.log.receiver.LoganReceiver;
import cn.talrolor.lib.util.log.search.DefaultLogSearcher;
import cn.talrolor.lib.util.log.search.LogSearchCallback;
import cn.talrolor.lib.util.log.search.LogSearcher;
import cn.talrolor.lib.util.log.upload.LogUploadCallback;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 打log入口
 */
@Keep
public final class LOG {
    /**
     * ANR 和崩溃日志
     */
    public static final int CRASH = 100;

    /**
     * 日志接收者
     */
    private static List<LogReceiver> receivers = new ArrayList<>();
    /**
     * 默认的日志查找器，可通过setLogSearcher函数替换
     */
    private static LogSearcher defaultLogSearcher = new DefaultLogSearcher();

    static {
        // 控制台打印
        receivers.add(new LogcatReceiver());
        // sdk混淆日志
        receivers.add(new LoganReceiver());
    }

    /**
     * 日志组件初始化， 可以放在application启动函数中
     */
    public static void initSDK() {
        // Without an Application from AppContext the method returns silently and Logan stays
        // unconfigured.
        Application context = AppContext.getApplication();
        if (context == null) {
            return;
        }
        try {
            String appName = context.getPackageName();
            // Log files go under "<package name>/logs" on external storage, while Logan's cache
            // uses the app-private files directory.
            File appPath = new File(Environment.getExternalStorageDirectory(), appName+"/logs");
            // Logan takes a 16-byte key and a 16-byte IV; getBytes on these 16-character ASCII
            // strings yields exactly 16 bytes each.
            LoganConfig config = new LoganConfig.Builder()
                    .setCachePath(context.getFilesDir().getAbsolutePath())//缓存目录，绝对路径
                    .setPath(appPath.getAbsolutePath())//日志文件夹
                    .setEncryptKey16("0123456789012345".getBytes())//16位加密 key
                    .setEncryptIV16("0123456789012345".getBytes())//16位加密 iv
                    .build();
            Logan.init(config);//初始化
            Logan.f();
        } catch (Exception e) {
            // Any setup failure is only written to Logcat; String.valueOf turns a null exception
            // message into the text "null".
            Log.d("日志初始化报错", String.valueOf(e.getMessage()));
        }
    }

    public static void crashlog(String name, String msg) {
    }

    /**
     * 根据参数上传日志
     * @param params
     */
    public static void uploadLogs(List<String>params,final LogUploadCallback callback){
        // The current searcher, either the default or the one given to setLogSearcher, reports
        // each matching file, and each file goes straight to callback.upload; params are passed
        // through unchanged.
        defaultLogSearcher.search(params, new LogSearchCallback() {
            @Override
            public void onFileFound(File file) {
                callback.upload(file);
            }
        });
    }

    public static void setLogSearcher(LogSearcher logSearcher){
        // Replaces the searcher used by every later uploadLogs call; a null searcher would make
        // uploadLogs throw.
        defaultLogSearcher = logSearcher;
    }

    public static void addLogReceiver(LogReceiver receiver) {
        // Receivers are appended after the two built-in ones and consulted in insertion order;
        // registering the same instance twice makes it print each message twice.
        receivers.add(receiver);
    }

    /**
     * The no-argument forms log an empty message, so generateMsg emits only the header, which
     * still records where the call was made.
     */
    public static void debug() {
        printlog(LogModule.ALL, android.util.Log.DEBUG, "", "");
    }

    public static void info() {
        printlog(LogModule.ALL, android.util.Log.INFO, "", "");
    }

    public static void warning() {
        printlog(LogModule.ALL, android.util.Log.WARN, "", "");
    }

    public static void error() {
        printlog(LogModule.ALL, android.util.Log.ERROR, "", "");
    }

    /**
     * Without a % in msg, String.format ignores the extra args, so debug("count", 5) logs just
     * "count"; only the info variants append a placeholder.
     */
    public static void debug(String msg, Object... args) {
        printlog(LogModule.ALL, android.util.Log.DEBUG, msg, args);
    }

    public static void info(String msg, Object... args) {
        // Lets info("count", 5) log "count 5" because msg becomes "count %s"; only the first arg
        // gets a slot, and msg must be non-null when args are given.
        if (args != null && args.length > 0 && !msg.contains("%")) {
            msg += " %s";
        }
        printlog(LogModule.ALL, android.util.Log.INFO, msg, args);
    }

    public static void warning(String msg, Object... args) {
        printlog(LogModule.ALL, android.util.Log.WARN, msg, args);
    }

    public static void error(String msg, Object... args) {
        printlog(LogModule.ALL, android.util.Log.ERROR, msg, args);
    }

    public static void debug(LogModule category, String msg, Object... args) {
        printlog(category, android.util.Log.DEBUG, msg, args);
    }

    public static void info(LogModule category, String msg, Object... args) {
        if (args != null && args.length > 0 && !msg.contains("%")) {
            msg += " %s";
        }
        printlog(category, android.util.Log.INFO, msg, args);
    }

    public static void warning(LogModule category, String msg, Object... args) {
        printlog(category, android.util.Log.WARN, msg, args);
    }

    public static void warning(LogModule category, Throwable throwable, String msg, Object... args) {
        // The stack trace goes to standard error apart from the receivers; throwable must be
        // non-null, since this line is outside printlog's try and a null throws before anything is
        // logged.
        throwable.printStackTrace();
        printlog(category, android.util.Log.WARN, msg, args);
    }

    public static void error(LogModule category, Throwable throwable, String msg, Object... args) {
        throwable.printStackTrace();
        printlog(category, android.util.Log.ERROR, msg, args);
    }

    /**
     * 打印日志
     *
     * @param level
     * @param msg
     * @param args
     */
    private static void printlog(LogModule category, int level, String msg, Object... args) {
        // The try keeps logging from throwing into the caller; if one receiver fails, the
        // exception is printed and the receivers after it are skipped for this message.
        try {
            boolean flag = false;
            // The first pass only decides whether any receiver wants this level and category, so
            // the stack walk and formatting are skipped when nobody would print. Example: a DEBUG
            // message in LogModule.ALL matches LogcatReceiver, whose lists are empty, but not
            // LoganReceiver.
            for (LogReceiver receiver : receivers) {
                boolean isLevelMatched = false;
                boolean isCategoryMatched = false;
                // An empty level list accepts every level; otherwise the int level must be in the
                // list. Categories follow the same rule.
                if (CollectionUtils.isEmpty(receiver.getLevels()) || receiver.getLevels().contains(level)) {
                    isLevelMatched = true;
                }
                if (CollectionUtils.isEmpty(receiver.getCategories()) || receiver.getCategories().contains(category)) {
                    isCategoryMatched = true;
                }
                if (isLevelMatched && isCategoryMatched) {
                    flag = true;
                    break;
                }
            }

            if (flag) {
                // A stack too shallow to contain the caller frame drops the message.
                StackTraceElement stackTraceElement = getCallerStackTraceElement();
                if (null == stackTraceElement) {
                    return;
                }
                String message = generateMsg(category, stackTraceElement, msg, args);
                String tag = getTag(stackTraceElement);

                // The second pass repeats the same test and delivers to every matching receiver,
                // not only the first.
                for (LogReceiver receiver : receivers) {
                    boolean isLevelMatched = false;
                    boolean isCategoryMatched = false;
                    if (CollectionUtils.isEmpty(receiver.getLevels()) || receiver.getLevels().contains(level)) {
                        isLevelMatched = true;
                    }
                    if (CollectionUtils.isEmpty(receiver.getCategories()) || receiver.getCategories().contains(category)) {
                        isCategoryMatched = true;
                    }
                    if (isLevelMatched && isCategoryMatched) {
                        receiver.print(level, category, tag, message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取 类名 ，即 TAG
     *
     * @param caller
     * @return
     */
    private static String getTag(StackTraceElement caller) {
        // Drops the package, so "a.b.Foo" becomes "Foo"; a name without a dot gives lastIndexOf
        // -1, so the whole name is kept, and nested classes keep their "Outer$Inner" form.
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * 生成日志内容
     *
     * @param caller
     * @param msg
     * @param args
     * @return
     */
    private static String generateMsg(LogModule category, StackTraceElement caller, String msg, Object... args) {

        String className = caller.getClassName();
        int lastIndex = className.lastIndexOf(".");

        if (lastIndex > 0) {
            className = className.substring(lastIndex + 1, className.length());
        }

        StringBuilder builder = new StringBuilder();

        // Produces a line like "[<device info>] [WEBVIEW] (Foo.onLoad:42:MainThread) - loaded 3".
        builder.append("[");
        builder.append(DeviceInfo.getInfo());
        builder.append("] ");
        builder.append("[");
        builder.append(category.name());
        builder.append("] ");
        builder.append("(");
        builder.append(className);
        builder.append(".");
        builder.append(caller.getMethodName());
        builder.append(":");
        builder.append(caller.getLineNumber());
        // The current Looper is compared with the main one; a background thread without a Looper
        // has null and counts as WorkThread.
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        if (mainThread) {
            builder.append(":");
            builder.append("MainThread");
        } else {
            builder.append(":");
            builder.append("WorkThread");
        }
        builder.append(")");
        if (StringUtils.isNotEmpty(msg)) {
            builder.append(" - ");
            // If String.format throws, for example "%d" given a String, the exception is printed
            // and the line ends in " - " with no message text.
            try {
                if (args != null && args.length > 0) {
                    builder.append(String.format(msg, args));
                } else {
                    builder.append(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String content = builder.toString();
        builder.setLength(0);

        return content;
    }

    //当前堆栈追踪器
    public static StackTraceElement getCurrentStackTraceElement() {
        // The fixed index counts from the top of the stack, which starts with the frames that
        // fetch the stack and this method itself; an extra wrapper in the call path changes which
        // frame comes back, and a stack of three frames or fewer yields null.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements.length > 3) {
            return stackTraceElements[3];
        }
        return null;
    }

    //调用方堆栈追踪器
    public static StackTraceElement getCallerStackTraceElement() {
        // Index 5 reaches two frames further than getCurrentStackTraceElement, past printlog and
        // the public LOG method, so the frame belongs to the code that called LOG; any added level
        // between them shifts the result.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements.length > 5) {
            return stackTraceElements[5];
        }
        return null;
    }
}
