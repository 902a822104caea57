/*
 * Stand-in for the business platform's result of an operation: whether it was carried out, and
 * the validators' messages.
 */
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {

    private final boolean success;

    private final List<String> messages;

    public OperationResult(boolean success, List<String> messages) {
        this.success = success;
        this.messages = messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMessages() {
        return messages;
    }
}
