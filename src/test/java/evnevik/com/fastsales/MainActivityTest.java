package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;

import salelist.BaseSale;
import uimain.KaidanMain;

public class MainActivityTest extends AppTestBase {

    @Test
    public void gridShowsFourteenCellsAndLoadsShippingCompanies() {
        MainActivity main = home("1001", "123456");
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(14, grid.getAdapter().getCount());
        waitFor(() -> BaseSale.map.size() >= 3);
        assertEquals("顺丰速运", BaseSale.map.get("WL01"));
    }

    @Test
    public void privilegeGateOpensSalesForAdminOnly() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 0);
        waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        next(main, KaidanMain.class);
    }

    @Test
    public void clerkWithoutPrivilegeIsRefused() {
        MainActivity main = home("1002", "111111");
        tap(main.findViewById(R.id.gridview), 0);
        waitForToast("无此权限");
    }
}
