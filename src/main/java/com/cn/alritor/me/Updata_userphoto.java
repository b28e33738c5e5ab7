/*
 * Lets the user pick a new avatar and sends it to the image service. A button press starts the
 * camera or the gallery for a result. onActivityResult turns the result into a bitmap, passes it
 * through Until.creatfile and Until.getxtsldraw, shows it and calls shangchuan. shangchuan posts
 * the JPEG as Base64 and, when the server answers data "1", clears the old image from the loader
 * caches and calls done(). photoName() and done() are the two points a subclass changes.
 */
package com.cn.alritor.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.alritor.Constant;
import com.cn.alritor.R;
import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.utils.Until;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像: a photo from the camera or the gallery, scaled down and sent as JPEG to the image
 * service under the member's hxid, so image/<hxid>.jpg shows it; then back to my data.
 */
public class Updata_userphoto extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which source a result came from.
	 */
	private static final int SELECT_CAMER = 1, SELECT_PICTURE = 2;
	private ImageView photo_back, photo_image;
	private Button photo_camera, photo_gallery;
	/**
	 * Made anew for each upload and dismissed in both response callbacks.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updata_userphoto);
		photo_back = (ImageView) findViewById(R.id.photo_back);
		photo_image = (ImageView) findViewById(R.id.photo_image);
		photo_camera = (Button) findViewById(R.id.photo_camera);
		photo_gallery = (Button) findViewById(R.id.photo_gallery);
		photo_back.setOnClickListener(this);
		photo_camera.setOnClickListener(this);
		photo_gallery.setOnClickListener(this);
	}

	/** The image's name at the image service. */
	protected String photoName() {
		return LocalUserInfo.getInstance(this).getUserInfo("hxid");
	}

	/** Where the screen goes once the photo is sent, or on back. */
	protected void done() {
		startActivity(new Intent(this, MydataActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_back:
			// Back also leaves through done(), so a subclass decides where both exits go.
			done();
			break;
		case R.id.photo_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SELECT_CAMER);
			break;
		case R.id.photo_gallery:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PICTURE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// A cancelled pick does nothing, and nothing is uploaded.
			return;
		}
		Bitmap bm = null;
		if (requestCode == SELECT_CAMER) {
			// Without an output file, the camera app returns only a small bitmap in the "data"
			// extra.
			bm = (Bitmap) data.getExtras().get("data");
		} else {
			try {
				// Any request code other than SELECT_CAMER lands here; the gallery returns a Uri,
				// which is loaded into a bitmap.
				bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The picked bitmap goes through Until.creatfile under the name "userphoto" and then
		// Until.getxtsldraw; the bitmap that comes back is both shown and uploaded.
		Bitmap small = Until.getxtsldraw(this, Until.creatfile(this, bm, "userphoto"));
		photo_image.setImageBitmap(small);
		shangchuan(small);
	}

	private void shangchuan(Bitmap bitmap) {
		pd = new ProgressDialog(this);
		pd.setMessage("头像上传中...");
		pd.show();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 90 of 100; the bytes are then turned into Base64 text because the photo travels
		// as an ordinary form field.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		RequestParams params = new RequestParams();
		// Base64.DEFAULT inserts a line break every 76 characters, so the text sent is wrapped.
		params.put("photo", Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		// The same name later builds the cache address, so the two must match.
		params.put("username", photoName());
		new AsyncHttpClient().post(getApplicationContext(), Constant.server + "/alritor_imageservice/Photoyasuo",
				params, new AsyncHttpResponseHandler() {
					// The response handler is created on the UI thread, so both callbacks run
					// there and may show toasts and change screens.
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						pd.dismiss();
						try {
							// Any other reply, or a body that is not JSON, closes the dialog but
							// shows nothing and leaves the user on this screen.
							if ("1".equals(new JSONObject(new String(bytes)).getString("data"))) {
								Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
								// The image loader would keep showing the old picture under the same address.
								String url = Constant.server + "/alritor_imageservice/image/" + photoName() + ".jpg";
								MemoryCacheUtil.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
								// Removing the image from both caches makes the next load fetch
								// the new file from the server.
								DiscCacheUtil.removeFromCache(url, ImageLoader.getInstance().getDiscCache());
								done();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
