/*
 * Listener for list page requests in which subclasses implement only onSucceed. childOnItemClick
 * and onSuccess both forward to it, and failure, finish and dialog cancel do nothing by default.
 */
package unnamed;

/**
 * 列表页getNetData的监听，onSucceed只收到非空的结果
 */
public abstract class BaseListHttpListener<T> {

    public abstract void onSucceed(int what, T result);

    /**
     * BaseListLoadActivity以此名称回调成功结果
     */
    public void childOnItemClick(int what, T result) {
        onSucceed(what, result);
    }

    /**
     * BaseLoadMoreListActivity以此名称回调成功结果
     */
    public void onSuccess(int what, T result) {
        onSucceed(what, result);
    }

    public void onFailed(int what) {
    }

    public void onFinish(int what) {
    }

    public void onDialogCancel() {
    }
}
