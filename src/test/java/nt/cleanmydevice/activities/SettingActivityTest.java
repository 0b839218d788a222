package nt.cleanmydevice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import nt.cleanmydevice.R;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.LockPatternView;
import nt.cleanmydevice.widget.PatternDrawer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    /**
     * Callers pass the default opposite to the value they expect, so a key that was never written
     * fails the check instead of passing on its default.
     */
    private static boolean pref(String key, boolean defValue) {
        return SpUtil.getInstance().getBoolean(key, defValue);
    }

    /** The colour a new pattern view draws between cells 0 and 1 of a pattern through them. */
    private static int lineColor(SettingActivity activity) {
        LockPatternView view = new LockPatternView(activity);
        PatternDrawer.draw(view, 0, 1, 2);
        // Cell 4 is outside the pattern yet painted, which proves the view drew at all; only then
        // does a 0 between cells 0 and 1 mean a hidden line.
        assertNotEquals(0, PatternDrawer.colorBetween(view, 4, 4));
        return PatternDrawer.colorBetween(view, 0, 1);
    }

    @Test
    public void invisibleLineSwitchHidesThePatternLine() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox chkInvisible = activity.findViewById(R.id.chk_invisible);

        // The switch starts off: a click on the row turns it on, and a click on the box itself
        // turns it off again.
        activity.findViewById(R.id.rel_invisible).performClick();
        assertTrue(pref("LOCK_IS_HIDE_LINE", false));
        assertTrue(chkInvisible.isChecked());
        assertEquals(0, lineColor(activity));

        chkInvisible.performClick();
        assertFalse(pref("LOCK_IS_HIDE_LINE", true));
        assertNotEquals(0, lineColor(activity));
    }

    @Test
    public void relockRadiosWriteTheirSetting() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RadioButton screenOff = activity.findViewById(R.id.rab_sreen_off);
        RadioButton appClosed = activity.findViewById(R.id.rab_app_closed);
        // Relocking after screen-off is the default, and the two radios exclude each other.
        assertTrue(screenOff.isChecked());

        appClosed.performClick();
        assertFalse(pref("RE_LOCK_AFTER_SCREEN_OFF", true));
        assertFalse(screenOff.isChecked());

        screenOff.performClick();
        assertTrue(pref("RE_LOCK_AFTER_SCREEN_OFF", false));
        assertFalse(appClosed.isChecked());
    }

    @Test
    public void resetAndSecurityQuestionOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.rel_reset).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("KEY_RESET_PASSWORD", false));

        activity.findViewById(R.id.rel_security).performClick();
        Intent security = shadowOf(activity).getNextStartedActivity();
        // The intent from settings drives a real question screen: opened this way it hides Skip
        // and, once saved, finishes without opening anything.
        SecurityQuestionActivity question = Robolectric.buildActivity(SecurityQuestionActivity.class, security).setup().get();
        assertEquals(View.GONE, question.findViewById(R.id.btn_skip).getVisibility());
        ((Spinner) question.findViewById(R.id.spn_question)).setSelection(3);
        // Runs the spinner's posted selection callback before the answer is saved.
        ShadowLooper.idleMainLooper();
        ((EditText) question.findViewById(R.id.txt_answer)).setText("Pizza");
        question.findViewById(R.id.btn_save).performClick();
        // Stored as the question's index followed by the text: index 3 and "Pizza" give "3Pizza".
        assertEquals("3Pizza", SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", ""));
        assertTrue(question.isFinishing());
        assertNull(shadowOf(question).getNextStartedActivity());

    }
}
