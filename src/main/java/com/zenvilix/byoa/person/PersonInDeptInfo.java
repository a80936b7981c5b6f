/*
 * Shows one person's contact card built from intent extras: the name, position, section,
 * department and up to seven numbers, each displayed as given or replaced by a placeholder when
 * empty. Every number row except fax has dial, text-message and copy buttons; fax has only copy. A
 * copy writes a labelled line to the clipboard and echoes it in a toast. Two tab labels swap
 * between the phone list and the department panel, and a chat button opens ChatActivity for the
 * person. onCreate reads all extras before initTopNav, which titles the screen with deptName and
 * closes it on back.
 */
package com.zenvilix.byoa.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.msg.ChatActivity;

public class PersonInDeptInfo extends Activity {
    private Context context;
    /**
     * Each field holds the intent extra of the same key. It is read once in onCreate and then
     * captured by the click listeners.
     */
    private String TelPhone;
    private String MobilePhone;
    private String UserName;
    private String pID;
    private String Mobile2;
    private String Dh1;
    private String Dh2;
    private String Dept;
    private String Fax;
    private String TelHome;
    private String Position;
    private String deptName;
    private String groupName;
    private String bmks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_info);

        Bundle bundle = null;
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // The extras bundle must exist. All of the strings below except Dept, Fax and bmks (absent
        // reads as "") must also be non-null, because they are later compared with "" or
        // dereferenced without a null check.
        TelPhone = bundle.getString("TelPhone");
        MobilePhone = bundle.getString("MobilePhone");
        UserName = bundle.getString("UserName");
        pID = bundle.getString("pID");
        Mobile2 = bundle.getString("Mobile2");
        Dh1 = bundle.getString("Dh1");
        Dh2 = bundle.getString("Dh2");
        Dept = bundle.getString("Dept");
        Fax = bundle.getString("Fax");
        TelHome = bundle.getString("TelHome");
        Position = bundle.getString("Position");
        deptName = bundle.getString("deptName");
        groupName = bundle.getString("groupName");
        bmks = bundle.getString("bmks", "");

        // Called after the extras are read because it titles the screen with deptName; called any
        // earlier, the title would be null.
        initTopNav();

        // The text-only clipboard service from android.text. Every copy button writes through this
        // one instance, each copy replacing the last.
        final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ImageButton btn_chat = (ImageButton) findViewById(R.id.btn_chat);
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat identifies the person by pID and labels the conversation with UserName
                // under the key name.
                Intent intent = new Intent(view.getContext(), ChatActivity.class);
                intent.putExtra("pID", pID);
                intent.putExtra("name", UserName);
                view.getContext().startActivity(intent);
            }
        });

        // Held final so the tab listeners below can toggle these views.
        final ScrollView sv_tel = (ScrollView) findViewById(R.id.sv_tel);
        final LinearLayout ll_dept = (LinearLayout) findViewById(R.id.ll_dept);
        final TextView tv_show_tel = (TextView) findViewById(R.id.tv_show_tel);
        final TextView tv_show_dept = (TextView) findViewById(R.id.tv_show_dept);
        final View v_left = findViewById(R.id.v_left);
        final View v_right = findViewById(R.id.v_right);
        // The two tabs exclude each other. A tap selects one label, shows its panel and its marker
        // view (v_left for phones, v_right for department), and hides the other pair.
        tv_show_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_show_tel.setSelected(true);
                tv_show_dept.setSelected(false);
                sv_tel.setVisibility(View.VISIBLE);
                ll_dept.setVisibility(View.GONE);
                v_left.setVisibility(View.VISIBLE);
                v_right.setVisibility(View.GONE);
            }
        });
        tv_show_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_show_tel.setSelected(false);
                tv_show_dept.setSelected(true);
                sv_tel.setVisibility(View.GONE);
                ll_dept.setVisibility(View.VISIBLE);
                v_left.setVisibility(View.GONE);
                v_right.setVisibility(View.VISIBLE);
            }
        });
        // Only the selected state is set at start; which panel is visible stays as the layout
        // declares until a tab is tapped.
        tv_show_tel.setSelected(true);
        // Call and message ids 1 to 6 pair with TelPhone, MobilePhone, Mobile2, Dh1, Dh2 and Dept
        // in that order; copy id 7 pairs with Fax.
        Button callButton1 = (Button) findViewById(R.id.management_function_call_1);
        callButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself. An empty TelPhone gives the bare URI tel:.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TelPhone));
                startActivity(intent);
            }
        });

        Button msgButton1 = (Button) findViewById(R.id.management_function_msg_1);
        msgButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number,
                // with no message text filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TelPhone));
                startActivity(intent);
            }
        });

        Button copyButton1 = (Button) findViewById(R.id.management_function_copy_1);
        copyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copied text is name, department, a label for the number, then the number,
                // separated by spaces. For example, UserName U, deptName D and TelPhone 123 give
                // "U D 办电 123", which the toast repeats ahead of its own hint.
                String str = UserName + " " + deptName + " 办电 " + TelPhone.toString();
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        // Rows 2 to 5 repeat row 1 for MobilePhone, Mobile2, Dh1 and Dh2. They differ only in the
        // number used and the label in the copied text.
        Button callButton2 = (Button) findViewById(R.id.management_function_call_2);
        callButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MobilePhone));
                startActivity(intent);
            }
        });

        Button msgButton2 = (Button) findViewById(R.id.management_function_msg_2);
        msgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + MobilePhone));
                startActivity(intent);
            }
        });

        Button copyButton2 = (Button) findViewById(R.id.management_function_copy_2);
        copyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = UserName + " " + deptName + " 手机1 " + MobilePhone.toString();
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        Button callButton3 = (Button) findViewById(R.id.management_function_call_3);
        callButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Mobile2));
                startActivity(intent);
            }
        });

        Button msgButton3 = (Button) findViewById(R.id.management_function_msg_3);
        msgButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Mobile2));
                startActivity(intent);
            }
        });

        Button copyButton3 = (Button) findViewById(R.id.management_function_copy_3);
        copyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = UserName + " " + deptName + " 手机2 " + Mobile2.toString();
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });
        Button callButton4 = (Button) findViewById(R.id.management_function_call_4);
        callButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Dh1));
                startActivity(intent);
            }
        });

        Button msgButton4 = (Button) findViewById(R.id.management_function_msg_4);
        msgButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Dh1));
                startActivity(intent);
            }
        });

        Button copyButton4 = (Button) findViewById(R.id.management_function_copy_4);
        copyButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = UserName + " " + deptName + " 短号1 " + Dh1.toString();
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        Button callButton5 = (Button) findViewById(R.id.management_function_call_5);
        callButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Dh2));
                startActivity(intent);
            }
        });

        Button msgButton5 = (Button) findViewById(R.id.management_function_msg_5);
        msgButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Dh2));
                startActivity(intent);
            }
        });

        Button copyButton5 = (Button) findViewById(R.id.management_function_copy_5);
        copyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = UserName + " " + deptName + " 短号2 " + Dh2.toString();
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        Button callButton6 = (Button) findViewById(R.id.management_function_call_6);
        callButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Dept));
                startActivity(intent);
            }
        });

        Button msgButton6 = (Button) findViewById(R.id.management_function_msg_6);
        msgButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Dept));
                startActivity(intent);
            }
        });

        Button copyButton6 = (Button) findViewById(R.id.management_function_copy_6);
        copyButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null Dept is copied as an empty number, so the text ends in the label and a
                // trailing space, e.g. "U D 单位电话 ".
                String str = UserName + " " + deptName + " 单位电话 " + (Dept == null ? "" : Dept);
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        // Fax has a copy button only; it has no call or message handler.
        Button copyButton7 = (Button) findViewById(R.id.management_function_copy_7);
        copyButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same null handling as the department copy: a null Fax leaves only the label and
                // a trailing space.
                String str = UserName + " " + deptName + " 单位传真 " + (Fax == null ? "" : Fax);
                cmb.setText(str);
                Toast.makeText(PersonInDeptInfo.this, str + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        TextView tv_userName = (TextView) findViewById(R.id.tv_name);
        // The name is shown as given; unlike the numbers, it has no placeholder when empty.
        tv_userName.setText(UserName);

        TextView tv_telPhone = (TextView) findViewById(R.id.p_telPhone);
        // A number shows as given, or as the placeholder only when it is exactly "". For example,
        // TelPhone "" shows the placeholder, while a single space shows as blank text.
        if (TelPhone.equals("")) {
            tv_telPhone.setText("(号码为空)");
        } else {
            tv_telPhone.setText(TelPhone);
        }

        TextView tv_mobilePhone = (TextView) findViewById(R.id.p_mobilePhone);
        if (MobilePhone.equals("")) {
            tv_mobilePhone.setText("(号码为空)");
        } else {
            tv_mobilePhone.setText(MobilePhone);
        }

        TextView tv_mobile2 = (TextView) findViewById(R.id.p_mobile2);
        if (Mobile2.equals("")) {
            tv_mobile2.setText("(号码为空)");
        } else {
            tv_mobile2.setText(Mobile2);
        }

        TextView tv_dh1 = (TextView) findViewById(R.id.p_dh1);
        if (Dh1.equals("")) {
            tv_dh1.setText("(号码为空)");
        } else {
            tv_dh1.setText(Dh1);
        }

        TextView tv_dh2 = (TextView) findViewById(R.id.p_dh2);
        if (Dh2.equals("")) {
            tv_dh2.setText("(号码为空)");
        } else {
            tv_dh2.setText(Dh2);
        }

        TextView tv_deptTel = (TextView) findViewById(R.id.p_dept);
        // Dept and Fax may be null, so both null and "" fall back to the placeholder.
        if (Dept == null || Dept.equals("")) {
            tv_deptTel.setText("(号码为空)");
        } else {
            tv_deptTel.setText(Dept);
        }

        TextView tv_fax = (TextView) findViewById(R.id.p_fax);
        if (Fax == null || Fax.equals("")) {
            tv_fax.setText("(号码为空)");
        } else {
            tv_fax.setText(Fax);
        }

        TextView tv_position = (TextView) findViewById(R.id.tv_pos);
        // The position, section and department lines always show their label, and the value is
        // appended only when non-empty. For example, Position "" gives the label alone, and
        // Position X gives the label followed by X.
        if (Position.equals("")) {
            tv_position.setText("职位：");
        } else {
            tv_position.setText("职位：" + Position);
        }

        TextView tv_bmks = (TextView) findViewById(R.id.tv_bmks);
        if (bmks.equals("")) {
            tv_bmks.setText("科室：");
        } else {
            tv_bmks.setText("科室：" + bmks);
        }

        TextView tv_dept = (TextView) findViewById(R.id.tv_dept);
        // deptName is also the screen title set in initTopNav, so an empty deptName leaves both
        // the title and this label bare.
        if (deptName.equals("")) {
            tv_dept.setText("部门：");
        } else {
            tv_dept.setText("部门：" + deptName);
        }
    }

    private void initTopNav() {
        TextView _mTV = (TextView) findViewById(R.id.top_title);
        // The title is the department, not the person; the person's name appears in tv_name
        // instead.
        _mTV.setText(deptName);
        ImageButton _mIB = (ImageButton) findViewById(R.id.back_btn);
        _mIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen, so the screen that started it is shown again.
                finish();
            }
        });
    }
}
