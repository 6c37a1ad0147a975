/*
 * Passed to a rationale handler; calling neither method leaves the request unfinished.
 */
package unnamed;

/**
 * 说明原因后继续申请或取消
 */
public interface RationaleCallback {
    void execute();

    void cancel();
}
