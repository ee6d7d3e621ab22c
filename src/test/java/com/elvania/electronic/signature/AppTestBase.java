package com.elvania.electronic.signature;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.electronic.signature.loginAndVip.model.User;
import com.elvania.electronic.signature.support.ApiConfig;
import com.elvania.electronic.signature.support.PasswordEncoder;
import com.elvania.electronic.signature.support.UserManager;
import com.elvania.electronic.signature.util.ClickGuard;
import com.elvania.electronic.signature.util.FuncSwitchUtils;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric with the server stand-in on this machine (ApiConfig.BASE_URL's port). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(URI.create(ApiConfig.BASE_URL).getPort());
        // The app keeps some state in statics, which would outlive a test within one test run.
        reset(FuncSwitchUtils.class, "dialogShowing", false);
        reset(FuncSwitchUtils.class, "switchSetData", null);
        reset(ClickGuard.class, "lastClickTime", null);
    }

    /** The app's server calls run on the calling thread, so no answer outlives its test; each is handled at the next idle. */
    @Before
    public void runRequestsInOrder() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetRequests() {
        RxJavaPlugins.reset();
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Adds the user to the server (password 123456) and signs its record in, as the sign-in service would. */
    protected static void signIn(String name, boolean vip) {
        StandInServer.User record = StandInServer.addUser(name, PasswordEncoder.encode("123456"), vip);
        UserManager.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(record), User.class));
    }

    /** Grants or takes back all-files access (app-ops; Robolectric allows it once a storage volume exists). */
    protected static void allFilesAccess(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The last shown dialog of the given class. */
    protected static <T extends Dialog> T shown(Class<T> cls) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (cls.isInstance(d)) found = cls.cast(d);
        assertNotNull(cls.getSimpleName() + " not shown", found);
        return found;
    }

    /** All the text a dialog shows. */
    protected static String textOf(Dialog dialog) {
        return textOf(dialog.getWindow().getDecorView());
    }

    protected static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(textOf(group.getChildAt(i)));
        }
        return out.toString();
    }
}
