/*
 * Collects a new group's name, summary and rules plus public or private options, then creates the
 * group through the EaseMob group manager. save checks that all three fields are filled and opens
 * CreatChatRoomActivity, whose result carries a "newmembers" array. When that activity returns
 * RESULT_OK, onActivityResult creates a public or private group with those members on a worker
 * thread. After creation it closes this page with RESULT_OK, posts the group's ID, summary, rules
 * and owner to the app's backend through HttpUlit, and opens the new group's chat.
 */
package com.cn.alritor.alritor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.R;
import com.cn.alritor.activity.BaseActivity;
import com.cn.alritor.easemob.EaseAlertDialog;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.HttpUlit;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupActivity extends BaseActivity {

	private EditText groupNameEditText,groupRegEdittext,introductionEditText;
	private ProgressDialog progressDialog;
	private CheckBox public_checkBox,apply_checkBox;
	private CheckBox memberCheckbox;
	private LinearLayout openInviteContainer,need_apply,singleLayout,doubleLayout;
	private TextView publicTv;
	/**
	 * Holds the "data" string from the last Select_groupinfo_master reply. It is written on that
	 * method's worker thread.
	 */
	private String returnstr;

	/**
	 * Values put in the "chatType" extra of ChatActivity intents. NewFriendsActivity also passes
	 * CHATTYPE_GROUP.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_group);
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		groupRegEdittext= (EditText) findViewById(R.id.edit_group_reg);
		introductionEditText= (EditText) findViewById(R.id.edit_group_introduction);
		public_checkBox = (CheckBox) findViewById(R.id.cb_public);
		memberCheckbox = (CheckBox) findViewById(R.id.cb_member_inviter);
		need_apply=(LinearLayout) findViewById(R.id.need_apply);
		apply_checkBox=(CheckBox) findViewById(R.id.cb_public_applyinfo);
		openInviteContainer = (LinearLayout) findViewById(R.id.ll_open_invite);
		singleLayout = (LinearLayout) findViewById(R.id.newgroup_single);
		doubleLayout = (LinearLayout) findViewById(R.id.newgroup_double);
		publicTv = (TextView) findViewById(R.id.is_public);

		// singleLayout and doubleLayout swap places: clicking either one hides it and shows the
		// other.
		singleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleLayout.setVisibility(View.GONE);
				doubleLayout.setVisibility(View.VISIBLE);
			}
		});

		doubleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doubleLayout.setVisibility(View.GONE);
				singleLayout.setVisibility(View.VISIBLE);
			}
		});

		//公开群显示入群申请选项，私有群显示成员邀请选项
		public_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// INVISIBLE keeps the invite option's space in the layout, while the apply
					// option is removed entirely with GONE.
					openInviteContainer.setVisibility(View.INVISIBLE);
					need_apply.setVisibility(View.VISIBLE);
					publicTv.setText("当前为公开状态");
				}else{
					openInviteContainer.setVisibility(View.VISIBLE);
					need_apply.setVisibility(View.GONE);
					publicTv.setText("当前为私有状态");
				}			
			}
		});
	}

	/**
	 * Rejects the form with an alert if the name, summary or rules field is empty. Otherwise it
	 * opens CreatChatRoomActivity with the untrimmed name, and the group is created only once that
	 * activity returns RESULT_OK.
	 */
	public void save(View v) {  
		String groupName = groupNameEditText.getText().toString();
		String summary = groupRegEdittext.getText().toString();
		String rule = introductionEditText.getText().toString();
		if(TextUtils.isEmpty(groupName) || TextUtils.isEmpty(summary) || TextUtils.isEmpty(rule)){
			new EaseAlertDialog(this, "请检查你的输入是否为空").show();
			return;
		}
		Intent intent = new Intent(this,CreatChatRoomActivity.class)
				.putExtra("groupName",groupName);
		startActivityForResult(intent, 0);
	}


	/**
	 * Any result other than RESULT_OK does nothing. Group creation is a blocking server call, so
	 * it runs on a worker thread behind a dialog that a touch outside cannot dismiss.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, 
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String creatingText = getResources().getString(R.string.Is_to_create_a_group_chat);
		final String failedText = getResources().getString(R.string.Failed_to_create_groups);
		if (resultCode == RESULT_OK) {
			//新建群组
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在创建群聊...");
			progressDialog.show();

			new Thread(new Runnable(){

				@Override
				public void run() {
					List<String> list = new ArrayList<String>();
                    EMGroup grp = null;
					// The group name is trimmed. Rule comes from the introduction field
					// and summary from the reg field.
					String groupName = groupNameEditText.getText().toString().trim();
					String Rule=introductionEditText.getText().toString();
					String summary=groupRegEdittext.getText().toString();
					// The owner sent to the backend is the locally stored "hxid" value.
					String Groupmaster= LocalUserInfo.getInstance
							(getApplicationContext()).getUserInfo("hxid");
                  // Members chosen in CreatChatRoomActivity, returned in its "newmembers" extra.
                  String[] members = data.getStringArrayExtra("newmembers");
                    try{
                    // Public groups pass the apply checkbox as the flag, and private groups pass
                    // the member-invite checkbox. In both cases the rules text is given as the
                    // group description.
                    if(public_checkBox.isChecked()){
                        if(apply_checkBox.isChecked()){
                            grp = EMGroupManager.getInstance().createPublicGroup(groupName,Rule, members, true,2000);
                        }else{
                            grp = EMGroupManager.getInstance().createPublicGroup(groupName,Rule, members, false,2000);
                        }
                    }else {
                        if(memberCheckbox.isChecked()){
                            grp = EMGroupManager.getInstance().createPrivateGroup(groupName,Rule, members, true,2000);
                        }else{
                            grp = EMGroupManager.getInstance().createPrivateGroup(groupName,Rule, members, false,2000);
                        }
                    }

						// The dialog is dismissed and RESULT_OK is set as soon as the group
						// exists. This happens before the backend post below, which keeps running
						// on this thread.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								progressDialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
						// The name is trimmed here, so a name made only of spaces passes save's
						// check but fails this one. In that case the backend post and the chat
						// launch are skipped and only a toast appears.
						if (!TextUtils.isEmpty(summary)&&!TextUtils.isEmpty(Rule)&&!TextUtils.isEmpty(groupName)) {
							List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							NameValuePair groupid = new BasicNameValuePair("groupid",grp.getGroupId());
							NameValuePair summaryPair = new BasicNameValuePair("summary", summary);
							NameValuePair rule = new BasicNameValuePair("rule",Rule);
							NameValuePair groupmaster = new BasicNameValuePair("groupmaster" ,Groupmaster );
							pairs.add(groupid);
							pairs.add(summaryPair);
							pairs.add(rule);
							pairs.add(groupmaster);
							// Sends groupid, summary, rule and groupmaster as name-value pairs to
							// the backend's insert_groupinfo_data action. The reply is only
							// logged.
							String result = HttpUlit.post("insert_groupinfo_data",pairs);
							Log.e("********",result.toString());
							// Opens the new group's chat, passing its name, its ID and chatType
							// CHATTYPE_GROUP.
							finish();
							Intent intent = new Intent(); 
							intent.setClass(getApplicationContext(), ChatActivity.class);
							intent.putExtra("groupName", grp.getGroupName());
							intent.putExtra("groupId",grp.getGroupId());
							intent.putExtra("chatType",CHATTYPE_GROUP);
							startActivity(intent);
						}else {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),"请检查你的输入是否为空",Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (final EaseMobException e) {
                        // A creation failure dismisses the dialog and shows the failure text
                        // followed by the SDK's message. The page stays open.
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(NewGroupActivity.this, failedText + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
					}
				}
			}).start();
		}
	}




	protected void insert_groupinfo_data(String groupId, String summary,String rule,String groupmaster) {
	}


	/**
	 * Asks the backend, on a worker thread, for group info keyed by the current chat user as
	 * groupmaster, and keeps the reply's "data" string in returnstr. A reply that is not valid
	 * JSON or lacks "data" is only logged.
	 */
	protected void Select_groupinfo_master() {
		new Thread(){

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				NameValuePair groupmaster = new BasicNameValuePair("groupmaster" ,EMChatManager.getInstance().getCurrentUser() );
				pairs.add(groupmaster);
				String result = HttpUlit.post("Select_groupinfo_master", pairs);

				try {
					JSONObject json_obj = new JSONObject(result);
					returnstr =json_obj.getString("data");
					Log.e("获取的值为1111",returnstr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
     * 返回
     * @param view
     */
    @Override
    public void back(View view) {
        finish();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page's resume and pause to Umeng analytics for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
