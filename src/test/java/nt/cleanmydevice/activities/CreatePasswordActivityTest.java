package nt.cleanmydevice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import nt.cleanmydevice.R;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.PatternDrawer;

@RunWith(RobolectricTestRunner.class)
public class CreatePasswordActivityTest {

    /** Draws a pattern on the screen and returns the tip it shows afterwards. */
    private static String draw(CreatePasswordActivity activity, int... cells) {
        PatternDrawer.draw(activity.findViewById(R.id.lock_pattern_view), cells);
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.lbl_tip)).getText().toString();
    }

    @Test
    public void firstRunSavesPatternThenQuestionOrSkipThenOpensAppList() {
        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        LockPatternUtils utils = new LockPatternUtils(create);
        assertFalse(utils.savedPatternExists());

        assertEquals("Connect at least 4 dots, try again", draw(create, 0, 1, 2));
        assertEquals("Draw the pattern again to confirm", draw(create, 0, 1, 2, 5));
        assertEquals("Patterns don't match, draw a new pattern", draw(create, 0, 1, 2, 4));
        // The mismatch started over: the next pattern is a new first one.
        assertEquals("Draw the pattern again to confirm", draw(create, 0, 4, 8, 7));
        assertFalse(utils.savedPatternExists());
        draw(create, 0, 4, 8, 7);
        assertTrue(utils.savedPatternExists());
        assertTrue(create.isFinishing());

        Intent question = shadowOf(create).getNextStartedActivity();
        assertEquals(SecurityQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertTrue(question.getBooleanExtra("is_first_app", false));

        // Answering the question saves it, then the app list opens.
        SecurityQuestionActivity answer = Robolectric.buildActivity(SecurityQuestionActivity.class, question).setup().get();
        ((Spinner) answer.findViewById(R.id.spn_question)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((EditText) answer.findViewById(R.id.txt_answer)).setText("Rex");
        answer.findViewById(R.id.btn_save).performClick();
        assertEquals("2Rex", SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", ""));
        Intent list = shadowOf(answer).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), list.getComponent().getClassName());

        // On another run the question is skipped: nothing new is saved and the app list opens.
        SpUtil.getInstance().putString("ANSWER_FORGOT_PASSWORD", "");
        SecurityQuestionActivity skip = Robolectric.buildActivity(SecurityQuestionActivity.class, question).setup().get();
        View btnSkip = skip.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, btnSkip.getVisibility());
        btnSkip.performClick();
        assertEquals("", SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", ""));
        assertEquals(AppLockActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skip.isFinishing());
    }
}
