package nt.cleanmydevice.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.SpUtil;

public class SecurityQuestionActivity extends BaseActivity {

    private static final String TAG = SecurityQuestionActivity.class.getName();
    private Spinner spnQuestion;
    private EditText txtAnswer;
    private TextView lblCount;
    private Button btnSave, btnSkip;
    private Context context;
    private boolean isFirst;
    private int positionQuestion;

    @Override
    public String setTitle() {
        return "Security Question";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_security_question;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        spnQuestion = findViewById(R.id.spn_question);
        txtAnswer = findViewById(R.id.txt_answer);
        lblCount = findViewById(R.id.lbl_count);
        btnSave = findViewById(R.id.btn_save);
        btnSkip = findViewById(R.id.btn_skip);
    }

    @Override
    protected void initData() {
        context = this;
        isFirst = getIntent().getBooleanExtra("is_first_app", false);
        btnSkip.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        // Saved value is the question index (one digit) followed by the answer
        String answerSaved = SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", "");
        // Needs at least two characters: one digit for the index plus a non-empty answer. parseInt
        // reads only the first character, so this format holds at most ten questions, indexes 0 to
        // 9.
        if (answerSaved != null && answerSaved.length() > 1) {
            positionQuestion = Integer.parseInt(answerSaved.substring(0, 1));
            txtAnswer.setText(answerSaved.substring(1, answerSaved.length()));
            spnQuestion.setSelection(positionQuestion);
        }
    }

    @Override
    protected void initAction() {
        spnQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updates the question index only when the spinner has an adapter. The listener
                // can also fire for the selection set in initData, which just reports the same
                // index again.
                if (parent.getAdapter() != null) {
                    positionQuestion = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        txtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Enables Save for 1 to 30 characters. Longer text only shows a toast: it isn't
                // cut, the counter keeps its last value and Save stays enabled.
                if (s.length() > 0 && s.length() < 31) {
                    btnSave.setEnabled(true);
                    lblCount.setText(String.format("%s/30", String.valueOf(s.length())));
                } else if (s.length() == 0) {
                    btnSave.setEnabled(false);
                } else {
                    ConfirmUtil.toastMessage(context, "Max length 30");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        btnSave.setOnClickListener(v -> {
            if (txtAnswer.getText().length() > 0) {
                // The index is stored ahead of the answer with no separator, matching the
                // one-digit read in initData.
                String answer = String.valueOf(positionQuestion) + txtAnswer.getText();
                SpUtil.getInstance().putString("ANSWER_FORGOT_PASSWORD", answer);
                // On first launch the flow goes on to the lock screen. Otherwise the screen was
                // opened from settings and just closes.
                if (isFirst) {
                    goToMain();
                } else {
                    finish();
                }
            }
        });

        btnSkip.setOnClickListener(v -> goToMain());
    }

    /**
     * Passes is_first_app on to the next screen so it continues the first-run flow.
     */
    private void goToMain() {
        Intent intent = new Intent(this, AppLockActivity.class);
        intent.putExtra("is_first_app", true);
        startActivity(intent);
        finish();
    }
}
