/*
 * Stand-in for the business platform's DeleteServiceHelper, over the in-memory store of ORM.
 */
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return ORM.remove(entityName, filters);
    }
}
