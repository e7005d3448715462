/*
 * Runs DBFetcher's insert, query and delete by reflection over a plain class whose id field is the
 * key.
 */
package com.bellefen.fcsdk.sdk.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under Robolectric, so the database is a real SQLite file that exists for this test run
 * only.
 */
@RunWith(RobolectricTestRunner.class)
public class DBFetcherTest {

    /**
     * Its int, String and boolean fields are stored as columns, with id as the key used by query
     * and delete.
     */
    public static class Row {
        int id;
        String title;
        boolean repeat;
    }

    private static Row row(int id, String title) {
        Row row = new Row();
        row.id = id;
        row.title = title;
        // Set to true so the test can see that a boolean survives being stored and read back.
        row.repeat = true;
        return row;
    }

    @Test
    public void rowsAreKeptByIdAndDeleted() throws Exception {
        // Initialised before any DBFetcher call, as every test in this document that uses the
        // database does.
        CommonCapabilities.getInstance().init(RuntimeEnvironment.getApplication());
        // Single quotes in a value must survive storage and come back unchanged.
        assertTrue(DBFetcher.insert(row(1, "it's a 'quoted' title")));
        assertTrue(DBFetcher.insert(row(2, "two")));
        // A second insert with id 2 replaces the row, so only two rows remain and id 2 reads "two
        // again".
        assertTrue(DBFetcher.insert(row(2, "two again")));

        Row first = DBFetcher.query(Row.class, 1);
        assertEquals("it's a 'quoted' title", first.title);
        assertTrue(first.repeat);
        assertEquals("two again", DBFetcher.query(Row.class, 2).title);
        assertEquals(2, DBFetcher.queryAll(Row.class).size());

        assertTrue(DBFetcher.delete(Row.class, 1));
        // Returns false once the row is already gone.
        assertFalse(DBFetcher.delete(Row.class, 1));
        assertNull(DBFetcher.query(Row.class, 1));
        assertTrue(DBFetcher.deleteAll(Row.class));
        assertEquals(0, DBFetcher.queryAll(Row.class).size());
    }
}
