/*
 * Holds two string-to-string maps, one for directories and one for files, and can flatten either
 * map into "key/value" strings. The getters create an empty HashMap on first use, so callers never
 * receive null. A setter may replace a map, even with null, and the next getter call turns that
 * back into an empty map.
 */
package cn.talrolor.lib.config.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Md5Config {

    private Map<String, String> dirList;
    private Map<String, String> fileList;

    public Map<String, String> getDirList() {
        if (dirList == null){
            dirList = new HashMap<>();
        }
        return dirList;
    }

    /**
     * Each entry becomes key + "/" + value, so {"img":"ab12"} gives ["img/ab12"]. Order follows
     * the map's own iteration order.
     */
    public List<String> getFormatDirList(){
        List<String> dirList = new ArrayList<>();
        for (Map.Entry<String,String> entry : getDirList().entrySet()){
            dirList.add(StringUtils.concat(entry.getKey(),"/",entry.getValue()));
        }
        return dirList;
    }

    public void setDirList(Map<String, String> dirList) {
        this.dirList = dirList;
    }

    public Map<String, String> getFileList() {
        if (fileList == null){
            fileList = new HashMap<>();
        }
        return fileList;
    }

    public List<String> getFormatFileList(){
        List<String> fileList = new ArrayList<>();
        for (Map.Entry<String,String> entry : getFileList().entrySet()){
            fileList.add(StringUtils.concat(entry.getKey(),"/",entry.getValue()));
        }
        return fileList;
    }

    public void setFileList(Map<String, String> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so a map that was never fetched or was set to null prints as
        // null rather than {}.
        return "Md5Config{" +
                "dirList=" + dirList +
                ", fileList=" + fileList +
                '}';
    }
}
