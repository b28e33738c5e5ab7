/*
 * Lets the user enter one or more bill rows (bank type, bank name, paper or electronic category,
 * amount, due date, endorsement count, remark and up to a few photos) and send them to a server.
 * The "next" button validates the form, stores it as a map in list, starts the photo uploads for
 * that row and clears the form. The "publish" button does the same, then posts every stored row in
 * one request on a background thread. The result comes back through handler, which shows the
 * outcome and clears list. The screen closes once the photo upload callbacks have counted up to
 * the total photo count of the published rows.
 */
package com.cn.alritor.alritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.DemoApplication;
import com.cn.alritor.R;
import com.cn.alritor.invoice.myEditText;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.HttpUlit;
import com.cn.alritor.utils.Operation_itme;
import com.cn.alritor.utils.Until;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 票据信息发布Activity
 */
public class IssueInFormentActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Holds the bill's photo thumbnails; onCreate replaces it with gv, which is what the adapter
	 * and click listeners actually use.
	 */
	private GridView gridView;
	private TextView text_selectbank;
	private TextView text_category;
	private TextView tx_name;
	private TextView tx_piredate;
	private ImageView img_back;
	private ImageView but_issue;
	private ImageView issue_buttonnextpage;
	private EditText ed_bankmoney;
	private TextView zishutongji_text;
	private EditText ed_bankname;
	private EditText ed_knapsack;
	private myEditText ed_remank;
	private GridView gv;
	private TextView issue_textviewzhangshu;
	/**
	 * Shared between charutupian and shanchuanphone: the loop sets it to the current 1-based photo
	 * index just before each upload call, and shanchuanphone puts it into the upload name.
	 */
	int imageNumber = 0;

	private Calendar calender;
	private ProgressDialog pd;
	private SharedPreferences sp;

	/**
	 * 提交过的数据
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private View issue_edittextlayout;

	private TextView fabupiaoyuanxinxi_top;

	private Context ctx = this;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a gallery pick from a camera shot.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int SELECT_CAMER = 2;
	/**
	 * Built on the UI thread, so handleMessage runs there and may touch views. what is 1 for a
	 * confirmed insert, 0 for a server refusal and 2 when the reply could not be parsed as JSON.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			/**
			 * 判断当前的pd有没有被创建
			 */
			if (pd != null) {
				// Closes the "adding data" progress dialog that Insert_supporters_data opened,
				// whatever the outcome.
				if (pd.isShowing()) {
					pd.cancel();
				}
			}
			switch (msg.what) {
			case 0:

				Toast.makeText(ctx, "操作失败", Toast.LENGTH_SHORT).show();
				list.clear();
				break;
			case 1:

				Bundle bun = msg.getData();

				final String money = bun.getString("money");
				final String bankname = bun.getString("bankname");
				final String dudate = bun.getString("dudate");
				// Row count is read before list.clear() below; with three saved rows the push
				// carries zhangshu "3", not "0".
				final String zhangshu = "" + list.size();
				// 成功之后将其发送到服务器上
				Toast.makeText(ctx, "操作成功", Toast.LENGTH_SHORT).show();

				list.clear();

				// The push request goes through HttpUlit.post on its own thread, so the network
				// call stays off the UI thread; its result is ignored.
				new Thread() {
					public void run() {
						List<NameValuePair> inset_push = new ArrayList<NameValuePair>();
						inset_push.add(new BasicNameValuePair("channelId",
								Constant.channel_id));
						inset_push.add(new BasicNameValuePair("money", money));
						inset_push.add(new BasicNameValuePair("bankname",
								bankname));
						inset_push.add(new BasicNameValuePair("dudate", dudate));
						inset_push.add(new BasicNameValuePair("zhangshu",
								zhangshu));

						HttpUlit.post("insert_supporters_push", inset_push);
					}
				}.start();
				Constant.HostID = 0;
				break;

			case 2:
				Toast.makeText(ctx, "网络异常", Toast.LENGTH_SHORT).show();
				list.clear();
				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fabuinforment);

		// init binds every view first, because the lines below write to tx_name and gv.
		init();
		// 相机返回之前界面可能被重建，照片文件要从保存的状态里取回
		if (savedInstanceState != null) {
			out = (File) savedInstanceState.getSerializable("out");
		}

		tx_name.setText(LocalUserInfo.getInstance(getApplication()).getUserInfo("nick")
				+ " "
				+ LocalUserInfo.getInstance(getApplication()).getUserInfo("tel"));
		// mContext has to be set before MyAdapter is created, since its constructor builds the
		// LayoutInflater from mContext.
		mContext = this;

		ImgAdapter = new MyAdapter();
		ImgAdapter.setIsShowDelete(isShowDelete);
		gv.setAdapter(ImgAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				ivDelete = (ImageView) findViewById(R.id.img_delete);
				// A tap while delete badges are showing only leaves delete mode; it neither opens
				// the picker nor the preview.
				if (isShowDelete) {
					isShowDelete = false;
					ImgAdapter.setIsShowDelete(isShowDelete);
				} else {

					// 当用单击事件时在没有删除的模式下弹出对话框显示大图片

					if (arg2 > imgList.size() - 1) {
						selectimg();
					} else {
						View contentview1 = View.inflate(ctx, R.layout.item,
								null);
						ImageView iView = (ImageView) contentview1
								.findViewById(R.id.iv);
						// Width and height are stored in the tag and read straight back, so the
						// preview bitmap is scaled to the image's own size.
						int[] parameter = {
								imgList.get(arg2).getWidth(),
								imgList.get(arg2).getHeight() };
						iView.setTag(parameter);
						final int[] parm = (int[]) iView.getTag();
						final Bitmap bmp = imgList.get(arg2);
						final Dialog dialog = new Dialog(ctx);
						View contentview = View.inflate(ctx,
								R.layout.diaglog, null);
						ImageView iv = (ImageView) contentview
								.findViewById(R.id.iv_dialog);
						Button top = (Button) contentview
								.findViewById(R.id.top);
						Button next = (Button) contentview
								.findViewById(R.id.next);
						top.setVisibility(View.GONE);
						next.setVisibility(View.GONE);
						Button bt = (Button) contentview
								.findViewById(R.id.btn);
						Bitmap bmBitmap = Bitmap.createScaledBitmap(bmp,
								parm[0], parm[1], true);
						iv.setImageBitmap(bmBitmap);
						dialog.setContentView(contentview);
						bt.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});

						// 通过Window设置宽度
						Window diaWindow = dialog.getWindow();
						WindowManager.LayoutParams lp = diaWindow.getAttributes();
						// Dialog fills the screen width and the screen height minus 100 pixels.
						lp.width = getResources().getDisplayMetrics().widthPixels;
						lp.height = getResources().getDisplayMetrics().heightPixels - 100;
						diaWindow.setAttributes(lp);
						dialog.show();
					}

				}
				ImgAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Binds every view of the form and wires the remark counter and the click listeners;
		// onCreate relies on all fields being set here.
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		fabupiaoyuanxinxi_top = (TextView) findViewById(R.id.fabupiaoyuanxinxi_top);
		fabupiaoyuanxinxi_top.getPaint().setFakeBoldText(false);
		img_back = (ImageView) findViewById(R.id.issue_back);
		text_selectbank = (TextView) findViewById(R.id.issue_textviewplaseselect);
		ed_bankname = (EditText) findViewById(R.id.issue_textviewbankname);
		text_category = (TextView) findViewById(R.id.issue_textviewcategory);
		ed_bankmoney = (EditText) findViewById(R.id.issue_textviewbankmoney);
		tx_piredate = (TextView) findViewById(R.id.issue_textviewexpiredate);
		ed_knapsack = (EditText) findViewById(R.id.issue_edittextknapsack);
		tx_name = (TextView) findViewById(R.id.issue_textviewname);
		ed_remank = (myEditText) findViewById(R.id.issue_edittextremake);
		but_issue = (ImageView) findViewById(R.id.issue_buttonissue);
		issue_buttonnextpage = (ImageView) findViewById(R.id.issue_buttonnextpage);
		issue_edittextlayout = findViewById(R.id.issue_edittextremake_layout);
		// 字数统计
		zishutongji_text = (TextView) findViewById(R.id.zishutongji_text);

		gv = (GridView) findViewById(R.id.selectphone);

		issue_textviewzhangshu = (TextView) findViewById(R.id.issue_textviewzhangshu);
		// 张数默认值1
		issue_textviewzhangshu.setText("1");
		// Counter starts at the full 500 remaining; afterTextChanged keeps it as num minus the
		// current length.
		zishutongji_text.setText(500 + "/" + 500);
		// 禁止复制和粘贴

		ed_remank
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu arg0, View arg1,
							ContextMenu.ContextMenuInfo arg2) {

					}
				});
		// Enforces the num limit on the remark: the counter shows what is left, and when the text
		// grows past num the character just before the cursor is removed and the text is set
		// again.
		ed_remank.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				/**
				 * 实时统计数字
				 */

				int number = num - arg0.length();
				zishutongji_text.setText(number + "/" + 500);
				/**
				 * 获取光标的位置
				 */
				selectionStart = ed_remank.getSelectionStart();
				selectionEnd = ed_remank.getSelectionEnd();

				if (temp.length() > num) {
					// With 501 characters and the cursor at the end, delete(500, 501) drops the
					// newest character; setText then fires this watcher again, and at 500
					// characters no second deletion happens.
					arg0.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					Toast.makeText(ctx, "字数已达到上限，无法输入", Toast.LENGTH_SHORT)
							.show();
					ed_remank.setText(arg0);
					ed_remank.setSelection(tempSelection);
				}

			}
		});

		// 设置点击监听事件

		issue_edittextlayout.setOnClickListener(this);
		tx_piredate.setOnClickListener(this);
		img_back.setOnClickListener(this);
		text_selectbank.setOnClickListener(this);
		text_category.setOnClickListener(this);
		but_issue.setOnClickListener(this);
		issue_buttonnextpage.setOnClickListener(this);
	}

	private List<Bitmap> imgList = new ArrayList<Bitmap>();;
	private boolean isShowDelete = false;
	private ImageView ivDelete;
	private MyAdapter ImgAdapter;
	private Context mContext;

	/**
	 * Offers camera or gallery: item index 1 opens the gallery, anything else the camera.
	 */
	private void selectimg() {
		CharSequence[] items = { "拍照上传", "从相册选择" };
		new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 1) {
							toGetLocalImage();
						} else {
							toGetCameraImage();
						}
					}
				}).create().show();
		// 长按显示删除按钮
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isShowDelete) {
					isShowDelete = true;
				}
				ImgAdapter.setIsShowDelete(isShowDelete);
				return true;
			}
		});

	}

	/**
	 * Shows imgList as a grid plus one trailing "add" cell; isDelete decides whether each image
	 * cell shows its delete badge.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean isDelete;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The extra cell is the "add" tile; getView leaves its picture hidden and the add
			// layout visible.
			return imgList.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return imgList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			View view = inflater.inflate(R.layout.item_imgview, null);

			ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

			LinearLayout ll_picparent = (LinearLayout) view
					.findViewById(R.id.ll_picparent);

			ImageView delete = (ImageView) view.findViewById(R.id.img_delete);

			if (imgList.size() >= 1) {
				// Once images exist, cell 4 hides its add layout, so with four images the trailing
				// cell shows no add tile.
				if (position == 4) {
					ll_picparent.setVisibility(View.GONE);
				} else {
					if (position <= imgList.size() - 1) {
						ll_picparent.setVisibility(View.GONE);
						img_pic.setVisibility(View.VISIBLE);
						img_pic.setImageBitmap(imgList.get(position));
						delete.setVisibility(isDelete ? View.VISIBLE
								: View.GONE);
					}
				}

			}

			// Each badge removes the image at its own position and redraws, so indexes shift down
			// for the cells after it.
			if (isDelete) {
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imgList.remove(position);
						ImgAdapter.notifyDataSetChanged();

					}
				});
			}

			return view;
		}

		/**
		 * Redraws every cell so the badges appear or disappear at once.
		 */
		public void setIsShowDelete(boolean isShowDelete) {
			isDelete = isShowDelete;
			notifyDataSetChanged();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 拍照返回图片 拍照返回的请求代码不同，返回的地方也不同
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PICTURE:
				Bitmap bm = null;
				Uri originalUri;
				ContentResolver resolver = getContentResolver();
				try {
					// A missing result intent or an unreadable image ends in the catch below,
					// which leaves bm null so nothing is added.
					originalUri = data.getData();
					bm = MediaStore.Images.Media.getBitmap(resolver,
							originalUri); // 先得到bitmap图片

					String[] proj = { MediaStore.Images.Media.DATA };
					// The path column is looked up but its value is discarded; the bitmap above is
					// what gets stored.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					cursor.getString(column_index);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("图片获取", e.toString());
				}

				path = Until.creatfile(mContext, bm, "usermodify");
				if (bm != null && !"".equals(bm)) {
					imgList.add(bm);
				}
				ImgAdapter.notifyDataSetChanged();
				break;
			case SELECT_CAMER:
				// out is the file toGetCameraImage handed to the camera; onCreate restores it from
				// saved state in case the screen was recreated while the camera was open.
				Bitmap bm1 = Until.getxtsldraw(mContext, out.getAbsolutePath());
				path = Until.creatfile(mContext, bm1, "usermodify");
				if (bm1 != null && !"".equals(bm1)) {
					imgList.add(bm1);
				}
				ImgAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	}

	public void toGetLocalImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PICTURE);
	}

	File out;

	/**
	 * The camera writes into a fixed a.jpg in the camera folder, so each shot replaces the
	 * previous one on disk.
	 */
	public void toGetCameraImage() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);

		// 照片保存到相机目录下的a.jpg
		String photonname = "a.jpg";
		// When getSDPath returns null, java.io.File uses the child name alone, giving a relative
		// "a.jpg".
		out = new File(getSDPath(), photonname);
		// 获得uri,存到out
		Uri uri = Uri.fromFile(out);
		// 存到Intent
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, SELECT_CAMER);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate so the camera result can still find the photo file
		// after recreation.
		outState.putSerializable("out", out);
	}

	/**
	 * Returns the DCIM/Camera folder on mounted external storage, or null when storage is not
	 * mounted.
	 */
	private File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");// 获取相机目录

		}
		return sdDir;
	}

	/**
	 * Maximum remark length used by the text watcher.
	 */
	private int num = 500;
	private Bitmap bitmap = null;
	private String path = "";
	private String photo;
	private String supports_id;
	/**
	 * Upload success counter checked against tupianshu in shanchuanphone.
	 */
	int count = 1;
	/**
	 * 已发布的各行图片数之和（发布时累加），上传成功的图片数达到它时关闭界面
	 */
	int tupianshu = 0;

	/**
	 * Compresses one bitmap to JPEG at quality 90, Base64-encodes it and posts it asynchronously;
	 * the name sent is supports_id, then "0", then imageNumber, so photo 2 of a row with id S is
	 * sent as S + "02". A null bitmap only shows a toast.
	 */
	private void shanchuanphone(Bitmap bitmap) {
		ByteArrayOutputStream bos = null;
		try {

			if (bitmap == null) {
				Toast.makeText(IssueInFormentActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			// Base64.DEFAULT inserts line breaks in the encoded text; the server receives the
			// photo in that form.
			photo = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("photo", photo);
			params.put("username", supports_id + "0"+imageNumber);
			client.post(getApplicationContext(), Constant.server + "/alritor_imageservice/Photoyasuo",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
								byte[] bytes) {
							// count starts at 1 and is never reset here. It grows by one for each
							// image the server accepts, across all uploads made by this activity.
							JSONObject obj;
							String zhuangtai;
							try {
								obj = new JSONObject(new String(bytes));
								zhuangtai = obj.getString("data");
								Log.e("465464",
										new String(bytes) + "----" + zhuangtai
												+ "--->" + count);
								
								// A reply whose data field is "0" counts as a failed upload and
								// does not advance count; any other value counts as a success.
								if (zhuangtai.equals("0")) {
									Toast.makeText(
											getApplicationContext(),
											"上传失败",
											Toast.LENGTH_SHORT).show();
									
								}else {
									count = count + 1;
									// The screen closes when count equals tupianshu + 1, that is once
									// every image of the published rows is uploaded.
									if (count == tupianshu+1) {
										Toast.makeText(
												getApplicationContext(),
												"上传成功",
												Toast.LENGTH_SHORT).show();
										finish();
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int i, Header[] headers,
								byte[] bytes, Throwable throwable) {
							// A failed request only logs, so count stays where it was and the
							// close check is not reached for that photo.
							throwable.printStackTrace();
							System.out.println("-----count---->" + count);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("--upError-", e.toString());
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("=upError=", e.toString());
			}
		}

	}

	/**
	 * Starts one upload per image of the current row, in list order, before qingkong clears
	 * imgList.
	 */
	private void charutupian() {

		imageNumber = 1;
		// imageNumber is 1-based and shanchuanphone reads it at call time, so each request carries its own
		// index even though the uploads finish later.
		for (; imageNumber <= imgList.size(); imageNumber++) {
			Bitmap in = imgList.get(imageNumber - 1);
			bitmap = Bitmap.createBitmap(in);
			shanchuanphone(bitmap);
		}
	
	}

	/**
	 * 为View提供点击事件
	 */
	@Override
	public void onClick(View view) {

		// All clickable views of the form are dispatched here by view id.
		switch (view.getId()) {
		case R.id.issue_back:
			finish();
			break;
		case R.id.issue_textviewplaseselect:
			issue_textviewplaseselect();
			break;
		case R.id.issue_textviewcategory:
			issue_textviewcategory();
			break;
		case R.id.issue_textviewexpiredate:
			issue_textviewexpiredate();
			break;

		case R.id.issue_edittextremake_layout: {
			// Makes the remark field focusable and focused when its surrounding layout is tapped.
			ed_remank.setFocusable(true);
			InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ed_remank.setFocusableInTouchMode(true);
			ed_remank.requestFocus();
			break;
		}
		case R.id.issue_buttonnextpage: {
			xiayitiaodianjishijian();
			break;
		}
		case R.id.issue_buttonissue:
		
			pandingjiemian();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the form for publish: an empty amount only shows a warning. A missing or "纸/电"
	 * category defaults to "纸票" and an empty endorsement to "1", each after the user confirms.
	 * Then the current row is saved and all saved rows are submitted. Cancel on any dialog saves
	 * nothing.
	 */
	public void pandingjiemian() {
		String moneyMessage = "";
		// 判断银行票据逻辑
		if ("".equals(ed_bankmoney.getText().toString())) {
			moneyMessage = "金额为必选项，不能为空";
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("注意！");
			builder.setCancelable(false);
			builder.setMessage(moneyMessage);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder.show();
		} else {
			String categoryMessage = "";
			String knapsackMessage = "";
			if (!"".equals(text_category.getText().toString())
					&& !"纸/电".equals(text_category.getText().toString())) {
				if ("".equals(ed_knapsack.getText().toString())) {
					knapsackMessage = "您没有填写背书,默认1手";
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("注意！");
					builder.setCancelable(false);
					builder.setMessage(knapsackMessage);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Defaults are written into the views first because huoquyemianshuju
							// reads the views, not local values.
							ed_knapsack.setText("1");
							// 提取界面的数据并提交
							huoquyemianshuju();
							// Runs after huoquyemianshuju because it submits list, which must
							// already hold the row just saved.
							Insert_supporters_data();
							arg0.cancel();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
					builder.show();
				} else {
					// 提取界面的数据并提交
					huoquyemianshuju();
					Insert_supporters_data();
				}

			} else {
				categoryMessage = "您没有填写类别,默认纸票";

				if ("".equals(ed_knapsack.getText().toString())) {
					knapsackMessage = "您没有填写背书,默认1手";
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("注意！");
					builder.setCancelable(false);
					builder.setMessage(categoryMessage + "\n" + knapsackMessage + "\n");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// 对页面进行默认赋值
							text_category.setText("纸票");
							ed_knapsack.setText("1");
							// 进行一次数据的封装
							huoquyemianshuju();
							Insert_supporters_data();
							arg0.cancel();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("注意！");
					builder.setCancelable(false);
					builder.setMessage(categoryMessage);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							text_category.setText("纸票");
							huoquyemianshuju();
							Insert_supporters_data();
							arg0.cancel();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
					builder.show();
				}

			}

		}
	}

	/**
	 * 下一条按钮点击事件
	 */
	public void xiayitiaodianjishijian() {
		// 判断银行票据逻辑
		xiayitiaopandingjiemian();
	}

	/**
	 * Same checks and defaults as pandingjiemian, but the row is only saved and the form cleared;
	 * nothing is sent to the server until publish is pressed.
	 */
	public void xiayitiaopandingjiemian() {
		// 判断银行票据逻辑
		String moneyMessage = "";
		if ("".equals(ed_bankmoney.getText().toString())) {
			moneyMessage = "金额为必选项，不能为空";
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("注意！");
			builder.setCancelable(false);
			builder.setMessage(moneyMessage);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			builder.show();
		} else {
			String categoryMessage = "";
			String knapsackMessage = "";
			if (!"".equals(text_category.getText().toString())
					&& !"纸/电".equals(text_category.getText().toString())) {
				if ("".equals(ed_knapsack.getText().toString())) {
					knapsackMessage = "您没有填写背书,默认1手";
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("注意！");
					builder.setCancelable(false);
					builder.setMessage(knapsackMessage);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ed_knapsack.setText("1");
							// 进行一次数据的封装
							huoquyemianshuju();
							arg0.cancel();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
					builder.show();
				} else {
					// 提取界面数据
					huoquyemianshuju();

				}

			} else {
				categoryMessage = "您没有填写类别,默认纸票";

				if ("".equals(ed_knapsack.getText().toString())) {
					knapsackMessage = "您没有填写背书,默认1手";
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("注意！");
					builder.setCancelable(false);
					builder.setMessage(categoryMessage + "\n" + knapsackMessage + "\n");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// 对页面进行默认赋值
							text_category.setText("纸票");
							ed_knapsack.setText("1");
							// 进行一次数据的封装
							huoquyemianshuju();
							arg0.cancel();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("注意！");
					builder.setCancelable(false);
					builder.setMessage(categoryMessage);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							text_category.setText("纸票");
							huoquyemianshuju();
							arg0.cancel();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
					builder.show();
				}

			}
		}
	}

	/**
	 * 选择银行票据类别 纸票或电票
	 */
	public void issue_textviewcategory() {
		// Picking an item stores its text, which huoquyemianshuju later shortens by its last
		// character.
		final String[] category = { "纸票", "电票" };
		AlertDialog.Builder categorybuilder = new AlertDialog.Builder(this);
		categorybuilder.setTitle("请选择:");
		categorybuilder.setItems(category, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				text_category.setText(category[arg1]);
			}
		});

		categorybuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						// Cancel empties the category, which the validators then treat as missing
						// and default to "纸票".
						text_category.setText(null);
					}
				});
		categorybuilder.show();
	}

	/**
	 * 票面企业类型（国股，城商，三农，村镇，商票，外资）
	 */
	public void issue_textviewplaseselect() {
		// Stores the chosen type as shown; cancel leaves the previous choice.
		final String[] bank = { "国股", "城商", "三农", "村镇", "商票", "外资" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择:");
		builder.setCancelable(false);
		builder.setItems(bank, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				text_selectbank.setText(bank[arg1]);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		builder.show();
	}

	/**
	 * 到期日期
	 */
	public void issue_textviewexpiredate() {
		// Opens on today's date and writes the pick as year-month-day; the month from the picker
		// is 0-based, so index 2 with day 5 becomes "03" and "05".
		calender = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tx_piredate.setText(new StringBuilder()
						.append(year)
						.append("-")
						.append((monthOfYear + 1) < 10 ? "0"
								+ (monthOfYear + 1) : (monthOfYear + 1))
						.append("-")
						.append((dayOfMonth < 10) ? "0" + dayOfMonth
								: dayOfMonth));
			}
		}, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
				calender.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 该方法是将保存的数据提交到服务器
	 */
	private void Insert_supporters_data() {

		// Sends every row in list as one insert request on a worker thread and hands the parsed
		// outcome to handler, which closes this progress dialog.
		pd = new ProgressDialog(ctx);
		pd.setTitle("添加数据提示");
		pd.setMessage("数据正在添加...");
		pd.show();
		for (int i = 0; i < list.size(); i++) {
			// Adds the photo counts of all rows being published; with rows of 2 and 1 photos
			// tupianshu grows by 3, and the screen closes when count reaches 4. Uploads were
			// already started by huoquyemianshuju, and their callbacks arrive asynchronously.
			tupianshu += Integer.parseInt(list.get(i).get("piaonum"));
		}
		Operation_itme.operation_itme(DemoApplication.getInstance().getUserName());
		new Thread() {
			public void run() {
					List<NameValuePair> list_insert_supporters = new ArrayList<NameValuePair>();
					String rows = "";
					new Date(System.currentTimeMillis());

					String jingdu = LocalUserInfo.getInstance(getApplication()).getUserInfo("longitude");
					String weidu = LocalUserInfo.getInstance(getApplication()).getUserInfo("latitude");
					for (int i = 0; i < list.size(); i++) {
						// Each row becomes 16 quoted, comma-separated fields in a fixed order that
						// the server side reads by position: type, bank name, category, amount,
						// due date, endorsement, name, phone, remark, row id, user, issue time,
						// photo count, sheet count, longitude, latitude.
						String row = "" + "\"" + list.get(i).get("bankpoce") + "\"" + "," + "\"" + list.get(i).get("bankname") + "\"" + "," + "\"" + list.get(i).get("type") + "\"" + "," + "\"" + list.get(i).get("money") + "\"" + "," + "\"" + list.get(i).get("dudate") + "\"" + "," + "\"" + list.get(i).get("knapsack") + "\"" + "," + "\"" + list.get(i).get("name") + "\"" + "," + "\"" + list.get(i).get("phone") + "\"" + "," + "\"" + list.get(i).get("remank") + "\"" + "," + "\"" + list.get(i).get("supports_id") + "\"" + "," + "\"" + list.get(i).get("username") + "\"" + "," + "\"" + Constant.issuetimes + "\"" + "," + "\"" + list.get(i).get("piaonum") + "\"" + "," + "\"" + list.get(i).get("zhangshu") + "\"" + "," + "\"" + jingdu +"\"" +","+ "\"" + weidu +"\"" ;

						// Every row is prefixed with the separator "fengefu", so the string always
						// starts with one extra separator.
						rows = rows + "fengefu" + row;
					}

					// "fengefu" is 7 characters, so this drops the leading separator:
					// "fengefu"+r1+"fengefu"+r2 becomes r1+"fengefu"+r2. Callers run
					// huoquyemianshuju first, so list has at least one row here, which this and
					// list.get(0) below rely on.
					rows = rows.substring(7, rows.length());

					list_insert_supporters.add(new BasicNameValuePair("data",
							rows));
					list_insert_supporters.add(new BasicNameValuePair(
							"channelId", Constant.channel_id));
					list_insert_supporters.add(new BasicNameValuePair(
							"zhuangtai", "3"));
					// 获取请求数据
					String result = HttpUlit.post("insert_supporters",
							list_insert_supporters);
					List<NameValuePair> inset_push = new ArrayList<NameValuePair>();
					inset_push.add(new BasicNameValuePair("channelId",
							Constant.channel_id));
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("data", result);
					// Only the first row's amount, bank and due date go into the message; handler
					// passes them to the push request.
					bundle.putString("money", list.get(0).get("money"));
					bundle.putString("bankname", list.get(0).get("bankname"));
					bundle.putString("dudate", list.get(0).get("dudate"));
					msg.setData(bundle);
	
					try {
						JSONObject json_obj = new JSONObject(result);
						String data = json_obj.getString("data");
						// Both "true" and "1" count as a successful insert; any other data value
						// is a refusal.
						if ("true".equals(data)) {
							msg.what = 1;
						}
						else if ("1".equals(data)) {
							msg.what = 1;
						} else {
							msg.what = 0;
						}
					} catch (JSONException e) {
						// A reply that is not JSON, or has no data field, is reported as a network
						// error.
						msg.what = 2;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 该方法是对界面数据获取和封装到一个表的封装
	 */
	private void huoquyemianshuju() {

		// 银行类型
		String bankpoce;
		// 银行名称
		String bankname;
		// 票据类别
		String type;
		// 金额
		String money;
		// 到期日
		String dudate;
		// 背书
		String knapsack;
		// 本地姓名
		String name;
		// 本地电话
		String phone;
		// 本地备注
		String remank;
		SimpleDateFormat formatter;
		// 查询张数
		String zhangshu;
		// Reads the current form into a new map in list, using "未填写" for empty or unselected bank
		// type, bank name and due date, and "1" for an empty sheet count; it then starts the photo
		// uploads and clears the form.
		type = text_category.getText().toString();

		// 去掉类别末尾的“票”字
		if (type.length() > 0) {
			// Drops the last character, so "纸票" becomes "纸" and "电票" becomes "电"; an empty
			// category stays empty.
			type = type.substring(0, type.length() - 1);
		}
		knapsack = ed_knapsack.getText().toString();
		if ("".equals(text_selectbank.getText().toString())
				|| "请选择".equals(text_selectbank.getText().toString())) {
			bankpoce = "未填写";
		} else {
			bankpoce = text_selectbank.getText().toString();
		}

		ed_bankname.getText().toString();
		if ("".equals(ed_bankname.getText().toString())) {
			bankname = "未填写";
		} else {
			bankname = ed_bankname.getText().toString();
		}

		money = ed_bankmoney.getText().toString();

		if ("".equals(tx_piredate.getText().toString())
				|| "请选择".equals(tx_piredate.getText().toString())) {
			dudate = "未填写";
		} else {
			dudate = tx_piredate.getText().toString();
		}

		// 查询张数
		if ("".equals(issue_textviewzhangshu.getText().toString())) {

			zhangshu = "1";
		} else {
			zhangshu = issue_textviewzhangshu.getText().toString();

		}

		name = LocalUserInfo.getInstance(getApplication()).getUserInfo("nick");
		phone = LocalUserInfo.getInstance(getApplication()).getUserInfo("tel");
		remank = ed_remank.getText().toString();
		formatter = new SimpleDateFormat("MMddHHmmss");

		// 获取当前日期
		Date curDate = new Date(System.currentTimeMillis());
		// 格式化日期
		String str = formatter.format(curDate);
		// 设置随机数
		supports_id = "Supports" + str + new Random().nextInt(9)
				+ new Random().nextInt(9) + new Random().nextInt(9);
		Map<String, String> map = new HashMap<String, String>();

		// 银行票据类型(国股，城商，三农，村镇，商票，外资)
		map.put("bankpoce", bankpoce);
		// 银行名
		map.put("bankname", bankname);
		// 票据类别(电票，纸票)
		map.put("type", type);
		// 票据金额
		map.put("money", money);
		// 到期日期
		map.put("dudate", dudate);
		// 票的背书
		map.put("knapsack", knapsack);
		// 姓名
		map.put("name", name);
		// 电话
		map.put("phone", phone);
		map.put("remank", remank);
		map.put("supports_id", supports_id);

		map.put("username", DemoApplication.getInstance().getUserName());
		// Photo count for this row; Insert_supporters_data adds these into tupianshu.
		map.put("piaonum", "" + imgList.size());
		map.put("zhangshu", zhangshu);
		list.add(map);
		Toast.makeText(ctx, "数据已保存，请继续操作", Toast.LENGTH_SHORT).show();
		// Uploads must start before qingkong, which empties imgList.
		charutupian();
		qingkong();

	}

	/**
	 * Resets every input to its empty state, the sheet count back to "1", and drops the selected
	 * images.
	 */
	private void qingkong() {
		text_selectbank.setText("");// 去哪个银行
		ed_bankname.setText("");// 去哪个分行
		text_category.setText("");// 纸、电票
		ed_bankmoney.setText("");// 金额
		tx_piredate.setText("");// 日期
		ed_knapsack.setText("");// 背书
		ed_remank.setText("");// 备注
		issue_textviewzhangshu.setText("1");
		imgList.clear();
		ImgAdapter.notifyDataSetChanged();

	}

	/**
	 * 实现在onResume（）和onPause（）生命周期完整的监听用户操作数据和时长数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is started here and paused in onPause, so each visible period
		// is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
