/*
 * Shows one image, either from a web URL or from a local file path, in a view that responds to
 * taps, and saves it as a JPEG under the external storage directory. newInstance puts the URL in
 * the arguments, onCreate reads it into mImageUrl, onCreateView builds the views and the save
 * button, and onActivityCreated sets up the shared ImageLoader and starts loading. There are two
 * ways to save, and both end in savePicture. The save button downloads the image again on a worker
 * thread through getHttpBitmap. A long press on the loaded image saves the bitmap already in
 * memory. The fields strings and filename are shared by these handlers and are overwritten on
 * every save.
 */
package com.cn.alritor.me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cn.alritor.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    private ImageView saveImg;
    /**
     * Worked out once, when the class loads: the external storage root if the card is mounted,
     * otherwise a fixed fallback path.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存到SD卡  
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/jinchi_img";//保存的确切位置  
    DisplayImageOptions options;
    String filename;
    /**
     * The "url" key must match the key onCreate reads back.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * 创建一个新的 实例
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the fragment is not built through newInstance. The later contains and
        // split calls on it need a non-null value.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }
    /**
     * Holds the most recent URL split on "/". The save button and the long-press handlers write it
     * before they pick filename.
     */
    String[] strings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);

        // A single tap on the photo finishes the host activity, which closes the viewer.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }

        });
        saveImg = (ImageView) v.findViewById(R.id.save_img);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strings = mImageUrl.split("/");
                if (mImageUrl.contains(".jpg")) {
                    filename = strings[5].toString();
                } else {
                    filename = strings[6].toString();
                }
                String picturename = Environment.getExternalStorageDirectory() + "/jinchi_img/" + filename + ".jpg";
                File file_btn = new File(picturename);

                // If the target file already exists, the user only gets a toast and nothing is
                // downloaded.
                if (file_btn.exists()) {
                    Toast.makeText(getActivity(), "图片已保存过,请在sdcard/jinchi_img/" + filename + ".jpg 查看", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("jiajdsaj", System.currentTimeMillis() + "wozhixingle jkadshdasdsa");
                    // The download runs off the main thread; the save, or the failure's message,
                    // comes back to it.
                    new Thread() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = getHttpBitmap(mImageUrl);
                            saveImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null bitmap means getHttpBitmap failed: bad URL, I/O error
                                    // or undecodable data.
                                    if (bitmap == null) {
                                        Toast.makeText(getActivity(), "下载错误", Toast.LENGTH_SHORT).show();
                                    } else {
                                        savePicture(bitmap, filename);
                                    }
                                }
                            });
                        }
                    }.start();
                }

            }
        });
        return v;
    }


    /**
     * Blocks while it opens and reads the URL stream, so it must run off the main thread; Android
     * rejects network access on the main thread. It returns the decoded bitmap, or null when the
     * URL is malformed, the read fails or decodeStream cannot decode the bytes. Exceptions are
     * only printed.
     */
    private Bitmap getHttpBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL pictureUrl = new URL(imageUrl);
            InputStream in = pictureUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Writes the bitmap to the save directory as filename plus ".jpg". mkdir creates only the last
     * directory level, so the storage root must already exist. If a file with that name is there,
     * nothing happens. Otherwise the bitmap is compressed as JPEG at quality 100, the media
     * scanner is told about the folder and the file so they show up in the gallery, and a toast
     * confirms the save. If the stream fails, the error is logged and no toast is shown.
     */
    @SuppressLint("LongLogTag")
    private void savePicture(Bitmap bitmap, String filename) {
       final String pictureName = Environment.getExternalStorageDirectory() + "/jinchi_img/" + filename + ".jpg";
        File fileMenu = new File(Environment.getExternalStorageDirectory() + "/jinchi_img/");
        if (!fileMenu.exists()) {
            fileMenu.mkdir();
        }
        File filename2 = new File(pictureName);
        if (!(filename2.exists())) {
            File file = new File(pictureName);
            FileOutputStream out;
            try {
                out = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Log.e("success--->>>", "lalalalallalalala");
                // Both scan broadcasts are sent only after the stream is closed, so the scanner
                // sees a complete file.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileMenu)));
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(pictureName)));
                Toast.makeText(getActivity(), "图片已保存至  jinchi_img/" + filename + ".jpg", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("udisajsdanbjhgcdjpkgm;luy", e.getMessage());

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("dsaghkihjvcil,mdfkjf", e.getMessage());
            }
        }
    }

    /**
     * Runs after onCreateView, because the listeners below use mImageView, progressBar, saveImg
     * and mAttacher. The config uses 3 loader threads at reduced priority, LIFO order so the
     * newest request runs first, a 50 MB / 100-file disc cache named by MD5 of the URI, and 5 s
     * connect and 30 s read timeouts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUserVisibleHint(true);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCache(new WeakMemoryCache())

                .memoryCacheExtraOptions(480, 800) // maxwidth,max height，即保存的每个缓存文件的最大长宽
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You
                // can
                // pass
                // your
                // own
                // memory
                // cache
                // implementation你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100) // 缓存的文件数量

                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000) // connectTimeout
                        // (5
                        // s),
                        // readTimeout
                        // (30
                        // s)超时时间
                )
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);


        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_INT scales down by
        // an integer sample size while decoding, which limits memory for large images.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // Any string containing "http" is loaded over the network. Anything else is treated as a
        // path on the device.
        if (mImageUrl.contains("http")) {
            Log.e("-1-23--132-", "123213312321312");
            ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Each listed failure type hides the save button, so a failed image cannot be
                    // saved. A toast then reports the reason.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            saveImg.setVisibility(View.GONE);
                            break;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);

                    // Registered only after loading succeeds, so loadedImage is always a real
                    // bitmap when the user long-presses.
                    view.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {


                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage("正在保存...");
                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            // String.split never returns null elements, so the first test decides
                            // the result: any URI with six or more segments uses strings[5]. A URI
                            // with fewer segments fails on that index before any other test is
                            // reached.
                            strings = imageUri.split("/");
                            if (strings[5] != null) {
                                filename = strings[5].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[4] != null) {
                                filename = strings[4].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[3] != null) {
                                filename = strings[3].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[2] != null) {
                                filename = strings[2].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[1] != null) {
                                filename = strings[1].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[0] != null) {
                                filename = strings[0].toString();
                                savePicture(loadedImage, filename);

                            }

                            // Returning true consumes the long press, so no other click handling
                            // follows it.
                            return true;
                        }
                    });
                    mAttacher.update();
                    Log.e("---->>>>>", imageUri);
                }

            });
        } else {
            // A local file is already on the device, so the save button is hidden for this branch.
            saveImg.setVisibility(View.GONE);
            Log.e("1132", "---------");
            ImageLoader.getInstance().displayImage("file://" + mImageUrl, mImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            saveImg.setVisibility(View.GONE);
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            saveImg.setVisibility(View.GONE);
                            break;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);

                    view.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {


                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage("正在保存...");
                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            // With the example path above, strings[5] is "0", so the long press
                            // saves the image as 0.jpg.
                            strings = imageUri.split("/");
                            if (strings[5] != null) {
                                filename = strings[5].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[4] != null) {
                                filename = strings[4].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[3] != null) {
                                filename = strings[3].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[2] != null) {
                                filename = strings[2].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[1] != null) {
                                filename = strings[1].toString();
                                savePicture(loadedImage, filename);
                            } else if (strings[0] != null) {
                                filename = strings[0].toString();
                                savePicture(loadedImage, filename);

                            }

                            return true;
                        }
                    });
                    mAttacher.update();
                    Log.e("---->>>>>", imageUri);
                }

            });
        }
    }

}
