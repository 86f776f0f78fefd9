/*
 * Immutable description of one table column, holding its name, one of five storage types, an
 * optional default value, and primary-key and nullable flags. Instances come only from the static
 * factories, and each factory fixes which flag combination it produces.
 */
package com.zenvovan.keyboard.sdk.database;

public class ColumnInfo {

    public enum Type {
        TEXT,
        NUMERIC,
        INTEGER,
        REAL,
        BLOB
    }

    private final String name;
    private final ColumnInfo.Type type;
    private final Object defaultValue;
    private final boolean primary;
    private final boolean nullable;

    /**
     * Private, so only the factories build instances. of(name, type) gives a nullable column with
     * no default. The default-value overload and primaryOf both force nullable to false, and only
     * primaryOf sets primary.
     */
    private ColumnInfo(String name, ColumnInfo.Type type, Object defaultValue, boolean isPrimary, boolean nullable) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.primary = isPrimary;
        this.nullable = nullable;
    }

    public static ColumnInfo of(String name, ColumnInfo.Type type) {
        return new ColumnInfo(name, type, null, false, true);
    }

    public static ColumnInfo of(String name, ColumnInfo.Type type, boolean nullable) {
        return new ColumnInfo(name, type, null, false, nullable);
    }

    /**
     * Java overload resolution decides which factory runs. A boolean literal, as in of(n, t,
     * true), picks the nullable overload. A boxed Boolean or a null literal lands here instead,
     * giving a non-nullable column whose default is that object or null.
     */
    public static ColumnInfo of(String name, ColumnInfo.Type type, Object defaultValue) {
        return new ColumnInfo(name, type, defaultValue, false, false);
    }

    public static ColumnInfo primaryOf(String name, ColumnInfo.Type type) {
        return new ColumnInfo(name, type, null, true, false);
    }

    public String getName() {
        return name;
    }

    public ColumnInfo.Type getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isNullable() {
        return nullable;
    }

    @Override
    public String toString() {
        return "ColumnInfo(" +
                "name=" + getName() +
                ", type=" + getType() +
                ", defaultValue=" + getDefaultValue() +
                ", isPrimary=" + isPrimary() +
                ", nullable=" + isNullable() +
                ')';
    }
}
