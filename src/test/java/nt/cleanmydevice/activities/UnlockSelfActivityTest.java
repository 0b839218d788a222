package nt.cleanmydevice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nt.cleanmydevice.R;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.LockPatternView;
import nt.cleanmydevice.widget.PatternDrawer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockSelfActivityTest {

    private static String startedClass(Activity activity) {
        // Throws a NullPointerException when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rightPatternOpensAppListWrongOneShowsWrongAndClears() {
        // A pattern set through the reset screen, which closes once it is saved.
        Intent reset = new Intent().putExtra("KEY_RESET_PASSWORD", true);
        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class, reset).setup().get();
        // After two identical draws the pattern is saved and, in reset mode, the screen finishes
        // without opening another.
        PatternDrawer.draw(create.findViewById(R.id.lock_pattern_view), 0, 3, 6, 7);
        PatternDrawer.draw(create.findViewById(R.id.lock_pattern_view), 0, 3, 6, 7);
        assertTrue(create.isFinishing());
        assertNull(shadowOf(create).getNextStartedActivity());

        UnlockSelfActivity activity = Robolectric.buildActivity(UnlockSelfActivity.class).setup().get();
        View layout = activity.findViewById(R.id.unlock_layout);
        // The launcher icon behind the pattern was blurred to the screen's size.
        assertEquals(layout.getWidth(), ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());

        LockPatternView view = activity.findViewById(R.id.unlock_lock_view);
        // This differs from the saved 0-3-6-7: the line turns opaque red, nothing opens, and
        // within 300 ms the pad is cleared to transparent.
        PatternDrawer.draw(view, 0, 1, 2, 5);
        assertEquals(0xFFE53935, PatternDrawer.colorBetween(view, 0, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, PatternDrawer.colorBetween(view, 0, 1));

        // The saved pattern opens AppLockActivity and closes this screen.
        PatternDrawer.draw(view, 0, 3, 6, 7);
        assertEquals(AppLockActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensForgotPasswordOnlyWithSavedAnswer() {
        UnlockSelfActivity without = Robolectric.buildActivity(UnlockSelfActivity.class).setup().get();
        // With no saved answer, the menu button is hidden.
        assertEquals(View.GONE, without.findViewById(R.id.btn_more).getVisibility());

        // Question index then answer: index 1 is the birth-city question, and "Paris" is the
        // answer.
        SpUtil.getInstance().putString("ANSWER_FORGOT_PASSWORD", "1Paris");
        UnlockSelfActivity activity = Robolectric.buildActivity(UnlockSelfActivity.class).setup().get();
        activity.findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Forgot password", menu.getMenu().getItem(0).getTitle().toString());
        // Calls the listener as a tap on the first item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(ForgotPasswordActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void forgotPasswordRightAnswerLeadsToNewPattern() {
        SpUtil.getInstance().putString("ANSWER_FORGOT_PASSWORD", "1Paris");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        assertEquals("What city were you born in?", ((TextView) activity.findViewById(R.id.lbl_question)).getText().toString());
        EditText answer = activity.findViewById(R.id.txt_answer);

        // Only the text after the index is compared: "London" gives a toast and the screen stays
        // open, and "Paris" opens the reset flow.
        answer.setText("London");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        answer.setText("Paris");
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("KEY_RESET_PASSWORD", false));
    }
}
