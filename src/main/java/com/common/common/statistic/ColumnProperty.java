/*
 * Holds, in final fields, one column's description for StatisticsDao: its position in a row, Java
 * type, bean property name, primary-key flag and SQL column name.
 */
package com.common.common.statistic;

public class ColumnProperty {

    public final int columnIndex;
    public final Class<?> type;
    public final String propertyName;
    public final boolean primaryKey;
    public final String columnName;

    public ColumnProperty(int columnIndex, Class<?> type, String propertyName, boolean primaryKey, String columnName) {
        this.columnIndex = columnIndex;
        this.type = type;
        this.propertyName = propertyName;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }


}
