package cn.talrolor.lib.network.parser;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * @Description: 列表解析器
 */
public interface ListParser<T> {

    /**
     * 解析列表
     */
    @Nullable
    List<T> parseList(@Nullable String content);
}
