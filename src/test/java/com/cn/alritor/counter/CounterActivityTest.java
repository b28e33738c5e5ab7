/*
 * Checks the discount calculator: the day count between the two dates plus any adjustment, the
 * rate derived from it, the interest and the amount paid out. fill sets the amount, the rate and
 * the due date, and always uses 2026-01-01 as the discount date. The other two cases leave the due
 * date empty, or open the screen from another screen's extras.
 */
package com.cn.alritor.counter;

import static com.cn.alritor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cn.alritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CounterActivityTest {

	private static void fill(CounterActivity a, String money, String rate, String due) {
		((TextView) a.findViewById(R.id.billmoney_text)).setText(money);
		((TextView) a.findViewById(R.id.interest_rate_text)).setText(rate);
		((TextView) a.findViewById(R.id.tiexian_date_text)).setText("2026-01-01");
		((TextView) a.findViewById(R.id.daoqi_date_text)).setText(due);
	}

	@Test
	public void computesMonthlyAndAnnualRates() {
		CounterActivity a = Robolectric.buildActivity(CounterActivity.class).setup().get();
		// Worked: 2026-01-01 to 2026-04-11 is 31 + 28 + 31 + 10 = 100 days. A rate of 3 over 100
		// days gives 1.0%, which matches 3 × 100 / 30 = 10 tenths of a percent. Amount 50 gives
		// 5000 interest at 1.0%, so the base is 500000, and 500000 − 5000 = 495000.
		fill(a, "50", "3", "2026-04-11");
		a.findViewById(R.id.tiepiaolixi).performClick();
		assertEquals("100", text(a, R.id.jisuandechu_text));
		assertEquals("1.0%", text(a, R.id.tiexianlilv_text));
		assertEquals("5000.0", text(a, R.id.tiexianlixi_text));
		assertEquals("495000.0", text(a, R.id.tiexianjine_text));

		a.findViewById(R.id.lilvxuanze_layout).performClick();
		// Item 1 of the unit dialog switches the rate to a percent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("%", text(a, R.id.interest_rate_unit));
		((TextView) a.findViewById(R.id.interest_rate_text)).setText("3.6");
		((TextView) a.findViewById(R.id.tiaozheng_tian_text)).setText("-10");
		// Worked: 100 − 10 = 90 days; 3.6 × 90 / 360 = 0.9%; 500000 × 0.9% = 4500; 500000 − 4500 =
		// 495500.
		a.findViewById(R.id.tiepiaolixi).performClick();
		assertEquals("90", text(a, R.id.jisuandechu_text));
		assertEquals("0.9%", text(a, R.id.tiexianlilv_text));
		assertEquals("4500.0", text(a, R.id.tiexianlixi_text));
		assertEquals("495500.0", text(a, R.id.tiexianjine_text));
	}

	@Test
	public void missingDueDateShowsNotEnoughInformation() {
		CounterActivity a = Robolectric.buildActivity(CounterActivity.class).setup().get();
		fill(a, "50", "3", "");
		a.findViewById(R.id.tiepiaolixi).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对不起，信息不足，无法完成计算", shadowOf(dialog).getMessage().toString());
		// With no due date, a dialog shows and the result fields stay empty.
		assertEquals("", text(a, R.id.tiexianlixi_text));
	}

	@Test
	public void opensFilledFromTheDetailScreensExtras() {
		// Only the number before the space in "50 万x3" reaches the amount field, so the sheet
		// count does not multiply it. 2026-04-11 falls on a Saturday, hence 周六.
		Intent intent = new Intent().putExtra("jine", "50 万x3").putExtra("daoqishijian", "2026-04-11");
		CounterActivity a = Robolectric.buildActivity(CounterActivity.class, intent).setup().get();
		assertEquals("50", text(a, R.id.billmoney_text));
		assertEquals("2026-04-11", text(a, R.id.daoqi_date_text));
		assertEquals("周六", text(a, R.id.weeks));
		((TextView) a.findViewById(R.id.interest_rate_text)).setText("3");
		((TextView) a.findViewById(R.id.tiexian_date_text)).setText("2026-01-01");
		a.findViewById(R.id.tiepiaolixi).performClick();
		// These are the same inputs as the first case, so the interest is the same 5000.
		assertEquals("5000.0", text(a, R.id.tiexianlixi_text));
	}
}
