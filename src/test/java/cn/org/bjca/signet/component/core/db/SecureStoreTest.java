/*
 * Checks SecureStore against a freshly reset database. Values set under each msspId read back, and
 * a row appears even for an id never added. The stored text is not plaintext on disk, and remove
 * drops one user only.
 */
package cn.org.bjca.signet.component.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import cn.org.bjca.signet.component.core.task.CoreTasksTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @Before
    public void setUp() throws Exception {
        CoreTasksTest.resetStore();
    }

    /** values round-trip for two users, kept encrypted; set inserts a missing row, remove drops it */
    @Test
    public void roundTripsTwoUsersEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecureStore store = SecureStore.getInstance(context);
        store.addMsspId("user-a");
        store.setValue("user-a", "_USER_NAME", "张三");
        // user-b was never passed to addMsspId, yet setValue creates its row and getMsspIds lists
        // it.
        store.setValue("user-b", "_USER_NAME", "李四");
        store.setValue("user-b", "_TOKEN", "token-b");
        assertEquals("张三", store.getValue("user-a", "_USER_NAME"));
        assertEquals("李四", store.getValue("user-b", "_USER_NAME"));
        assertEquals("token-b", store.getValue("user-b", "_TOKEN"));
        assertEquals("", store.getValue("user-a", "_TOKEN"));
        assertTrue(store.getMsspIds().contains("user-a") && store.getMsspIds().contains("user-b"));

        // Reads the raw column through SignetDbHelper, bypassing SecureStore, to show the stored
        // text does not contain the plaintext name.
        Cursor cursor = SignetDbHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT _USER_NAME FROM userinfos WHERE _MSSP_ID = ?", new String[]{"user-b"});
        assertTrue(cursor.moveToFirst());
        assertFalse(cursor.getString(0).contains("李四"));
        cursor.close();

        // After remove, reads for the dropped user return the empty string, while the other user
        // is untouched.
        store.remove("user-a");
        assertEquals("", store.getValue("user-a", "_USER_NAME"));
        assertEquals("李四", store.getValue("user-b", "_USER_NAME"));
    }
}
