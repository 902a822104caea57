/*
 * Stand-in for the business platform's QueryServiceHelper, over the in-memory store of ORM.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        try (DataSet dataSet = queryDataSet(QueryServiceHelper.class.getName(), entityName, selectFields, filters, null)) {
            return ORMUtil.toDynamicObjectCollection(dataSet, entityName);
        }
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        // orderBys is ignored here; the platform sorts the rows by it.
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters);
    }
}
