package app.disposable;

/**
 * 可被释放的资源。
 */
public interface Disposable {

    /**
     * 判断此Disposable是否已释放资源。
     * @return {@code true} 如果已被释放
     */
    boolean isDisposed();

    /**
     * 释放资源。
     */
    void dispose();

}
