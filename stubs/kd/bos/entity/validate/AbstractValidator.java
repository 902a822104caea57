/*
 * Stand-in for the business platform's AbstractValidator: the base of the checks that the
 * platform runs on the records of an operation before it carries the operation out.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private String entityKey;

    private final List<String> messages = new ArrayList<>();

    private boolean error;

    public void initializeConfiguration() {
    }

    public abstract void validate();

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /**
     * Only the text is kept and dataEntity is dropped, whereas the platform files each message
     * under its record.
     */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.add(message);
        error |= level == ErrorLevel.Error;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean hasError() {
        return error;
    }
}
