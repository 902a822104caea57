/*
 * Stand-in for the business platform's SaveServiceHelper, over the in-memory store of ORM.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            ORM.store(dataEntity);
        }
        return dataEntities;
    }
}
