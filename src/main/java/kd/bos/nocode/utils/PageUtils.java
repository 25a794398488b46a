/*
 * Turns a 1-based page number and a page size into the zero-based start offset of that page.
 */
package kd.bos.nocode.utils;

public abstract class PageUtils {

    private PageUtils() {
        throw new IllegalStateException("PageUtils class");
    }

    /**
     * 获取分页的开始索引
     */
    public static int getStartIndex(int pageNo, int pageSize){
        return (pageNo - 1) * pageSize;
    }
}
