/*
 * Edits either a group's rule text or its summary text, choosing the mode from the intent extras.
 * A non-null "rule" extra selects rule mode. Otherwise a non-null "groupId" selects summary mode;
 * with neither, the save button gets no listener. Saving checks that the text is non-empty and
 * changed, then posts groupid plus the text asynchronously to a mode-specific server endpoint. The
 * response's "data" value decides whether a success or failure toast is shown.
 */
package com.cn.alritor.alritor;

import com.cn.alritor.Constant;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组资料编辑
 *
 */
public class GroupUpdata extends Activity{
    private ImageView backImg;
    private TextView saveTv;
    private EditText editText;
    /**
     * Sent as the "groupid" parameter in both modes.
     */
    private String groupId;
    /**
     * The starting text in each mode. Comparing the edited text against it detects a save with no
     * changes.
     */
    private String rule;
    private String summary;
    private TextView updata_group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_edit);

        editText = (EditText)findViewById(R.id.edit_group);
        backImg = (ImageView)findViewById(R.id.iv_back);
        saveTv = (TextView)findViewById(R.id.tv_save);
        updata_group=(TextView)findViewById(R.id.updata_group);

        //获取Intent传来的groupid
        Intent intent=getIntent();
        groupId=intent.getStringExtra("groupId");
        //判断intent传过来的是群公告还是群规
        if (intent.getStringExtra("rule") !=null){
            rule=intent.getStringExtra("rule");
            updata_group.setText("群规");
            editText.setText(rule);
            saveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty check comes first, so clearing the field always reports empty
                    // input, even if the original text was also empty.
                    if (editText.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(),"输入内容不能为空",Toast.LENGTH_SHORT).show();
                    }else if (editText.getText().toString().equals(rule)){
                        Toast.makeText(getApplicationContext(),"你未修改群规",Toast.LENGTH_SHORT).show();
                    }else {
                        AsyncHttpClient httpClient= new AsyncHttpClient();
                        RequestParams params=new RequestParams();
                        params.add("groupid", groupId);
                        params.add("rule",editText.getText().toString());
                        // The endpoint is built from Constant.server; the summary branch posts to
                        // a parallel path.
                        httpClient.post(getApplicationContext(), Constant.server + "/alritor_app/update_groupinfo_rule", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                Log.e("update--rule", new String(bytes));
                                try {
                                    JSONObject jsonObject=new JSONObject(new String(bytes));
                                    // Only the exact string "1" counts as success; "0" or any
                                    // other value shows failure. Both branches finish the
                                    // activity, so retrying means reopening it. A JSON parse error
                                    // shows failure but keeps the screen open.
                                    if (jsonObject.getString("data").equals("1")) {
                                        Toast.makeText(getApplicationContext(), "群规则修改成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "群规则修改失败", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "群规则修改失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // A transport failure keeps the screen open for another try. If
                                // the throwable has no message, string concatenation appends
                                // "null".
                                Toast.makeText(getApplicationContext(),"群规则修改失败"+throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }else if (intent.getStringExtra("groupId")!=null){
            // The summary extra may be absent. In that case summary is null, equals(summary) is
            // always false, and any non-empty text is posted.
            summary=intent.getStringExtra("summary");
            updata_group.setText("群公告");
            editText.setText(summary);
            saveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(),"输入内容不能为空",Toast.LENGTH_SHORT).show();
                    }else if (editText.getText().toString().equals(summary)){
                        Toast.makeText(getApplicationContext(), "你未修改群公告", Toast.LENGTH_SHORT).show();
                    } else {
                        AsyncHttpClient httpClient= new AsyncHttpClient();
                        RequestParams params=new RequestParams();
                        params.add("groupid", groupId);
                        params.add("summary", editText.getText().toString());
                        httpClient.post(getApplicationContext(), Constant.server + "/alritor_app/update_groupinfo_summary", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    JSONObject jsonObject=new JSONObject(new String(bytes));
                                    // Same success rule as rule mode: only "data" equal to "1"
                                    // succeeds, and both outcomes close the screen.
                                    if (jsonObject.getString("data").equals("1")){
                                        Toast.makeText(getApplicationContext(),"群公告修改成功",Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else {
                                        Toast.makeText(getApplicationContext(),"群公告修改失败",Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"群公告修改失败",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                Toast.makeText(getApplicationContext(),"群公告修改失败"+throwable.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        // Leaves without sending anything, whatever has been typed.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause, so each visible period of this
        // screen is reported to analytics.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
