/*
 * Exercises the user centre and password change against StandInServer, the app's UserManager, and
 * the toasts and tip dialogs shown. Each test signs in its own account through signIn, and the
 * centre's text asserts show the second argument deciding member or non-member. submit fills old,
 * new and confirm in that order and then taps update, so each call replaces everything typed
 * before. Stored passwords are compared as PasswordEncoder hashes on both the server record and
 * the local user.
 */
package com.elvania.electronic.signature;

import android.view.View;
import android.widget.EditText;

import com.elvania.electronic.signature.loginAndVip.ui.ChangePasswordActivity;
import com.elvania.electronic.signature.loginAndVip.ui.UserActivity;
import com.elvania.electronic.signature.support.PasswordEncoder;
import com.elvania.electronic.signature.support.UserManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserTest extends AppTestBase {


    private static void submit(ChangePasswordActivity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.et_password)).setText(old);
        ((EditText) change.findViewById(R.id.et_password1)).setText(password);
        ((EditText) change.findViewById(R.id.et_password2)).setText(confirm);
        change.findViewById(R.id.updatePassword).performClick();
    }

    @Test
    public void userCentreShowsTheAccountAndChangesThePassword() {
        signIn("t1_user", true);
        UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        String shown = textOf(centre.getWindow().getDecorView());
        // The message argument prints the whole centre text when any of the four checks misses.
        assertTrue(shown, shown.contains("t1_user") && shown.contains("已开通会员") && shown.contains("永久会员") && shown.contains("长期"));

        centre.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = next(centre, ChangePasswordActivity.class);
        submit(change, "123456", "654321", "654321");
        // The test waits for the activity to finish before it reads the toast.
        waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server and the local user must both hold the hash of the new password, not its plain
        // text.
        String hash = PasswordEncoder.encode("654321");
        assertEquals(hash, StandInServer.users().get("t1_user").password);
        assertEquals(hash, UserManager.getInstance().getUser().getPassword());
    }

    @Test
    public void logOutAndDeleteTheAccountAfterConfirmation() {
        signIn("t1_leaver", false);
        UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertTrue(textOf(centre.getWindow().getDecorView()).contains("未开通会员"));
        centre.findViewById(R.id.loginOut).performClick();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(centre.isFinishing());

        // Logging out ended the session, so the user signs in again before the delete path.
        signIn("t1_leaver", false);
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        again.findViewById(R.id.delAccount).performClick();
        ArrayList<View> actions = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so several views may match; the
        // last match is tapped as the dialog's confirm action.
        shown(QMUIDialog.class).getWindow().getDecorView().findViewsWithText(actions, "注销", View.FIND_VIEWS_WITH_TEXT);
        // The account is still on the server until the confirm is tapped.
        assertTrue(StandInServer.users().containsKey("t1_leaver"));
        actions.get(actions.size() - 1).performClick();
        waitFor(again::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(StandInServer.users().containsKey("t1_leaver"));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void passwordChecksStopBeforeTheServerAndAWrongOldPasswordIsRefused() {
        signIn("t1_checks", false);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds old, new and confirm input plus the tip expected: missing old, missing
        // new, a 5-character new password under the 6-character minimum, and a confirm that
        // differs.
        String[][] cases = {{"", "654321", "654321", "请输入旧密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "12345", "12345", "新密码的长度不能少于6个字符"}, {"123456", "654321", "654320", "密码不一致"}};
        for (String[] c : cases) {
            submit(change, c[0], c[1], c[2]);
            assertEquals(c[3], textOf(shown(QMUITipDialog.class)).trim());
        }
        // A wrong old password passes every local check, so only the server's answer can refuse
        // it, and the stored hash stays that of 123456.
        submit(change, "000000", "654321", "654321");
        waitFor(() -> textOf(shown(QMUITipDialog.class)).contains("旧密码错误"));
        assertFalse(change.isFinishing());
        assertEquals(PasswordEncoder.encode("123456"), StandInServer.users().get("t1_checks").password);
    }
}
