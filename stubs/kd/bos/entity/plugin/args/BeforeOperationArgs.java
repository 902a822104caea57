/*
 * Stand-in for the business platform's BeforeOperationArgs.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs extends OperationEventArgs {

    public BeforeOperationArgs(DynamicObject[] dataEntities) {
        super(dataEntities);
    }
}
