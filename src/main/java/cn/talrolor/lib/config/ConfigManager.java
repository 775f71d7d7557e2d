/*
 * Keeps copies of configuration files under the app's files directory in step with a remote
 * server, using JSON MD5 manifest files to decide what to fetch. A sync starts with
 * requestRootMd5Config, whose callback compares the server's root manifest with the local one,
 * then requests the sub-directory manifests and root-level files that differ; each sub-directory
 * manifest callback then requests its own files. All callbacks share the pending lists, the held
 * manifests, the failure state and the requesting flag, and each ends in checkAllTasksDone, which
 * writes the new manifests once nothing is pending. configure must run before any other method,
 * since every path and URL is built from its fields.
 */
package cn.talrolor.lib.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.talrolor.lib.config.model.ConfigParameter;
import cn.talrolor.lib.config.model.Md5Config;
import cn.talrolor.lib.config.model.Md5ConfigInfo;
import cn.talrolor.lib.config.model.TaskState;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 配置管理器
 * 管理配置文件更新和读取
 */
public class ConfigManager {
    private ConfigManager() {
    }
    /**
     * Eager singleton; all sync state lives in this one instance, so only one sync can be tracked
     * at a time.
     */
    private static final ConfigManager instance = new ConfigManager();
    /**
     * Every HTTP request from this class is executed on this shared pool of four threads, so
     * several requests can be in flight at once while touching the fields below.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private String configDir;
    private String md5FileName;
    private String fileExtension;
    private String remoteUrl;
    /**
     * Set when a root sync starts and cleared only by checkAllTasksDone once both pending lists
     * are empty, so a call to requestRootMd5Config during a sync is ignored.
     */
    private boolean requesting = false;
    // 临时存储的变量
    private Map<String, Md5ConfigInfo> subDirMd5Infos = new HashMap<>();
    // 是否写二级目录本地MD5
    private Map<String, Boolean> subDirWriteFlags = new HashMap<>();
    /**
     * Server root manifest held until the sync ends; it stays null when nothing needed
     * downloading, and then the local root manifest is not rewritten.
     */
    private Md5ConfigInfo rootMd5Info;
    /**
     * Becomes FAIL when any manifest or file request fails; the root manifest is then not written,
     * so the next sync compares against the old one and fetches the same items again.
     */
    private TaskState state = TaskState.IDLE;
    /**
     * Names of sub-directories whose manifest response has not arrived yet.
     */
    private List<String> pendingSubDirs = new ArrayList<>();
    /**
     * Relative paths of files still downloading; callbacks add to these lists before sending
     * follow-up requests, so the lists are not seen empty while follow-ups are outstanding.
     */
    private List<String> pendingFiles = new ArrayList<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 初始化必要的配置
     * @param configDir 配置文件路径
     * @param md5FileName 本地MD5文件名
     * @param fileExtension 文件后缀名
     * @param remoteUrl 服务器配置文件目录
     */
    public void configure(String configDir, String md5FileName, String fileExtension, String remoteUrl) {
        this.configDir = configDir;
        this.md5FileName = md5FileName;
        this.fileExtension = fileExtension;
        this.remoteUrl = remoteUrl;
    }

    public void copyDefaultConfigs() {
        File tempFile = getConfigFile(null);
        // 若文件夹不存在或空，才执行
        File[] tempFiles = tempFile.listFiles();
        // listFiles returns null when the directory does not exist, so a missing or empty
        // directory is seeded from the assets folder of the same name; when any file exists
        // nothing is copied, so existing files are never overwritten by assets.
        if (tempFiles == null || tempFiles.length <= 0) {
            if (!FileUtils.copyAssets(AppContext.get(), configDir, tempFile)) {
                LOG.warning(LogModule.CONFIG, "Copy default configs fail, dir: [%s]", tempFile);
            }
        } else {
            for (File file : tempFiles) {
                LOG.debug(LogModule.CONFIG,"配置文件下载 exists, file: [%s]", file);
            }
        }
    }

    /**
     * 读取本地配置文件
     * @param fileName 文件名（包括相对路径和后缀）
     * @return
     */
    @NonNull
    public String readConfigText(String fileName) {
        // Resolves fileName relative to the config directory; a file whose canonical path falls
        // outside it, or a read error, leaves content null, which becomes an empty string, so the
        // result is never null.
        File file = getConfigFile(fileName);
        String content = null;
        try {
            if (isInConfigDir(file)) {
                content = FileUtils.readText(file);
            } else {
                LOG.warning(LogModule.CONFIG, "Config file outside config dir, file: [%s]", file);
            }
        } catch (IOException e) {
            LOG.warning(LogModule.CONFIG, e, "Read config file fail, file: [%s]", file);
        }

        if (content == null) {
            content = "";
        }

        // Newlines and tabs are removed everywhere, including inside string values, e.g.
        // "{\n\t\"a\":1\n}" becomes "{\"a\":1}".
        String str = content.replace("\n","");
        str = str.replace("\t","");
        return str;
    }

    /**
     * 读取本地 MD5 配置文件
     * @param fileName
     * @return
     */
    @NonNull
    public Md5Config readMd5Config(String fileName) {
        // Parses the JSON manifest from readConfigText; an empty text or a null parse result gives
        // a new empty Md5Config, so callers can compare its lists without null checks.
        Md5Config localMd5Config = null;
        String info = readConfigText(fileName);
        if (StringUtils.isNotEmpty(info)) {
            localMd5Config = JsonUtils.parseObject(info, Md5Config.class);
            LOG.info(LogModule.CONFIG, "fileName: [%s], localMd5Config: [%s]", fileName, localMd5Config);
        }
        if (localMd5Config == null) {
            localMd5Config = new Md5Config();
        }
        return localMd5Config;
    }

    /**
     * 获取本地文件对应
     * 文件名为空时返回配置文件目录
     * @return
     */
    private File getConfigFile(String fileName) {
        // An empty or null fileName yields the config directory itself; otherwise
        // configDir/fileName under the app files directory. fileName may contain "/" or "..",
        // which isInConfigDir checks afterwards.
        return StringUtils.isNotEmpty(fileName) ? new File(AppContext.get().getFilesDir(),
                StringUtils.concat(configDir, File.separator, fileName)) : new File(AppContext.get().getFilesDir(),
                configDir);
    }

    /**
     * 判断文件是否位于配置文件目录内
     * @param file
     * @return
     */
    private boolean isInConfigDir(File file) {
        try {
            // Canonical paths resolve "..", "." and symlinks; the trailing separator means
            // "config2/x" does not count as inside "config", and the directory itself does not
            // count either. Any IOException counts as outside.
            String base = getConfigFile(null).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取文件对应的上级目录名
     * 例如，fileName=notice/notice.config,
     * 上级目录是指notice
     * @param fileName
     * @return
     */
    private String getDirName(String fileName) {
        // Returns the text before the first "/", e.g. "notice/notice.config" gives "notice"; with
        // no "/" indexOf returns -1 and substring throws StringIndexOutOfBoundsException, so
        // callers must pass names containing a slash.
        int pos = fileName.indexOf("/");
        return fileName.substring(0, pos);
    }

    /**
     * Used only for the root manifest: a success with non-empty content stops retries; anything
     * else sleeps one second on the calling thread before returning true, which spaces the
     * attempts out.
     */
    private static class RetryPolicy implements RetryCondition {
        @Override
        public boolean shouldRetry(HttpResponse response) {
            if (response.resultCode == ResultCode.Success && StringUtils.isNotEmpty(response.content)) {
                return false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
    /**
     * 请求版本配置文件
     */
    public void requestVersionConfig() {
        // Fetches the app version info and stores the body as-is; there is no retry and no part in
        // the MD5 sync state, and any failure is only logged.
        String url = DomainManager.getApiUrl("/user-version/getAppUserVersion?type=1&appType=1");
        LOG.info(LogModule.CONFIG, "Start request config file, fileName: [%s]", url);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .name("versionConfigFile")
                .async(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
                        super.onResponse(httpRequest, httpResponse);
                        try {
                            if (!CharSequenceUtils.isEmpty(httpResponse.getBody()) && httpResponse.getBody() != null) {
                                // Written to "huijiaoyi/version.config" under the config dir, where UpdateManager reads it.
                                String filePath = StringUtils.concat("huijiaoyi" + "/" + "version.config");
                                File file = getConfigFile(filePath);
                                LOG.info(LogModule.CONFIG,"版本返回: [%s] ,返回:[%s]",file,httpResponse.getBody() + "");
                                FileUtils.writeText(file, httpResponse.content);                            }
                        } catch (Exception e) {
                            LOG.warning(LogModule.CONFIG, e, "Write version config file fail");
                        }
                    }
                }).build().execute(executor);
    }
    /**
     * 是否所有子任务已完成
     * 该方法在MD5文件下载完成、配置文件下载完成时被调用
     * 最后一次被调用时，所有子任务已经完成，执行最后的步骤
     */
    private void checkAllTasksDone() {
        // Each callback calls this after removing its own entry and adding any follow-up work;
        // only the call that sees both lists empty finishes the sync. Sub-directory manifests are
        // written whatever the state, filtered by their write flags; the root manifest only when
        // nothing failed. Clearing the fields afterwards lets the next requestRootMd5Config start.
        if (pendingSubDirs.size() == 0 && pendingFiles.size() == 0) { // 所有任务已完成，包括MD5文件和配置文件下载
            writeSubDirMd5Configs();
            if (state != TaskState.FAIL) { // 是否有任务失败
                if (rootMd5Info != null) {
                    writeRootMd5Config(rootMd5Info);
                }
            } else {
                LOG.warning(LogModule.CONFIG, "Task failure, do not write root md5 config file");
            }

            state = TaskState.IDLE;
            rootMd5Info = null;
            requesting = false;
            LOG.info(LogModule.CONFIG, "All tasks have been executed");
        }
    }

    /**
     * 写 根对应的MD5配置文件
     * @param md5ConfigInfo
     */
    private void writeRootMd5Config(Md5ConfigInfo md5ConfigInfo) {
        LOG.info(LogModule.CONFIG, "Write root md5 config file: [%s]", md5ConfigInfo.getFilePath());
        // Writes the server JSON to the absolute path captured when the manifest arrived,
        // replacing the local root manifest.
        FileUtils.writeText(new File(md5ConfigInfo.getFilePath()), md5ConfigInfo.getJson());
    }

    /** 写 二级目录对应的MD5配置文件
     */
    private void writeSubDirMd5Configs() {
        // A directory with no flag entry is written; only a failed file download stores false, so
        // one failed file keeps that directory's old manifest and its files are checked again next
        // sync. Both maps are cleared so nothing carries into the next sync.
        for (Map.Entry<String, Md5ConfigInfo> entry : subDirMd5Infos.entrySet()) {
            String key = entry.getKey();
            Md5ConfigInfo value = entry.getValue();
            Boolean writeFlag = subDirWriteFlags.get(key);
            if (writeFlag == null) {
                writeFlag = true;
            }
            if (writeFlag) {
                FileUtils.writeText(new File(value.getFilePath()), value.getJson());
                LOG.info(LogModule.CONFIG, "Write secondary md5 config file: [%s]", value.getFilePath());
            }
        }
        subDirMd5Infos.clear();
        subDirWriteFlags.clear();
    }

    /**
     * 获取需要下载的配置文件路径
     * @param parentDirName 文件对应的上级目录，（，如notice目录）
     *                      为null时，表示获取根目录需要下载的文件配置文件
     * @param remoteMd5Config 服务器后端对应的file-md5值
     * @return
     */
    private List<String> getNeedDownloadFiles(@Nullable String parentDirName, Md5Config remoteMd5Config) {
        // Builds the local path for each remote entry from the text before its first "/": with
        // parentDirName "notice" and extension ".config", the entry "banner/x" gives
        // "notice/banner.config"; at root it gives "banner.config". The whole entry string is
        // compared with the local list, so any change in it marks the file for download.
        List<String> files = new ArrayList<>();

        Md5Config localMd5Config = null;
        if (StringUtils.isNotEmpty(parentDirName)) {
            localMd5Config = this.readMd5Config(StringUtils.concat(parentDirName, "/", md5FileName));
        } else {
            localMd5Config = this.readMd5Config(md5FileName);
        }
        List<String> localFileList = localMd5Config.getFormatFileList();

        List<String> remoteFileList = remoteMd5Config.getFormatFileList();
        for (String remoteFileConfigName : remoteFileList) {// notice/notice.config开头
            String newRemoteFileName = null;
            if (StringUtils.isNotEmpty(parentDirName)) {
                newRemoteFileName = StringUtils.concat(parentDirName, "/", getDirName(remoteFileConfigName), fileExtension);
            } else {
                newRemoteFileName = StringUtils.concat(getDirName(remoteFileConfigName), fileExtension);
            }
            // Remote names that would resolve outside the config directory, such as ones
            // containing "..", are skipped and never requested.
            if (!isInConfigDir(getConfigFile(newRemoteFileName))) {
                LOG.warning(LogModule.CONFIG, "Skip config file outside config dir, fileName: [%s]", newRemoteFileName);
                continue;
            }
            // 服务器比本地多出的配置文件，需要下载
            if (!localFileList.contains(remoteFileConfigName)) {
                files.add(newRemoteFileName);
            } else {
                // 本地文件丢失，需要下载
                File localFile = getConfigFile(newRemoteFileName);
                // The entry is unchanged, but the file is missing locally, so it is fetched again.
                if (!localFile.exists()) {
                    files.add(newRemoteFileName);
                }
            }
        }
        return files;
    }

    /**
     * 请求 远程 md5 配置
     */
    public void requestRootMd5Config() {
        // 任务正在执行，取消该次请求
        if (requesting) {
            LOG.warning(LogModule.CONFIG, "Requesting, cancel this request");
            return;
        }
        // Set before the request is built, so a second call arriving while this one is in flight
        // is refused.
        requesting = true;
        LOG.info(LogModule.CONFIG, "Start request root md5 config file");
        // URL is remoteUrl plus the manifest name; up to three retries under RetryPolicy.
        // Sub-directory and file requests below have no retry.
        new HttpRequest.HttpRequestBuilder()
                .url(remoteUrl + md5FileName)
                .method(HttpMethod.HttpGet)
                .name("requestRootMd5ConfigFile")
                .async(true)
                .callback(new RootMd5Callback())
                .retryCount(3)
                .retryCondition(new RetryPolicy())
                .build().execute(executor);
    }

    /**
     * 请求 二级目录 MD5 配置文件
     * @param dirName
     */
    private void requestSubDirMd5Config(String dirName) {
        LOG.info(LogModule.CONFIG, "Start request sub dir md5 config file, subDirName: [%s]", dirName);
        // URL is remoteUrl + dir + "/" + manifest name; the tag carries the directory name so
        // SubDirMd5Callback can match the response.
        new HttpRequest.HttpRequestBuilder()
                .url(StringUtils.concat(remoteUrl, dirName, "/", md5FileName))
                .method(HttpMethod.HttpGet)
                .name("requestSubDirMd5ConfigFile")
                .tag(dirName)
                .async(true)
                .callback(new SubDirMd5Callback())
                .build().execute(executor);
    }

    /**
     * 请求 服务器配置文件
     * 包括二级目录下或根目录，配置文件
     * @param configParameter 配置参数
     */
    private void requestConfigFile(ConfigParameter configParameter) {
        LOG.info(LogModule.CONFIG, "Start request config file, fileName: [%s]", configParameter.getFileName());
        // The relative file path is appended directly to remoteUrl, so the server layout mirrors
        // the local one; the tag carries the ConfigParameter to the callback.
        new HttpRequest.HttpRequestBuilder()
                .url(StringUtils.concat(remoteUrl, configParameter.getFileName()))
                .method(HttpMethod.HttpGet)
                .name("requestConfigFile")
                .tag(configParameter)
                .async(true)
                .callback(new ConfigFileCallback())
                .build().execute(executor);
    }

    /**
     * The file is removed from pending before the result is checked, so a failed download still
     * counts as finished. Root-level files use "" as sub-directory, which never has a held
     * manifest, so for them only the FAIL state matters.
     */
    private class ConfigFileCallback extends HttpCallback {
        @Override
        public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
            super.onResponse(httpRequest, httpResponse);
            ConfigParameter configParameter = (ConfigParameter) httpRequest.getTag();
            pendingFiles.remove(configParameter.getFileName());
            if (httpResponse.resultCode == ResultCode.Success) { // 请求成功
                LOG.info(LogModule.CONFIG, "Request config file success, fileName: [%s]", configParameter.getFileName());
                File confingFile = getConfigFile(configParameter.getFileName());
                LOG.info(LogModule.CONFIG, "Write config file: [%s]", confingFile);
                // 存储二级目录 配置文件
                FileUtils.writeText(confingFile, httpResponse.content);
            } else {// 请求失败
                // Marks the whole sync failed and stops this directory's new manifest from being
                // written.
                state = TaskState.FAIL;
                subDirWriteFlags.put(configParameter.getSubDir(), false);
                LOG.warning(LogModule.CONFIG, "Request config file failed, fileName: [%s], content: [%s]",
                        configParameter.getFileName(), httpResponse.content);
            }
            //所有子任务是否完成。完成了写本地MD5
            checkAllTasksDone();
        }
    }

    /**
     * Holds the server manifest for this directory in memory until the sync ends and queues its
     * differing files; those paths go into pendingFiles before checkAllTasksDone below, which
     * keeps the sync open until they return.
     */
    private class SubDirMd5Callback extends HttpCallback {
        @Override
        public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
            super.onResponse(httpRequest, httpResponse);
            String subDirName = (String) httpRequest.getTag();
            pendingSubDirs.remove(subDirName);
            Md5Config serverMd5Config = null;
            if (httpResponse.resultCode == ResultCode.Success) { // 请求成功
                serverMd5Config = JsonUtils.parseObject(httpResponse.content, Md5Config.class);
            }
            if (serverMd5Config != null) {
                List<String> needDownloadFiles = getNeedDownloadFiles(subDirName, serverMd5Config);
                LOG.info(LogModule.CONFIG, "Request sub dir md5 config file success, subDirName: [%s], needDownloadList: [%s]",
                        subDirName, needDownloadFiles);
                File parentDir = getConfigFile(StringUtils.concat(subDirName, "/", md5FileName));
                // 存储二级目录 本地 md5 配置
                subDirMd5Infos.put(subDirName, new Md5ConfigInfo(subDirName, parentDir.getAbsolutePath(), httpResponse.content));
                // 获取二级目录下的 配置文件，进行下载
                pendingFiles.addAll(needDownloadFiles);
                for (String fileName : needDownloadFiles) {
                    requestConfigFile(new ConfigParameter(subDirName, fileName));
                }
            } else {// 如果请求失败，不更新本地Md5
                // No manifest is held for this directory, so its old local manifest stays and is
                // compared again next sync.
                state = TaskState.FAIL;
                LOG.warning(LogModule.CONFIG, "Request sub dir md5 config file failed, subDirName: [%s], content: [%s]",
                        subDirName, httpResponse.content);
            }
            checkAllTasksDone();
        }
    }

    /**
     * Decides which sub-directory manifests and root-level files differ and queues them; if
     * nothing differs, rootMd5Info stays null and the checkAllTasksDone call at the end finds
     * empty lists and ends the sync without writing anything.
     */
    private class RootMd5Callback extends HttpCallback {
        @Override
        public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
            super.onResponse(httpRequest, httpResponse);
            Md5Config serverMd5Config = null;
            if (httpResponse.resultCode == ResultCode.Success && StringUtils.isNotEmpty(httpResponse.content)) { // 请求成功
                serverMd5Config = JsonUtils.parseObject(httpResponse.content, Md5Config.class);
            }

            if (serverMd5Config != null) {
                List<String> needDownloadMd5ConfigFiles = getNeedDownloadDirs(serverMd5Config);
                LOG.info(LogModule.CONFIG, "Request root md5 config file success, needDownloadMd5ConfigFiles: [%s]", needDownloadMd5ConfigFiles);
                List<String> needDownloadConfigFiles = getNeedDownloadFiles(null, serverMd5Config);
                LOG.info(LogModule.CONFIG, "Request root md5 config file success, needDownloadConfigFiles: [%s]", needDownloadConfigFiles);

                // 本地缓存，待所有下载完成后，写入
                if (needDownloadMd5ConfigFiles.size() > 0 || needDownloadConfigFiles.size() > 0) {
                    File parentDir = getConfigFile(md5FileName);
                    rootMd5Info = new Md5ConfigInfo("", parentDir.getAbsolutePath(), httpResponse.content);
                }
                // 缓存中新服务端 MD 5文件和本地md 5文件比较后，筛选存储的需要下载的文件。
                // 1、下载服务端 二级目录需要更新的本地本地MD 5文件. 2、根据本地MD 5文件，
                // 二级目录中更新下载 需要更新的配置文件, 3、更新根目录下配置文件
                pendingSubDirs.addAll(needDownloadMd5ConfigFiles);
                // All directory names are added to pendingSubDirs before any of their requests is
                // sent.
                for (String dirName : needDownloadMd5ConfigFiles) {
                    requestSubDirMd5Config(dirName);
                }

                pendingFiles.addAll(needDownloadConfigFiles);
                for (String fileName : needDownloadConfigFiles) {
                    requestConfigFile(new ConfigParameter("", fileName));
                }
            } else {// 如果请求失败，不更新本地Md5
                state = TaskState.FAIL;
                LOG.warning(LogModule.CONFIG, "Request root md5 config file failed, content: [%s]", httpResponse.content);
            }
            // Also reached on failure, where the lists are empty, so the sync ends and requesting
            // is cleared.
            checkAllTasksDone();
        }

        /**
         * 获取配置文件中需要下载的二级目录
         * 服务端和本地MD文件比较
         * @param remoteMd5Config 服务端返回的远程md 5配置文件
         * @return
         */
        private List<String> getNeedDownloadDirs(Md5Config remoteMd5Config) {
            // Compares the dir lists of the two manifests: a directory is needed when its entry
            // string is absent locally, or present but its local manifest file is missing. The
            // name is the text before the first "/" of the entry, and names resolving outside the
            // config directory are skipped.
            List<String> dirs = new ArrayList<>();

            Md5Config localMd5Config = readMd5Config(md5FileName);
            List<String> localMd5List = localMd5Config.getFormatDirList();
            // 服务端二级目录 和 md5 文件
            List<String> remoteFileList = remoteMd5Config.getFormatDirList();
            for (String remoteFileName : remoteFileList) {
                String remoteDirName = getDirName(remoteFileName);
                String newRemoteDirName = StringUtils.concat(remoteDirName);
                if (!isInConfigDir(getConfigFile(StringUtils.concat(newRemoteDirName, File.separator, md5FileName)))) {
                    LOG.warning(LogModule.CONFIG, "Skip sub dir outside config dir, subDirName: [%s]", newRemoteDirName);
                    continue;
                }
                // 如果本地缺失二级目录，那么被认为是need
                if (!localMd5List.contains(remoteFileName)) {
                    dirs.add(newRemoteDirName);
                }else {
                    // 即使本地已经存在二级目录，但目录下的md5配置文件丢失，那么被认为是need
                    File localFile = getConfigFile(StringUtils.concat(newRemoteDirName, File.separator, md5FileName));
                    if (!localFile.exists()) {
                        dirs.add(newRemoteDirName);
                    }
                }
            }
            return dirs;
        }

    }
}
