/*
 * Lets a user send a news tip: a title, a body limited by a weighted character count, a name, a
 * phone number and one picture, either picked from the gallery with cropping or taken with the
 * camera. onActivityResult decodes the chosen picture into the bitmap field. The send button runs
 * upImg, which checks the input on the UI thread and then posts a multipart form through post on a
 * worker thread. The worker reports back only through the Handler h, using msg.what plus the
 * shared msgs text, and h hides the loading view and shows a toast. Preferences read through
 * PerfHelper supply bound account data and hold the camera file path between capture and result.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.dao.Urls;
import com.ellavel.entity.info;
import com.ellavel.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;
import com.utils.RegularUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NewsReporterActivity extends Activity {
	EditText text, text_title, text_phone, text_name;
	/**
	 * Picture to upload, set only in onActivityResult; while it is null, upImg refuses to send.
	 */
	Bitmap bitmap;
	ImageView imageView;
	String imgPath;
	static final String base_url = Urls.main + "/api/upimg1.php";// 记者提交照片地址
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 相册裁剪后输出的文件
	Activity ac;
	public TextView zishu_textView;
	private String mWordTip;
	/**
	 * Budget in weighted units, where getCharacterNum counts a CJK character as two; the tip shows
	 * half of the remainder, so 120 units appear as 60 characters.
	 */
	public int num = 120;// 只能写120个TEXT	
	boolean istongguo = false;
	public ColorStateList csl_h;
	public ColorStateList csl_n;
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter,
				R.anim.xwbl_close_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_reporter);
		ac = this;
		PerfHelper.getPerferences(ac);
		csl_h= getResources().getColorStateList(R.color.share_texttoast_color);
		csl_n= getResources().getColorStateList(android.R.color.black);
		findView();
		// The first tip is fixed at 60, which equals num / 2 for an empty body.
		mWordTip = String.format(
				getResources().getString(com.ellavel.wb.R.string.share_text_tip), "60");
		zishu_textView.setText(mWordTip);
		text.addTextChangedListener(new TextWatcher() {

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
			public void afterTextChanged(Editable s) {
				// Worked example: a body of "ab" plus ten CJK characters weighs 2 + 10×2 = 22, so
				// number is 98 and the tip shows 49.
				int number = num - getCharacterNum(text.getText().toString());
				mWordTip = String.format(
						getResources().getString(com.ellavel.wb.R.string.share_text_tip), ""
								+ number / 2);
				zishu_textView.setText(mWordTip);
				// istongguo turns true only when the count is over num, and upImg then refuses
				// to send.
				if (number < 0) {
					istongguo = true;
					zishu_textView.setTextColor(csl_h);
				}else{
					istongguo = false;
					zishu_textView.setTextColor(csl_n);
				}
				selectionStart = text.getSelectionStart();
				selectionEnd = text.getSelectionEnd();
				// Once one character (one or two units) takes the counted length over num, the
				// character just before the cursor is removed; the edit re-enters
				// afterTextChanged, which recounts and updates the tip again.
				if (getCharacterNum(text.getText().toString()) > num) {
					// Only an overshoot of one or two units is trimmed; a larger jump, such as a
					// pasted block, stays in place with the tip in the highlight colour and
					// istongguo true, so sending is blocked until the user shortens it.
					if (number >= -2) {
						s.delete(selectionStart - 1, selectionEnd);
						text.setSelection(selectionEnd);
					}
				}
			}

			private CharSequence temp;// 监听前的文本

			private int selectionStart;

			private int selectionEnd;
		});
	}

	/**
	 * 统计文字长度，中文字符计为两个
	 * 
	 * @param content要统计的文字
	 */
	public static int getCharacterNum(String content) {
		// Null and empty both weigh 0; otherwise each code unit counts once and getChineseNum adds
		// one more for each wide one, so "ab中" weighs 3 + 1 = 4.
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			return (content.length() + getChineseNum(content));
		}
	}

	/**
	 * 遍历出字符串中的中文
	 * 
	 * @param s
	 *            String 要统计的字符串
	 * @return int 中文字符串的个数
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// The cast to byte keeps the low 8 bits with sign, and the cast back sign-extends, so
			// code units 0–127 return unchanged and are not counted, while CJK and most other
			// units above 127 change and are counted; units from 0xFF80 up survive the round trip
			// and are not counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	public void things(View v) {
	}

	public void findView() {
		zishu_textView = (TextView) findViewById(R.id.share_textview);
		imageView = (ImageView) findViewById(R.id.rep_img);
		text_title = (EditText) findViewById(R.id.rep_title);
		text = (EditText) findViewById(R.id.rep_content);
		text_name = (EditText) findViewById(R.id.reporter_name);
		text_phone = (EditText) findViewById(R.id.reporter_phone);
		// Overlay shown while a send runs; h hides it again when any result arrives.
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		loading_text = (TextView) loading.findViewById(com.ellavel.wb.R.id.loading_text);
		loading_text.setText("正在发送......");
		imageView.setOnClickListener(clickListener);
		findViewById(R.id.send).setOnClickListener(clickListener);
		findViewById(R.id.back).setOnClickListener(clickListener);
	}

	TextView loading_text = null;
	String msgs = "";
	View loading;
	/**
	 * 对按钮添加click事件
	 * */
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rep_img:
				// Each of the two choices launches an activity whose result returns to
				// onActivityResult with request code 1 for the gallery or 2 for the camera.
				new android.app.AlertDialog.Builder(ac)
						.setTitle("图片选择")
						.setPositiveButton("调用相册",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										/* 利用系统自带调用系统相册类库 */
										intent.setAction(Intent.ACTION_GET_CONTENT);
										/* 取得相片后返回本画面 */   
										intent.setType("image/*");
										// These extras ask the picker to crop and to write a JPEG
										// to imageUri instead of returning data in the Intent, so
										// onActivityResult decodes that file.
										intent.putExtra("crop", "true");
			                            intent.putExtra("scale", true);
			                            intent.putExtra("return-data", false);
			                            intent.putExtra("output", imageUri);
			                            intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			                            intent.putExtra("noFaceDetection", true);
			                            ac.startActivityForResult(intent, 1);
									}
								})
						.setNegativeButton("照相拍摄",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										
										/* 指定调用相机拍照后照片的储存路径 */
										File imageFile = new File(FileUtils.sdPath,
												"/image/" +String.valueOf( System.currentTimeMillis() ) + ".png"); // 原图path
										File imgFile = new File(FileUtils.sdPath + "/image");
										if (!imgFile.exists()) {
											imgFile.mkdirs();
										}
										Uri tempImgUri = Uri.fromFile(imageFile);

										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												tempImgUri);
										// The path is saved in preferences under "image" so that
										// onActivityResult can read it back when the camera
										// returns.
										PerfHelper.setInfo("image", imageFile.getAbsolutePath());
										intent.putExtra("return-data", true);
										ac.startActivityForResult(intent, 2);
									}
								}).show();
				break;
			case R.id.send:
				upImg();
				break;
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.xwbl_close_enter,
						R.anim.xwbl_close_exit);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean flag = false;
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event finishes the screen; the matching key-up goes to the default
			// dispatch.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				overridePendingTransition(R.anim.xwbl_close_enter,
						R.anim.xwbl_close_exit);
				flag = true;
			} else {
				flag = super.dispatchKeyEvent(keyEvent);
			}
			break;
		default:
			flag = super.dispatchKeyEvent(keyEvent);
			break;
		}
		return flag;
	}

	/**
	 * Built when the activity is created on the UI thread, so messages sent from the upload thread
	 * are handled on the UI thread, where views and toasts may be touched. msg.what is the server
	 * code: 1 shows success and closes the screen, 0 and 2 show failure, 3 shows msgs, and any
	 * other value only hides the loading view.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loading.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
				Utils.showToast("发送失败");
				break;
			case 1:
				Utils.showToast("发送成功");
				// The back branch of onKeyDown never reads the event, so passing null simply
				// finishes the screen.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case 2:
				Utils.showToast("发送失败");
				break;
			case 3:
				Utils.showToast(msgs);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Fixed crop output location, shared by the gallery intent and onActivityResult.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	private boolean isConSpeCharacters(String string) {
		System.out.println(Pattern.matches("[[一-龥]*[a-z]*[A-Z]]*", string));
		return Pattern.matches("[[一-龥]*[a-z]*[A-Z]]*", string);
	}

	private void upImg() {
		hideInput();

		final String title = text_title.getText().toString();
		final String dec = text.getText().toString();
		final String user = text_name.getText().toString();
		final String phone = text_phone.getText().toString();
		// Checks run in order: missing picture, empty body, then over-length body. Each failure
		// sets msgs and goes through h with code 3, so the text appears as a toast and nothing is
		// sent.
		if (bitmap == null) {
			msgs = "图片不能为空";
			h.sendEmptyMessage(3);
		} else if (dec == null
				|| dec.length() == 0) {
			msgs = "内容不能为空";
			h.sendEmptyMessage(3);
		} else {
			if(istongguo){
				msgs = "最多不超过60字";
				h.sendEmptyMessage(3);
				return;
			}
			loading.setVisibility(View.VISIBLE);
			// Network work runs off the UI thread; results return only through h, and msgs is
			// written before each sendEmptyMessage.
			new Thread() {

				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					System.out.println(user+" "+dec);
					map.put("title", title);
					map.put("content", dec);
					map.put("phone", phone);
					String wibo_avatar=null;
					String type="";
					// The Sina binding is checked before the QQ one, so when both are set the Sina
					// avatar and type "s" are used.
					if(PerfHelper.getBooleanData("p_share_state_settingsina")){
						wibo_avatar = PerfHelper.getStringData("p_share_user_image_settingsina");
						type="s";
					}else if(PerfHelper.getBooleanData("p_share_state_settingqq")){
						wibo_avatar = PerfHelper.getStringData("p_share_user_image_settingqq");
						type="q";
					}
					map.put("type", type);
					// With no account bound, wibo_avatar stays null and the avatar is sent empty.
					map.put("avatar", wibo_avatar == null ? "" : wibo_avatar+"/120");
					// The name falls back from the typed name to the bound account name, and then
					// to the anonymous default.
					String aname = "匿名";
					if(user.length() > 0){
						aname = user;
					}else if(PerfHelper.getBooleanData("p_share_state_settingsina")){
						aname = PerfHelper.getStringData("p_share_name_settingsina");
					}else if(PerfHelper.getBooleanData("p_share_state_settingqq")){
						aname = PerfHelper.getStringData("p_share_name_settingqq");
					}
					map.put("name", aname);
					map.put("uid", PerfHelper.getStringData("p_user_setting"));
					map.put("e", JniUtils.getkey());
					map.put("platform", "a");
					map.put("pid", FinalVariable.pid);
					map.put("mobile", URLEncoder.encode(android.os.Build.MODEL));
					InputStream buf;
					try {
						if (bitmap!=null) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							// The bitmap is re-encoded as JPEG at quality 70 and sent as the
							// "filedata" part named test.jpg.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
							byte[] content = out.toByteArray();
							FormFile[] fp = {
									new FormFile("test.jpg", content,"filedata","application/x-jpg")};
							// post turns a Throwable that is not an Exception, such as running
							// out of memory, into an Exception that lands in the catch block.
							buf = post(base_url, map, fp);
						} else {
							buf = post(base_url, map, null);
						}
						int len;
						StringBuffer sb = new StringBuffer();
						byte[] buffer = new byte[1024];
						// Reads the whole response stream in 1024-byte chunks before parsing it.
						while ((len = buf.read(buffer)) != -1) {
							sb.append(new String(buffer, 0, len));
						}
						buf.close();
						// The reply must be JSON with string fields "code" and "msg"; a missing
						// field, or a code that doesn't parse as an integer, throws, and the catch
						// reports the exception text with code 3.
						JSONObject json = new JSONObject(sb.toString());
						System.out.println(json);
						info in = new info();
						in.code = json.getString("code");
						in.msg = json.getString("msg");
						msgs = in.code;
						// For example, code "1" becomes msg.what 1, which shows the success toast
						// and closes the screen.
						h.sendEmptyMessage(Integer.parseInt(msgs));
					} catch (Exception e) {
						e.printStackTrace();
						// Exceptions from post already carry a user-facing message (network
						// failure or picture too large), and that message becomes the toast.
						msgs = e.getMessage();
						h.sendEmptyMessage(3);
					}
				}
			}.start();
		}
	}

	/**获得一个bitmap*/
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// try-with-resources closes the stream on every path. The result is null when the file is
		// missing, when the data can't be decoded, or when decoding throws; only the last of these
		// shows a toast.
		try (InputStream in = this.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (Throwable e) {
			Toast.makeText(this, "图片太大", 1000).show();
			e.printStackTrace();
		}
		return bitmap;
	}

	/**接收返回结果 1.相册 2.拍照*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Preferences are loaded again here, before the camera path is read from them.
		PerfHelper.getPerferences(this);
		// A cancelled pick or capture keeps the picture chosen earlier.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 1) {// 从相册中的返回
			try {
				// imageUri is always set from the field initializer, so this branch decodes
				// whatever the crop wrote to that temp file.
				if (imageUri != null) {
					bitmap = decodeUriAsBitmap(imageUri);
					imageView.setImageBitmap(bitmap);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {// 拍照后的返回
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height, one sixteenth of
				// the pixels; a 4000×3000 photo becomes 1000×750.
				options.inSampleSize = 4;
				// Reads the path saved under "image" when the camera was launched; a failed decode
				// leaves bitmap null, which upImg then rejects.
				bitmap = BitmapFactory.decodeFile(PerfHelper.getStringData("image"),options);
				imageView.setImageBitmap(bitmap);
			} catch (Throwable e) {//图片巨大
				e.printStackTrace();
				Utils.showToast("图片太大");
			}
		} 
	}

	private void hideInput() {
		// Focus moves to the body field so that its window token can be used to hide the keyboard.
		text.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	/**
	 * 校验邮箱或者手机号格式
	 * */
	private boolean isTelOrMail(String text) {
		// Accepts an email that RegularUtils.isEmail approves or exactly 11 digits; null, empty
		// and the literal text "null" are rejected.
		if (text != null && !"".equals(text) && !"null".equals(text)
				&& (RegularUtils.isEmail(text) || text.matches("[0-9]{11}"))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back always finishes the screen; other keys go to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * 直接通过HTTP协议以multipart/form-data方式提交参数和文件到服务器
	 * 
	 * @param actionUrl
	 *            上传路径
	 * @param params
	 *            请求参数 key为参数名 value为参数值
	 * @param files
	 *            上传文件
	 */
	public InputStream post(String actionUrl, Map<String, String> params,
			FormFile[] files) throws Exception {
		try {
			// A random UUID serves as the part boundary. Each form field is written as
			// "--boundary", a Content-Disposition line with the field name, a blank line, the
			// value and a CRLF.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--", LINE_END = "\r\n";
			String MULTIPART_FORM_DATA = "multipart/form-data"; // 内容类型

			URL url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);

			StringBuilder sb = new StringBuilder();
			DataOutputStream outStream = new DataOutputStream(conn
					.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					sb
							.append("Content-Disposition: form-data; name=\""
									+ entry.getKey() + "\"" + LINE_END
									+ LINE_END);
					sb.append(entry.getValue());
					sb.append(LINE_END);
				}
				// All text fields go out in one write, encoded by getBytes() with the platform
				// default charset.
				outStream.write(sb.toString().getBytes());
			}

			if (files != null) {
				// Each file part gets the same boundary line, a disposition header with form name
				// and file name, its content type, a blank line, the raw bytes and then a CRLF.
				for (FormFile file : files) {// 发送文件数据
					String header = "Content-Disposition: form-data;name=\""
							+ file.getFormname() + "\"" + ";filename=\""
							+ file.getFilname() + "\""
							+ LINE_END;
					String contentTypeHeader = "Content-Type: "
							+ file.getContentType() + LINE_END + LINE_END;
					sb.setLength(0);
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					sb.append(header);
					sb.append(contentTypeHeader);
					outStream.write(sb.toString().getBytes());
					outStream.write(file.data, 0, file.data.length);
					outStream.write(LINE_END.getBytes());
				}

				// The closing marker is the boundary with "--" on both sides.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes(); // 数据结束标志
				outStream.write(end_data);
			}

			outStream.flush();
			outStream.close();
			// Reading the status sends the request; any code other than 200 is thrown and then
			// rewrapped by the Exception catch below as the network message.
			int responseCode = conn.getResponseCode();
			if (responseCode != 200)
				throw new RuntimeException("请求url失败");
			// The caller reads and closes this stream.
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			// Every Exception, including the non-200 case, becomes one generic network message, so
			// the caller never sees the original cause.
			throw new Exception("网络异常：请确认是否已打开网络连接");
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception("图片太大");
		}
	}

	/**
	 * 上传文件封装类
	 * */
	public class FormFile {
		/* 上传文件的数据 */
		private byte[] data;
		/* 文件名称 */
		private String filname;
		/* 请求参数名称 */
		private String formname;
		/* 内容类型 */
		private String contentType = "application/octet-stream"; // 内容类型

		/**
		 * A null form name falls back to "file" and a null content type keeps
		 * application/octet-stream; the data and file name are stored as given.
		 */
		public FormFile(String filname, byte[] data, String formname,
				String contentType) {
			this.data = data;
			this.filname = filname;
			this.formname = formname;
			if (this.formname == null)
				this.formname = "file";
			if (contentType != null)
				this.contentType = contentType;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public String getFilname() {
			return filname;
		}

		public void setFilname(String filname) {
			this.filname = filname;
		}

		public String getFormname() {
			return formname;
		}

		public void setFormname(String formname) {
			this.formname = formname;
		}

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

	}
}
