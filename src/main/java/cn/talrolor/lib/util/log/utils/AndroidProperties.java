/*
 * Stores string key-value pairs in a Java properties file at a given path, creating the file and
 * its parent folders when they are absent. Every read and write reloads the whole file first, so
 * no values are cached between calls, and each change rewrites the entire file. I/O errors are
 * printed, not thrown.
 */
package cn.talrolor.lib.util.log.utils;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

@Keep
public class AndroidProperties {
	private File file;
	private String filePath;

	public AndroidProperties(String filePath) {
		this.filePath = filePath;
		// An empty or null path throws NullPointerException; filePath has already been stored by
		// then.
		if (TextUtils.isEmpty(filePath)) {
			throw new NullPointerException("filePath is null");
		}
		this.file = new File(filePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Properties get() {
		Properties props = new Properties();
		FileInputStream input = null;
		try {
			// Recreates the file if it was deleted after construction; a failed load returns an
			// empty or partly filled Properties instead of an error.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			input = new FileInputStream(file);
			props.load(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	private void setProps(Properties props) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			props.store(output, null);
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * With no keys given, the file is still rewritten with its current contents.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
}
