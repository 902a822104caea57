/*
 * Stand-in for the business platform's ExtendedDataEntity: a record as a validator sees it.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public Object getObjectByName(String key) {
        return dataEntity.get(key);
    }
}
