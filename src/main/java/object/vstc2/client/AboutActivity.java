/*
 * Shows the about screen and runs an update check on request. Tapping the underlined text shows a
 * spinner and starts a thread that fetches an XML manifest, reads ver and downloadurl from its
 * first PnPCam element and compares ver with the installed version name. The thread posts code 0
 * (up to date), 1 (newer) or 2 (failure) to getHandler on the main thread. Choosing update builds
 * progressDialog and calls downLoad, whose thread saves the APK to external storage, reports
 * progress to downhandler through send, and at the end calls down(), which opens the installer
 * through update(). The fields ver, downloadurl, fileLength and downloadLength are shared between
 * these worker threads and the handlers.
 */
package object.vstc2.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.jszxsm.client.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 关于
 * 
 */
public class AboutActivity extends Activity {
	/**
	 * Address of the XML update manifest fetched by getUpdate; the check accepts only an HTTP 200
	 * response from it.
	 */
	private static final String uriUpdate = "https://update.example/Updates/2001/app.xml";
	/**
	 * 保存到sdcard上的文件名定义
	 */
	private static final String UPDATE_SAVENAME = "update.apk";

	private static final String LOG_TAG = "AboutActivity";
	private TextView tvUpdate = null;
	private TextView tvAbout = null;
	private Button btnOK = null;	
	private Button btnAboutOK = null;
	private TextView tvOnlineCD;
	private TextView tvOnlineCDURL;

	/**
	 * Spinner shown by checkUpdate while the manifest request runs; each getHandler case 0, 1 and
	 * 2 dismisses it.
	 */
	private ProgressDialog vserprogressdialog = null;
	/**
	 * Written on the check thread and later read by getHandler for the new-version message and the
	 * download call; the thread sets both before it sends its message.
	 */
	private String ver = null;
	private String downloadurl = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "AboutActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.top_bg);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				drawable.setDither(true);
				layout.setBackgroundDrawable(drawable);
		
		vserprogressdialog = new ProgressDialog(this);
		vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vserprogressdialog.setMessage(getString(R.string.searching_tip));

		tvUpdate = (TextView) findViewById(R.id.checkupdate_shou);
		tvUpdate.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		tvUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkUpdate();
			}
		});
		btnAboutOK = (Button) findViewById(R.id.btnAboutOK);
		btnAboutOK.setOnClickListener(new OnClickListener() {			 

			@Override
			public void onClick(View v) {
				finish();				
			}
			
		});

		btnOK = (Button) findViewById(R.id.back);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Shows the spinner and returns at once; the result arrives later as a message to getHandler.
	 */
	private void checkUpdate() {
		vserprogressdialog.show();
		getUpdate();
	}
	/**
	 * 从服务器获取更新数据，分析判断是否有更新
	 */
	private void getUpdate() {
		// Network and parsing run off the main thread, and results return as message codes because
		// only the main thread may touch the dialogs.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate);
					HttpURLConnection http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET");
					// 6000 ms connect timeout; a timeout raises IOException, which is reported as
					// code 2.
					http.setConnectTimeout(6000);
					if (http.getResponseCode() == 200) {
						InputStream is = http.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						// 不展开实体引用
						factory.setExpandEntityReferences(false);
						try {
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document doc = builder.parse(is);
							// Only the first PnPCam element and its first ver and downloadurl
							// children are read; a missing element or empty text throws
							// NullPointerException, caught below as code 2.
							Element em = (Element) doc
									.getElementsByTagName("PnPCam").item(0);
							ver = em.getElementsByTagName("ver").item(0)
									.getFirstChild().getNodeValue();
							downloadurl = em.getElementsByTagName("downloadurl")
									.item(0).getFirstChild().getNodeValue();
							// Code 1 only when compareVersion is positive; an equal or older
							// server version gives code 0, and a null installed version name ends
							// in the NullPointerException branch.
							if (compareVersion(ver, getVersionName()) > 0) {
								Message msg = new Message();
								msg.what = 1;
								getHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 0;
								getHandler.sendMessage(msg);
							}

						} catch (SAXException | NullPointerException e) {
							e.printStackTrace();
							getHandler.sendEmptyMessage(2);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							getHandler.sendEmptyMessage(2);
						}
					} else {
						getHandler.sendEmptyMessage(2);
					}
					// Reached only when no IOException was thrown above.
					http.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					getHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					getHandler.sendEmptyMessage(2);
				}
			}

		}.start();

	}
	/**
	 * 按数字段比较版本号（1.10 新于 1.9），a 较新时大于 0
	 */
	static int compareVersion(String a, String b) {
		// Compares segment by segment, padding the shorter version with zeros, and returns the
		// first nonzero difference. Example: "1.10" against "1.9" compares 1 with 1, then 10 with
		// 9, so the result is positive; "2.0" against "2" compares 0 with a padded 0 and returns
		// 0.
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			int d = Integer.compare(i < x.length ? versionPart(x[i]) : 0,
					i < y.length ? versionPart(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
	private static int versionPart(String part) {
		// Keeps only the leading digits, since the regex removes the first non-digit and
		// everything after it: "3beta" gives 3, and "rc1" gives an empty string, which is read as
		// 0.
		String digits = part.replaceAll("\\D.*", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
	/**
	 * 获取应用的版本名称
	 */
	private String getVersionName() {
		// Returns null when the package lookup fails.
		PackageManager packageManager = this.getPackageManager();
		String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	/**
	 * 更新提示框及相关逻辑判断
	 */
	private Handler getHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built on the main thread along with the activity, so messages are handled there: 0
			// reports that the app is up to date, 1 offers the download, 2 shows the no-network
			// toast.
			switch (msg.what) {
			case 0:
				vserprogressdialog.dismiss();
				AlertDialog.Builder no = new AlertDialog.Builder(
						AboutActivity.this);
				no.setTitle(getResources().getText(
						R.string.update_result));
				no.setMessage(getResources().getText(
						R.string.updateversion));
				no.setPositiveButton(getResources().getText(
						R.string.str_ok),
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
				no.create().show();
				break;
			case 1:
				vserprogressdialog.dismiss();
				AlertDialog.Builder newVersion = new AlertDialog.Builder(
						AboutActivity.this);
				newVersion.setTitle(getResources().getText(
						R.string.update_result));
				// The message joins the installed version name and the server's ver.
				newVersion.setMessage(getResources().getText(
						R.string.updates)
						+ getVersionName()
						+ ","
						+ getText(R.string.updatess) + ver);

				newVersion.setPositiveButton(
						getResources().getText(R.string.str_update),
						new AlertDialog.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								// When external storage is not mounted, the click only closes the
								// dialog.
								if (isSDCardValid()) {
									try {
										/**
										 * 如果sdcard存在，则进行联网更新操作
										 */
										progressDialog = new ProgressDialog(
												AboutActivity.this);
										// progressDialog must exist before downLoad, which shows
										// it at once; downhandler and down() update it later.
										progressDialog
												.setTitle(getResources()
														.getText(
																R.string.downloading));
										progressDialog
												.setMessage(getResources()
														.getText(
																R.string.downwait));
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										/**
										 * 下载apk，成功则进行安装
										 */
										downLoad(downloadurl);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
				// A null listener means this button only closes the dialog.
				newVersion.setNegativeButton(
						getResources().getText(R.string.str_noupdate), null);
				newVersion.create().show();
				break;
			case 2:
				vserprogressdialog.dismiss();
				Toast.makeText(AboutActivity.this, R.string.nonet,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * fileLength comes from the response Content-Length, which is -1 when the server leaves it
	 * out; downloadLength holds a percentage, not a byte count.
	 */
	private int fileLength;
	private int downloadLength = 0;
	/**
	 * Applies download progress on the main thread: 0 sets the dialog maximum in whole megabytes,
	 * 1 shows the percentage, 2 closes the dialog, 3 closes it and shows the no-network toast.
	 */
	Handler downhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressDialog.setMax(fileLength / 1024 / 1024);
					break;
				case 1:
					progressDialog.setMessage(""
							+ getResources().getText(R.string.alreadydown)
							+ downloadLength + "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("info", "下载完成");
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(AboutActivity.this, R.string.nonet,
							Toast.LENGTH_LONG).show();
					Log.d("info", "下载失败");
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Wraps a code in a Message for downhandler, so the download thread never touches the dialog
	 * directly.
	 */
	private void send(int i){
		Message msg = new Message();
		msg.what = i;
		downhandler.sendMessage(msg);
	}
	/**
	 * 下载完毕，提前安装apk
	 */
	void down() {
		// Posted to downhandler, so the dialog cancel, the toast and the installer launch run on
		// the main thread after the file is closed.
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(
						AboutActivity.this,
						getResources().getText(
								R.string.downloadinstall),
						Toast.LENGTH_LONG).show();
				update();
			}
		});
	}
	/**
	 * 安装apk，提示是否安装
	 */
	void update() {
		Log.i("info", "开始安装!");
		// Same path that downLoad writes, so the installer opens the file just downloaded.
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		// ACTION_VIEW with the package-archive MIME type passes the file to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * 文件下载
	 */
	private void downLoad(final String url) {
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = http.execute(get);
					HttpEntity entity = response.getEntity();
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = null;
					if (fileLength > 0 || is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);
						fos = new FileOutputStream(file);
						int count = 0;
						// Reads up to 1 MB per call; each chunk is written and then reported with
						// code 1.
						byte[] buf = new byte[1024 * 1024];
						downloadLength = 0;
						// Sent before the first read so the handler can set the maximum from
						// fileLength.
						send(0);
						do {
							int numRead = is.read(buf);
							// At end of stream the file is flushed and closed before down() starts
							// the installer.
							if (numRead == -1) {
								fos.flush();
								fos.close();
								down();
								break;
							}
							count += numRead;
							// The long product keeps count*100 from overflowing int; for example
							// 524288 of 2097152 bytes gives 25. With an unknown length the value
							// stays 0.
							downloadLength = fileLength > 0 ? (int) (count * 100L / fileLength) : 0;
							fos.write(buf, 0, numRead);
							send(1);

						} while (true);
					} else {
						send(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Request or stream failures send code 3, which closes the dialog and shows
					// the no-network toast.
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}
		}.start();
	}
	/**
	 * 判断SDCard是否存在
	 */
	private boolean isSDCardValid() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as not valid.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
}
