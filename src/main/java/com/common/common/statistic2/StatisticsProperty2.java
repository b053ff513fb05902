/*
 * Holds the fixed description of one table column: its position, Java type, field name,
 * primary-key flag and SQL column name, as registered by the DAO constructor.
 */
package com.common.common.statistic2;

/**
 * Describes one column of the statistics table
 */
public class StatisticsProperty2 {
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public StatisticsProperty2(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal   = ordinal;
        this.type      = type;
        this.name      = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }
}
