package nt.cleanmydevice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.SpUtil;

/**
 * Asks the saved security question; the right answer leads on to drawing a new pattern.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private TextView lblQuestion;
    private EditText txtAnswer;
    private Button btnConfirm;
    private String answerSaved;

    @Override
    public String setTitle() {
        return "Forgot Password";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lblQuestion = findViewById(R.id.lbl_question);
        txtAnswer = findViewById(R.id.txt_answer);
        btnConfirm = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        // Saved as SecurityQuestionActivity writes it: the question index (one digit), then the
        // answer. The lock screens open this screen only when such a value is saved.
        answerSaved = SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", "");
        String[] questions = getResources().getStringArray(R.array.questions);
        // For example, a saved "2Rex" shows questions[2] and expects "Rex". One digit allows
        // indexes 0 to 9 only.
        lblQuestion.setText(questions[Integer.parseInt(answerSaved.substring(0, 1))]);
    }

    @Override
    protected void initAction() {
        btnConfirm.setOnClickListener(v -> {
            // The whole rest of the saved value must match exactly, case included.
            if (txtAnswer.getText().toString().equals(answerSaved.substring(1))) {
                Intent intent = new Intent(this, CreatePasswordActivity.class);
                // Marked as a reset so the new pattern is saved without asking a question again.
                intent.putExtra("KEY_RESET_PASSWORD", true);
                startActivity(intent);
                // Closed so that Back from the new pattern does not return to the question.
                finish();
            } else {
                ConfirmUtil.toastMessage(this, "Wrong answer");
            }
        });
    }
}
