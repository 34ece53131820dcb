package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreenAndFindsServer() {
        LoginActiity a = Robolectric.buildActivity(LoginActiity.class).setup().get();
        assertNotNull(a.findViewById(R.id.username));
        assertNotNull(a.findViewById(R.id.password));
        assertNotNull(a.findViewById(R.id.loginbtn));
        assertTrue(((TextView) a.findViewById(R.id.version)).getText().toString().contains("V1.50.20_01"));
        waitFor(() -> BaseApp.strHost != null);
        assertEquals("" + server.port(), BaseApp.strPort);
    }

    @Test
    public void rightPasswordIsRefusedByLicence() {
        login("1001", "123456");
        assertEquals("服务已到期\n请重新购买软件", toast());
        assertEquals("1001", BaseApp.LOGINNO);
        assertNotNull(BaseApp.UserSession);
    }

    @Test
    public void wrongPasswordSaysSo() {
        login("1001", "bad");
        assertEquals("用户名或密码错误", toast());
    }
}
