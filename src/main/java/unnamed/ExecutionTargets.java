/*
 * Single shared instance that returns the death target code by asking GroupTypes.INSTANCE.
 */
package unnamed;

/**
 * 随访对象编码
 */
public class ExecutionTargets {
    public static final ExecutionTargets INSTANCE = new ExecutionTargets();

    public String getDeathTarget() {
        return GroupTypes.INSTANCE.getDeathTarget();
    }
}
