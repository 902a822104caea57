/*
 * Stand-in for the business platform's BusinessDataServiceHelper, over the in-memory store of ORM.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Copies of the whole records that pass the filters. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // Ignores selectProperties; the platform loads only those fields.
        return ORM.find(entityName, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }
}
