/*
 * Runs the steps for setting a gesture pattern, driven by a shared step counter and a needverify
 * flag. If a pattern is already stored, the user must first redraw it. A match either moves into
 * setting a new pattern or closes the screen, depending on the launch extra. In STEP_2 the first
 * drawing is recorded and Continue moves to STEP_3. In STEP_3 a second drawing must equal the
 * first before Save stores it through the pattern view and finishes.
 */
package com.zenvilix.byoa.gusture;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.gusture.util.StringUtil;

/**
 * 设置手势密码
 */
public class SetPasswordActivity extends Activity {

    private Toast toast;
    private String  password, password_1;
    TextView mTips;
    Button buttonReset, buttonSave;
    /**
     * Chooses the branch in onComplete: true while a stored pattern still has to be confirmed,
     * false once it is verified or when none exists.
     */
    private boolean needverify = true;
    /**
     * STEP_1 confirms the stored pattern, STEP_2 takes the first drawing of the new one, and
     * STEP_3 takes the confirming drawing.
     */
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private int step;// 记录状态


    private LocusPassWordView lpwv;
    private boolean mSetGusture = true;

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private void showToast(CharSequence message) {
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. True means set a new pattern after verification;
        // false means only verify, then finish.
        mSetGusture = getIntent().getExtras().getBoolean("setGusture");
        setContentView(R.layout.setpassword_activity);

        step = STEP_1;

        mTips = (TextView) findViewById(R.id.tips);
        lpwv = (LocusPassWordView) this.findViewById(R.id.mLocusPassWordView);
        // This listener uses buttonSave and buttonReset, which are found further down in onCreate;
        // that works because drawing callbacks only arrive after onCreate has returned.
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onComplete(String mPasswordSet) {
                // Holds the latest drawing in every step; the Save handler reads it.
                password = mPasswordSet;
                if (needverify == true) {
                    if (lpwv.verifyPassword(mPasswordSet)) {
                        // In verify-only mode a correct drawing just closes the screen.
                        if(mSetGusture) {
                            step = STEP_2;
                            lpwv.clearPassword();
                            needverify = false;
                            buttonReset.setVisibility(View.VISIBLE);
                            buttonSave.setVisibility(View.VISIBLE);
                            buttonSave.setText("继续");
                            buttonSave.setEnabled(false);
                            mTips.setTextColor(Color.WHITE);
                            mTips.setText("请绘制新的解锁手势密码图案");
                        }else {
                            finish();
                        }
                    } else {
                        mTips.setTextColor(Color.RED);
                        mTips.setText("错误的手势密码图案,请重新绘制");
                        lpwv.clearPassword();
                        // Cleared so that Save cannot accept the wrong drawing.
                        password = "";
                    }
                } else {
                    if (step == STEP_2) {
                        // Keeps the first drawing so STEP_3 can compare against it.
                        password_1 = password;
                        mTips.setText("当前绘制的解锁手势密码图案已记录");
                        buttonSave.setEnabled(true);
                    }
                    if (step == STEP_3) {
                        // Example: first drawing "123", second "125" leaves Save disabled with a
                        // red tip; redrawing "123" enables Save.
                        if (password_1.equals(password)) {
                            buttonSave.setEnabled(true);
                            buttonSave.setText("保存");
                            mTips.setTextColor(Color.WHITE);
                            mTips.setText("您将使用的新解锁手势密码图案");

                        } else {
                            buttonSave.setEnabled(false);
                            mTips.setTextColor(Color.RED);
                            mTips.setText("两次输入的解锁手势密码图案不一致");
                        }
                    }
                }
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back_btn:
                        finish();
                        break;
                    case R.id.tvReset:
                        // Reset clears the drawn pattern and restores the tip for the current
                        // step, but it does not change the step.
                        if (step == STEP_2) {
                            mTips.setText("请绘制新的解锁手势密码图案");
                        }
                        if (step == STEP_3) {
                            mTips.setTextColor(Color.WHITE);
                            mTips.setText("再次绘制解锁手势密码图案进行确认");
                        }
                        lpwv.clearPassword();
                        break;
                    case R.id.tvSave:
                        // The STEP_3 check comes before the STEP_2 check. That way a click that
                        // moves the flow into STEP_3 does not also save in the same pass.
                        if (StringUtil.isNotEmpty(password)) {
                            if (step == STEP_3) {
                                lpwv.resetPassWord(password);
                                finish();
                            }
                            if (step == STEP_2) {
                                step = STEP_3;
                                buttonSave.setEnabled(false);
                                buttonSave.setText("保存");
                                mTips.setTextColor(Color.WHITE);
                                mTips.setText("再次绘制解锁手势密码图案进行确认");
                                lpwv.clearPassword();
                            }
                        } else {
                            lpwv.clearPassword();
                            showToast("手势密码图案不能为空,请输入手势密码图案");
                        }
                        break;
                
                    default:
                        break;
                }
            }
        };
        
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText("设置手势密码 ");
        ImageButton BtnBack = (ImageButton) findViewById(R.id.back_btn);
        BtnBack.setOnClickListener(onClickListener);
        // In verify-only mode the back button is hidden, so the user must draw the correct pattern
        // to leave.
        if(!mSetGusture) {
            BtnBack.setVisibility(View.INVISIBLE);
        }
        ImageButton BtnLink = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
        BtnLink.setVisibility(View.INVISIBLE);

        buttonSave = (Button) findViewById(R.id.tvSave);
        buttonSave.setOnClickListener(onClickListener);
        buttonReset = (Button) findViewById(R.id.tvReset);
        buttonReset.setOnClickListener(onClickListener);
        // With no stored pattern, verification is skipped and the flow starts straight at STEP_2.
        // Otherwise the buttons stay hidden until verification succeeds.
        if(lpwv.isPasswordEmpty()) {
            step = STEP_2;
            needverify = false;
            buttonReset.setVisibility(View.VISIBLE);
            buttonSave.setVisibility(View.VISIBLE);
            buttonSave.setText("继续");
            buttonSave.setEnabled(false);
            mTips.setText("请绘制新的解锁手势密码图案");
        }else {
            buttonReset.setVisibility(View.INVISIBLE);
            buttonSave.setVisibility(View.INVISIBLE);
            mTips.setText("请确认已保存的解锁手势密码图案");
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the hardware back key so it does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
