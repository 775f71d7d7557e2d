/*
 * Null-tolerant emptiness check and list chunking; split relies on isEmpty for its null case.
 */
package cn.talrolor.lib.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 按固定大小切分列表，最后一段可能不足 size 个
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        // A size of zero would never advance i, so non-positive sizes return the empty result.
        if (isEmpty(list) || size <= 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i += size) {
            // Each chunk is a copy, so later changes to list don't show through; 5 items with size
            // 2 give chunks of 2, 2 and 1.
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }
}
