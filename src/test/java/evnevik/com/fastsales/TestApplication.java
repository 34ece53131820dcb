package evnevik.com.fastsales;

/** The app's Application for tests: Robolectric calls onTerminate after every test, and the real one exits the JVM. */
public class TestApplication extends BaseApplication {
    public static int terminated;

    @Override
    public void onTerminate() {
        terminated++;
    }
}
