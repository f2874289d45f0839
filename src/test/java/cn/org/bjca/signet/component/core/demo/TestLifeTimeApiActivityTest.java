/*
 * Builds the demo screen and checks that each of its nine API buttons is visible and has a click
 * listener; it checks only the wiring, not what the clicks do.
 */
package cn.org.bjca.signet.component.core.demo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestLifeTimeApiActivityTest {

    @Test
    public void demoScreenShowsItsNineButtons() {
        TestLifeTimeApiActivity activity = Robolectric.setupActivity(TestLifeTimeApiActivity.class);
        int[] ids = {R.id.btn_api_register, R.id.btn_api_findBack_user, R.id.btn_api_findBack_enterprise,
                R.id.btn_api_findBack_bySignet, R.id.btn_api_selfreg, R.id.btn_api_qrreg,
                R.id.btn_api_req_offlinecert, R.id.btn_api_clear_cert, R.id.btn_api_check_key_state};
        // If findViewById returns null for any id, the test fails with NullPointerException at
        // getVisibility.
        for (int id : ids) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(true, button.hasOnClickListeners());
        }
    }
}
