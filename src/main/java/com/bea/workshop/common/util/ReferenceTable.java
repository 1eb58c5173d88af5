/*
 * Keeps a table in which each row owns its own column-to-value map, and lookups scan rows from
 * first to last, so an earlier row shadows later rows for the same column. add inserts a new row
 * into the sorted list and into the map together, and removeByRow drops it from both. Every public
 * method is synchronized on the table, so the list and the map always hold the same rows.
 */
package com.bea.workshop.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table of values by row and column. Rows are kept in the order of the row comparator (rows
 * that compare equal stay in the order they were added), and a lookup by column answers from the
 * first row that holds that column. Rows are told apart by equals, not by the comparator.
 */
public class ReferenceTable<Row, Column, Value>
{
    /**
     * Only decides where a new row is inserted and is not consulted again, so a row whose sort key
     * changes after add keeps its old place.
     */
    private final Comparator<Row> _rowComparator;
    /**
     * Orders the values of getFirstColumnValues by their column; null keeps the order of addition.
     */
    private final Comparator<Column> _columnComparator;
    /**
     * Rows in lookup order; holds the same rows as the keys of _cells.
     */
    private final List<Row> _rows = new ArrayList<Row>();
    private final Map<Row, Map<Column, Value>> _cells = new HashMap<Row, Map<Column, Value>>();

    public ReferenceTable(Comparator<Row> rowComparator, Comparator<Column> columnComparator)
    {
        _rowComparator = rowComparator;
        _columnComparator = columnComparator;
    }

    /**
     * Sets the value of one cell; a value already in that cell is replaced.
     */
    public synchronized void add(Row row, Column column, Value value)
    {
        Map<Column, Value> cells = _cells.get(row);
        if (cells == null)
        {
            cells = new LinkedHashMap<Column, Value>();
            _cells.put(row, cells);
            int index = _rows.size();
            // Scans back from the end past every row that sorts after the new one, so it lands
            // after rows that compare equal; with rows keyed 1, 2, 2 a new row keyed 2 goes to
            // index 3 and one keyed 1 goes to index 1.
            while (index > 0 && _rowComparator.compare(_rows.get(index - 1), row) > 0)
            {
                index--;
            }
            _rows.add(index, row);
        }
        cells.put(column, value);
    }

    public synchronized void removeByRow(Row row)
    {
        if (_cells.remove(row) != null)
        {
            _rows.remove(row);
        }
    }

    /**
     * The value of the first row that holds column; null when no row does.
     */
    public synchronized Value getFirstColumnValue(Column column)
    {
        for (Row row : _rows)
        {
            Map<Column, Value> cells = _cells.get(row);
            // Because containsKey is used, a null stored in an earlier row still wins and is
            // returned as null.
            if (cells.containsKey(column))
            {
                return cells.get(column);
            }
        }
        return null;
    }

    /**
     * One value per column, each from the first row that holds that column, in a new collection.
     */
    public synchronized Collection<Value> getFirstColumnValues()
    {
        // With a column comparator, columns that compare equal share one entry and keep the first
        // row's value.
        Map<Column, Value> firstValues = _columnComparator == null ? new LinkedHashMap<Column, Value>()
                : new TreeMap<Column, Value>(_columnComparator);
        for (Row row : _rows)
        {
            for (Map.Entry<Column, Value> cell : _cells.get(row).entrySet())
            {
                if (!firstValues.containsKey(cell.getKey()))
                {
                    firstValues.put(cell.getKey(), cell.getValue());
                }
            }
        }
        return new ArrayList<Value>(firstValues.values());
    }
}
