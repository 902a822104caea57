/*
 * Stand-in for the business platform's DynamicObjectCollection: the rows of an entry, or the
 * records of a query.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
