package unnamed;

/**
 * 列表页getNetData的监听，onSucceed只收到非空的结果
 */
public abstract class BaseListHttpListener<T> {

    public abstract void onSucceed(int what, T result);

    public void onFailed(int what) {
    }

    public void onFinish(int what) {
    }

    public void onDialogCancel() {
    }
}
