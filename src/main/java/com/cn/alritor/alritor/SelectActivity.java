/*
 * Collects search filters: two dates from date pickers, a category from a two-item dialog, six
 * checkboxes, two amounts and two free-text fields. All of them are passed as string extras to
 * SelectResult. On confirm, but_decide rejects a form where every field is empty or unchecked.
 * Otherwise but_confirm reads the widgets, keeps the category only if it is one of the dialog's
 * items, and joins the checked boxes into one comma-separated string. Reset returns every widget
 * to exactly the empty state that but_decide tests for. Values are forwarded as raw text and are
 * never parsed here.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Supporters;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

/**
 * 查询界面
 * 
 */
public class SelectActivity extends Activity implements View.OnClickListener {

	private ImageView img_back;
	private TextView shaixuan_top;
	private TextView text_begindate, text_overdate;
	private CheckBox selectcheckbox_guogu, selectcheckbox_chengshang,
			selectcheckbox_sannong, selectcheckbox_cunzhen,
			selectcheckbox_other, selectcheckbox_shangpiao;
	private EditText selectedit_onemunber, selectedit_twomunber,
			selectedittext_knapsack, selectedittext_juli;
	private TextView select_textcategory;
	private Button but_confirm, but_reset;
	private Context ctx;
	private Calendar calender;
	private SharedPreferences sp;
	private List<Supporters> data;
	private Supporters s;
	private ProgressDialog pd;

	/**
	 * Stores the activity as ctx, which is used for the toast and the Intent. Views cannot be
	 * looked up until init runs after setContentView.
	 */
	public SelectActivity() {
		ctx = this;

	}

	/**
	 * Must run after setContentView, because every findViewById call resolves against that layout.
	 * Only the six clickable views are wired to onClick; checkboxes and edits are read only at
	 * confirm time.
	 */
	private void init() {
		sp = getSharedPreferences("userInfo", MODE_APPEND);
		img_back = (ImageView) findViewById(R.id.select_back);
		shaixuan_top = (TextView) findViewById(R.id.shaixuan_top);
		// Turns off synthetic bold on the header's text paint.
		shaixuan_top.getPaint().setFakeBoldText(false);
		text_begindate = (TextView) findViewById(R.id.selecttextview_begindate);
		text_overdate = (TextView) findViewById(R.id.selecttextview_overdate);

		selectcheckbox_guogu = (CheckBox) findViewById(R.id.selectcheckbox_guogu);
		selectcheckbox_chengshang = (CheckBox) findViewById(R.id.selectcheckbox_chengshang);
		selectcheckbox_sannong = (CheckBox) findViewById(R.id.selectcheckbox_sannong);
		selectcheckbox_cunzhen = (CheckBox) findViewById(R.id.selectcheckbox_cunzhen);
		selectcheckbox_other = (CheckBox) findViewById(R.id.selectcheckbox_other);
		selectcheckbox_shangpiao = (CheckBox) findViewById(R.id.selectcheckbox_shangpiao);

		select_textcategory = (TextView) findViewById(R.id.select_textcategory);
		selectedit_onemunber = (EditText) findViewById(R.id.selectedit_onemunber);
		selectedit_twomunber = (EditText) findViewById(R.id.selectedit_twomunber);
		selectedittext_knapsack = (EditText) findViewById(R.id.selectedittext_knapsack);
		selectedittext_juli = (EditText) findViewById(R.id.selectedittext_juli);

		but_confirm = (Button) findViewById(R.id.but_confirm);
		but_reset = (Button) findViewById(R.id.but_reset);

		img_back.setOnClickListener(this);
		text_begindate.setOnClickListener(this);
		text_overdate.setOnClickListener(this);
		select_textcategory.setOnClickListener(this);
		but_confirm.setOnClickListener(this);
		but_reset.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select);
		// Taken once, so both date pickers always open at the date this screen was created.
		calender = Calendar.getInstance();
		init();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_back:
			finish();
			break;

		case R.id.select_textcategory:
			select_textcategory();
			break;

		case R.id.selecttextview_begindate:
			selecttextview_begindate();
			break;
		case R.id.selecttextview_overdate:
			selecttextview_overdate();
			break;
		case R.id.but_confirm:
			but_decide();
			break;
		case R.id.but_reset:
			but_reset();
			break;
		default:
			break;
		}

	}

	/**
	 * Clears each field to "" and unchecks each box, which is exactly the state but_decide treats
	 * as "no condition".
	 */
	public void but_reset() {
		text_begindate.setText("");
		text_overdate.setText("");
		selectcheckbox_guogu.setChecked(false);
		selectcheckbox_chengshang.setChecked(false);
		selectcheckbox_sannong.setChecked(false);
		selectcheckbox_shangpiao.setChecked(false);
		selectcheckbox_cunzhen.setChecked(false);
		selectcheckbox_other.setChecked(false);
		select_textcategory.setText("");
		selectedit_onemunber.setText("");
		selectedit_twomunber.setText("");
		selectedittext_knapsack.setText("");
		selectedittext_juli.setText("");

	}

	/**
	 * The toast appears only when all six boxes are unchecked and all seven texts are empty. A
	 * single checked box or any non-empty text is enough to continue.
	 */
	public void but_decide() {
		if (selectcheckbox_guogu.isChecked() == false
				&& selectcheckbox_chengshang.isChecked() == false
				&& selectcheckbox_sannong.isChecked() == false
				&& selectcheckbox_cunzhen.isChecked() == false
				&& selectcheckbox_other.isChecked() == false
				&& selectcheckbox_shangpiao.isChecked() == false
				&& ("").equals(selectedittext_juli.getText().toString())
				&& ("").equals(select_textcategory.getText().toString())
				&& ("").equals(selectedit_onemunber.getText().toString())
				&& ("").equals(selectedit_twomunber.getText().toString())
				&& ("").equals(text_begindate.getText().toString())
				&& ("").equals(text_overdate.getText().toString())
				&& ("").equals(selectedittext_knapsack.getText().toString())) {

			Toast.makeText(ctx, "对不起，至少需要一个筛选条件", Toast.LENGTH_SHORT).show();

		} else {
			but_confirm();
		}

	}

	public void but_confirm() {
		// Called with the current user name from DemoApplication before the query is built; its
		// result is not used here.
		Operation_itme.operation_itme(DemoApplication.getInstance()
				.getUserName());
		boolean guogu_check = selectcheckbox_guogu.isChecked();
		boolean chengshang_check = selectcheckbox_chengshang.isChecked();
		boolean sannong_check = selectcheckbox_sannong.isChecked();
		boolean cunzhen_check = selectcheckbox_cunzhen.isChecked();
		boolean other_check = selectcheckbox_other.isChecked();
		boolean shangpiao_check = selectcheckbox_shangpiao.isChecked();

		String type = select_textcategory.getText().toString();
		String juli = selectedittext_juli.getText().toString();
		// A category is kept only when it equals one of the two dialog items; any other text is
		// sent as "".
		if ("纸票".equals(type) || "电票".equals(type)) {
			type = select_textcategory.getText().toString();
		} else {
			type = "";
		}
		// Amounts and dates are forwarded as typed, with no numeric or date parsing. Unset fields
		// travel as empty strings.
		String min_money = selectedit_onemunber.getText().toString();
		String max_monet = selectedit_twomunber.getText().toString();
		String start_data = text_begindate.getText().toString();
		String over_data = text_overdate.getText().toString();
		String endorsement = selectedittext_knapsack.getText().toString();

		// Each checked box appends its label and a comma. The order is fixed: guogu, chengshang,
		// sannong, cunzhen, shangpiao, then other, which differs from the order the booleans are
		// read.
		String check_statr = "";

		if (guogu_check == true) {
			check_statr += "国股,";

		}
		if (chengshang_check == true) {
			check_statr += "城商,";
		}
		if (sannong_check == true) {
			check_statr += "三农,";
		}

		if (cunzhen_check == true) {
			check_statr += "村镇,";
		}
		if (shangpiao_check == true) {
			check_statr += "商票,";
		}
		if (other_check == true) {
			check_statr += "外资,";
		}

		// Drops the trailing comma. For example, guogu and sannong build "国股,三农," and this turns
		// it into "国股,三农". With no boxes checked the string stays "".
		if (check_statr.length() > 0)
			check_statr = check_statr
					.substring(0, check_statr.length() - 1);

		// The maximum amount travels under "max_money", read from max_monet. The receiver must use
		// these exact keys.
		Intent intent = new Intent(ctx, SelectResult.class);
		intent.putExtra("type", type);
		intent.putExtra("min_money", min_money);
		intent.putExtra("max_money", max_monet);
		intent.putExtra("start_data", start_data);
		intent.putExtra("over_data", over_data);
		intent.putExtra("endorsement", endorsement);
		intent.putExtra("check_statr", check_statr);
		intent.putExtra("juli", juli);
		startActivity(intent);
	}

	// 开始到期时间
	public void selecttextview_begindate() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. Month and day are padded to two
						// digits, so monthOfYear 2 and day 5 produce the year followed by
						// "-03-05".
						text_begindate.setText(year
								+ "-"
								+ ((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1))
										: (monthOfYear + 1))
								+ "-"
								+ ((dayOfMonth < 10) ? ("0" + dayOfMonth)
										: (dayOfMonth)));
					}
				}, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
				calender.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	// 结束到期时间
	public void selecttextview_overdate() {
		DatePickerDialog datepickerdialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Same year-month-day format as the start date, so both values compare the
						// same way downstream.
						text_overdate.setText(year
								+ "-"
								+ ((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1))
										: (monthOfYear + 1))
								+ "-"
								+ ((dayOfMonth < 10) ? ("0" + dayOfMonth)
										: (dayOfMonth)));
					}
				}, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
				calender.get(Calendar.DAY_OF_MONTH));
		datepickerdialog.show();
	}

	public void select_textcategory() {
		// Declared final so the item listener can index it by which, the tapped position.
		final String[] category = { "纸票", "电票" };
		AlertDialog.Builder categorybuilder = new AlertDialog.Builder(this);
		categorybuilder.setTitle("请选择:");
		// Not cancelable, so the dialog closes only through an item or the cancel button.
		categorybuilder.setCancelable(false);
		categorybuilder.setItems(category, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						select_textcategory.setText(category[which]);
					}
				});
		categorybuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Cancelling clears the category. setText(null) leaves the TextView empty,
						// so but_decide counts it as unset and but_confirm sends "".
						select_textcategory.setText(null);

					}
				});
		categorybuilder.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent tracks this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
