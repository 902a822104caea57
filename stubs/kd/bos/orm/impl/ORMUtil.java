/*
 * Stand-in for the business platform's ORMUtil.
 */
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ORMUtil {

    /** One object a row, its values under the selected names. */
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityName) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject(entityName);
            row.getValues().forEach(object::set);
            collection.add(object);
        }
        return collection;
    }
}
