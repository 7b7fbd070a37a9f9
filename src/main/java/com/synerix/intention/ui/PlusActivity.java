/*
 * Shows a full-screen plus menu of six items that fly in around a centre button, then sends the
 * tapped item to a publish screen, the system image picker or the camera. onCreate reads optional
 * tag extras and builds the views, and onResume colours them for night or day mode and starts the
 * first item's in-animation. Animation listeners chain the rest of the flow: item1in starts the
 * other five items, item6in re-enables dismissal, the click animation launches the chosen target,
 * and the centre button's right rotation plays every out-animation until item1out closes the
 * activity. Picker and camera results return to onActivityResult, which forwards the image path,
 * plus any tag extras, to the next screen.
 */
package com.synerix.intention.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.PicSelector;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.n2menu.ImageZoomForPicture;
import com.synerix.intention.n2menu.PublishCameraActivity;
import com.synerix.intention.n2menu.PublishSentenceActivity;
import com.synerix.intention.n2menu.PublishSubtitleActivity;
import com.synerix.intention.n2menu.PublishTucaoActivity;
import com.synerix.intention.n2mine.CheckPostActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.ui.base.NightModeInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlusActivity extends BaseActivity implements View.OnClickListener, NightModeInterface {

	private ImageButton satelliteMenu;
	private RelativeLayout rl_screen;

	/**
	 * Menu.FIRST is 1, so these six codes run from 1 to 6; they only label which item was tapped
	 * and are read back from menu_select.
	 */
	public final int MY_MENU_CHECKPOST = Menu.FIRST;
	public final int MY_MENU_PICTRUE = Menu.FIRST + 1;

	public final int MY_MENU_CAMERA = Menu.FIRST + 2;
	public final int MY_MENU_SUBTITLE = Menu.FIRST + 3;
	public final int MY_MENU_TUCAO = Menu.FIRST + 4;
	public final int MY_MENU_SENTENCE = Menu.FIRST + 5;

	private Animation item1in;
	private Animation item2in;
	private Animation item3in;
	private Animation item4in;
	private Animation item5in;
	private Animation item6in;
	private Animation item6out;
	private Animation item5out;
	private Animation item4out;
	private Animation item3out;
	private Animation item2out;
	private Animation item1out;
	private Animation roteleft;
	private Animation roteright;
	private LinearLayout myitem1;
	private LinearLayout myitem2;
	private LinearLayout myitem3;
	private LinearLayout myitem4;
	private LinearLayout myitem5;
	private LinearLayout myitem6;
	private Animation item_select;
	/**
	 * Set in onClick before the click animation plays and read when that animation ends; it stays
	 * 0, matching no case, until an item is tapped.
	 */
	private int menu_select;

	Animation.AnimationListener leftAnimationListener;
	Animation.AnimationListener rightAnimationListener;
	Animation.AnimationListener item1inAnimationListener;
	Animation.AnimationListener item2inAnimationListener;
	Animation.AnimationListener item3inAnimationListener;
	Animation.AnimationListener item4inAnimationListener;
	Animation.AnimationListener item5inAnimationListener;
	Animation.AnimationListener item6inAnimationListener;
	Animation.AnimationListener item1outAnimationListener;
	Animation.AnimationListener item2outAnimationListener;
	Animation.AnimationListener item3outAnimationListener;
	Animation.AnimationListener item4outAnimationListener;
	Animation.AnimationListener item5outAnimationListener;
	Animation.AnimationListener item6outAnimationListener;
	Animation.AnimationListener item_selectAnimationListener;

	private TextView t1;
	private TextView t2;
	private TextView t3;
	private TextView t4;
	private TextView t5;
	private TextView t6;
	private RelativeLayout rl_bottom0;
	private AppContext appContext;

	/**
	 * Path of the chosen or captured image, filled in onActivityResult just before it is
	 * forwarded.
	 */
	private String picPath;
	Bundle bd;// 用于接收从其他界面传递过来的值
	private boolean isActiveIn = false; // 是否从其他界面带参数跳转过来
	/**
	 * Keeps "0" only when no extras arrive; if extras arrive without these keys, Bundle.getString
	 * gives null for both.
	 */
	private String tag_id = "0";
	private String tag = "";
	public static final String TAG = PlusActivity.class.getName();
	/**
	 * Request code used when handing a picked image to the zoom screen.
	 */
	private static final int PHOTO_TO_ZOOM = 1024;
	/**
	 * Camera output file; it is saved in onSaveInstanceState and restored in onCreate so the path
	 * survives recreation while the camera app is in front.
	 */
	private File capturefile;
	private static final int PHOTO_WITH_CAMERA = 1010;
	private static final int PHOTO_WITH_DATA = 1020;
	
	// 拍照保存的目录
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// Restores the camera output file saved by onSaveInstanceState, so a camera result can
		// still be matched to its file.
		if (savedInstanceState != null
				&& savedInstanceState.getString("capturefile") != null) {
			capturefile = new File(savedInstanceState.getString("capturefile"));
		}
		// Any exception while inflating or wiring views is only printed, and the activity keeps
		// running.
		try {

			setContentView(R.layout.myjiahao_menu);

			bd = this.getIntent().getExtras();
			// Extras of any kind mark the launch as coming from another screen, and tag_id and tag
			// are then forwarded to every publish screen.
			if (bd != null) {
				isActiveIn = true;
				tag_id = bd.getString("tag_id");
				tag = bd.getString("tag");
			}

			// Both calls must finish before onResume, which colours t1 to t6 and animates the
			// items they look up.
			initNight();
			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initNight() {
		t1 = (TextView) findViewById(R.id.t1);
		t2 = (TextView) findViewById(R.id.t2);
		t3 = (TextView) findViewById(R.id.t3);
		t4 = (TextView) findViewById(R.id.t4);
		t5 = (TextView) findViewById(R.id.t5);
		t6 = (TextView) findViewById(R.id.t6);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mode is checked on every resume, so a change made elsewhere applies when the user
		// returns.
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			setViewNight();
		} else {
			setViewLight();
		}

		overridePendingTransition(R.anim.fade_in, 0);
		// Starting item1in sets off the whole opening sequence through item1inAnimationListener.
		myitem1.startAnimation(item1in);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the fade-in in onResume so the menu also fades out when it leaves.
		overridePendingTransition(0, R.anim.fade_out);
		DeLog.d(TAG, "onPause....");
	}

	@Override
	protected void onStop() {
		super.onStop();
		DeLog.d(TAG, "onStop.....");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeLog.d(TAG, "onDestroy.....");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a started camera capture has a file to keep, so nothing is saved otherwise.
		if (capturefile != null) {
			outState.putString("capturefile", capturefile.getAbsolutePath());
		}
	}

	private void initView() {
		satelliteMenu = (ImageButton) findViewById(R.id.jiahao);
		rl_screen = (RelativeLayout) findViewById(R.id.rl_screen);

		roteleft = AnimationUtils.loadAnimation(this,
				R.anim.sat_main_rotate_left);
		roteright = AnimationUtils.loadAnimation(this,
				R.anim.sat_main_rotate_right);

		myitem1 = (LinearLayout) findViewById(R.id.myitem1);
		myitem2 = (LinearLayout) findViewById(R.id.myitem2);
		myitem3 = (LinearLayout) findViewById(R.id.myitem3);
		myitem4 = (LinearLayout) findViewById(R.id.myitem4);
		myitem5 = (LinearLayout) findViewById(R.id.myitem5);
		myitem6 = (LinearLayout) findViewById(R.id.myitem6);

		myitem1.setOnClickListener(this);
		myitem2.setOnClickListener(this);
		myitem3.setOnClickListener(this);
		myitem4.setOnClickListener(this);
		myitem5.setOnClickListener(this);
		myitem6.setOnClickListener(this);

		// Items start hidden; the in-animation listeners make each one visible as its animation
		// begins.
		myitem1.setVisibility(View.INVISIBLE);
		myitem2.setVisibility(View.INVISIBLE);
		myitem3.setVisibility(View.INVISIBLE);
		myitem4.setVisibility(View.INVISIBLE);
		myitem5.setVisibility(View.INVISIBLE);
		myitem6.setVisibility(View.INVISIBLE);

		satelliteMenu.setOnClickListener(this);
		rl_screen.setOnClickListener(this);

		item_select = AnimationUtils.loadAnimation(this,
				R.anim.sat_item_anim_click);

		item1in = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_in);
		item2in = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_in);
		// Offsets stagger the entrance: item4 starts at 10 ms, item2 at 30, item5 at 40, item3 at
		// 60 and item6 at 70, so item6in, sharing the same resource, ends last.
		item2in.setStartOffset(30);
		item3in = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_in);
		item3in.setStartOffset(60);
		item4in = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_in);
		item4in.setStartOffset(10);
		item5in = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_in);
		item5in.setStartOffset(40);
		item6in = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_in);
		item6in.setStartOffset(70);

		item6out = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_out);
		item5out = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_out);
		item5out.setStartOffset(30);
		item4out = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_out);
		item4out.setStartOffset(60);
		item3out = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_out);
		// Out-animations use the same staggering with the items swapped, so item1out has the
		// longest offset at 70 ms and ends last; its end listener finishes the activity.
		item3out.setStartOffset(10);
		item2out = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_out);
		item2out.setStartOffset(40);
		item1out = AnimationUtils.loadAnimation(this, R.anim.myjiahao_item_out);
		item1out.setStartOffset(70);
		// The listener fields are null until setRotateAnim assigns them, so it must run before any
		// setAnimationListener call below.
		setRotateAnim();
		roteleft.setAnimationListener(leftAnimationListener);
		roteright.setAnimationListener(rightAnimationListener);
		item_select.setAnimationListener(item_selectAnimationListener);
		item1in.setAnimationListener(item1inAnimationListener);
		item2in.setAnimationListener(item2inAnimationListener);
		item3in.setAnimationListener(item3inAnimationListener);
		item4in.setAnimationListener(item4inAnimationListener);
		item5in.setAnimationListener(item5inAnimationListener);
		item6in.setAnimationListener(item6inAnimationListener);

		item1out.setAnimationListener(item1outAnimationListener);
		item2out.setAnimationListener(item2outAnimationListener);
		item3out.setAnimationListener(item3outAnimationListener);
		item4out.setAnimationListener(item4outAnimationListener);
		item5out.setAnimationListener(item5outAnimationListener);
		item6out.setAnimationListener(item6outAnimationListener);

		// Dismissal is blocked while items fly in; item6inAnimationListener turns both back on
		// when the entrance ends.
		satelliteMenu.setClickable(false);
		rl_screen.setClickable(false);

	}

	@Override
	public void onClick(View v) {

		// 阻止重复点击事件
		SPUtil.delayedClick(v, 1000);

		switch (v.getId()) {
		case R.id.rl_screen:
			// Applies the same 1000 ms guard to the centre button, the other dismiss control.
			SPUtil.delayedClick(satelliteMenu, 1000);
			// Rotating the button right is the dismiss path: its start listener plays all six
			// out-animations.
			satelliteMenu.startAnimation(roteright);
			break;
		case R.id.myitem1:
			// The target is not opened here; item_selectAnimationListener opens it once the click
			// animation ends.
			menu_select = MY_MENU_CHECKPOST;
			myitem1.startAnimation(item_select);
			myitem1.bringToFront();
			break;
		case R.id.myitem2:
			menu_select = MY_MENU_PICTRUE;
			myitem2.startAnimation(item_select);
			myitem2.bringToFront();
			break;
		case R.id.myitem3:
			menu_select = MY_MENU_CAMERA;
			myitem3.startAnimation(item_select);
			// Both forms raise the tapped item above its siblings so the click animation draws on
			// top.
			rl_screen.bringChildToFront(myitem3);
			break;
		case R.id.myitem4:
			menu_select = MY_MENU_SUBTITLE;
			myitem4.startAnimation(item_select);
			rl_screen.bringChildToFront(myitem4);
			break;
		case R.id.myitem5:
			menu_select = MY_MENU_TUCAO;
			myitem5.startAnimation(item_select);
			rl_screen.bringChildToFront(myitem5);
			break;
		case R.id.myitem6:
			menu_select = MY_MENU_SENTENCE;
			myitem6.startAnimation(item_select);
			rl_screen.bringChildToFront(myitem6);
			break;
		// The centre button does the same as tapping the background, guarding the background for
		// 1000 ms instead.
		case R.id.jiahao:
			SPUtil.delayedClick(rl_screen, 1000);
			satelliteMenu.startAnimation(roteright);
			break;
		default:
			break;
		}

	}

	private void setRotateAnim() {
		leftAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		};
		rightAnimationListener = new Animation.AnimationListener() {
			// Out-animations begin as soon as the rotation starts instead of after it.
			public void onAnimationStart(Animation animation) {
				myitem1.startAnimation(item1out);
				myitem2.startAnimation(item2out);
				myitem3.startAnimation(item3out);
				myitem4.startAnimation(item4out);
				myitem5.startAnimation(item5out);
				myitem6.startAnimation(item6out);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		};

		item1inAnimationListener = new Animation.AnimationListener() {
			// Making item1 visible at the start means it shows during its own animation, and it
			// also launches the other items and the left rotation so they move together.
			public void onAnimationStart(Animation animation) {
				myitem1.setVisibility(View.VISIBLE);
				myitem2.startAnimation(item2in);
				myitem3.startAnimation(item3in);
				myitem4.startAnimation(item4in);
				myitem5.startAnimation(item5in);
				myitem6.startAnimation(item6in);
				satelliteMenu.startAnimation(roteleft);
				// Clickable is turned off again here because each resume replays this entrance.
				satelliteMenu.setClickable(false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Visibility is set again at the end so the item stays shown after the animation
				// is cleared.
				myitem1.setVisibility(View.VISIBLE);
			}

		};
		item2inAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				myitem2.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem2.setVisibility(View.VISIBLE);
			}
		};
		item3inAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				myitem3.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem3.setVisibility(View.VISIBLE);
			}
		};
		item4inAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				myitem4.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem4.setVisibility(View.VISIBLE);
			}
		};
		item5inAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				myitem5.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem5.setVisibility(View.VISIBLE);
			}
		};
		item6inAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				myitem6.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem6.setVisibility(View.VISIBLE);
				// item6in has the longest start offset, so this end marks the close of the
				// entrance and both dismiss controls become active.
				satelliteMenu.setClickable(true);
				rl_screen.setClickable(true);
			}
		};

		item1outAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				myitem1.setVisibility(View.INVISIBLE);

				// Closing here, after the last out-animation, lets every item finish flying out
				// before the activity goes.
				finish();
			}

		};
		item2outAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem2.setVisibility(View.INVISIBLE);
			}
		};
		item3outAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem3.setVisibility(View.INVISIBLE);
			}
		};
		item4outAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem4.setVisibility(View.INVISIBLE);
			}
		};
		item5outAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem5.setVisibility(View.INVISIBLE);
			}
		};
		item6outAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem6.setVisibility(View.INVISIBLE);
			}
		};

		item_selectAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// Locking every item during the click animation stops a second tap from
				// overwriting menu_select before the launch.
				myitem1.setClickable(false);
				myitem2.setClickable(false);
				myitem3.setClickable(false);
				myitem4.setClickable(false);
				myitem5.setClickable(false);
				myitem6.setClickable(false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				myitem1.setClickable(true);
				myitem2.setClickable(true);
				myitem3.setClickable(true);
				myitem4.setClickable(true);
				myitem5.setClickable(true);
				myitem6.setClickable(true);
				Intent intent = new Intent();
				// Target screens are started with a new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// For example, tapping myitem4 sets menu_select to Menu.FIRST + 3 = 4, which picks
				// PublishSubtitleActivity and adds tag_id and tag when isActiveIn is true.
				switch (menu_select) {
				case MY_MENU_CHECKPOST:
					intent.setClass(PlusActivity.this, CheckPostActivity.class);
					break;
				case MY_MENU_PICTRUE:
					// The picker and the camera start their own activity for a result, so they are
					// excluded from the startActivity call below.
					openPicture();
					break;
				case MY_MENU_CAMERA:
					openCamera();
					break;
				case MY_MENU_SUBTITLE:
					intent.setClass(PlusActivity.this,
							PublishSubtitleActivity.class);
					if (isActiveIn) {
						intent.putExtra("tag_id", tag_id);
						intent.putExtra("tag", tag);
					}
					break;
				case MY_MENU_TUCAO:
					intent.setClass(PlusActivity.this,
							PublishTucaoActivity.class);
					if (isActiveIn) {
						intent.putExtra("tag_id", tag_id);
						intent.putExtra("tag", tag);
					}
					break;
				case MY_MENU_SENTENCE:
					intent.setClass(PlusActivity.this,
							PublishSentenceActivity.class);
					if (isActiveIn) {
						intent.putExtra("tag_id", tag_id);
						intent.putExtra("tag", tag);
					}
					break;
				default:
					break;
				}
				// Only the screens chosen by class above are started here; picked or captured
				// images go on from onActivityResult.
				if (menu_select != MY_MENU_PICTRUE
						&& menu_select != MY_MENU_CAMERA) {
					startActivity(intent);
				}
			}
		};
	}

	// 打开图片选择器方法
	private void openPicture() {
		// Asks any app that can hand over an openable image; the answer returns with
		// PHOTO_WITH_DATA.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_WITH_DATA);
	}

	// 打开摄像头拍照的方法
	private void openCamera() {

		try {

			String status = Environment.getExternalStorageState();

			Log.d(TAG, "status:" + status);
			// The camera writes to external storage, so it is used only when that storage is
			// mounted; otherwise a toast asks the user to check the SD card and the menu closes.
			if (status.equals(Environment.MEDIA_MOUNTED)) {

				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The file is named by openCamera's clock and created before its URI goes to the
				// camera, which writes the photo there; createNewFile returns false and keeps the
				// existing file when two captures fall in the same second.
				capturefile = new File(PHOTO_DIR, getPhotoFileName());
				capturefile.createNewFile();
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturefile));
				startActivityForResult(i, PHOTO_WITH_CAMERA);
			} else {
				UIHelper.ToastMessage(PlusActivity.this, "请检查SD卡是否挂载");
				finish();
			}
		} catch (Exception e) {
			// Errors such as a failed createNewFile are only printed, and the menu stays open.
			e.printStackTrace();
		}
	}

	// 按当前时间生成拍照文件名
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names come out as IMG_, an eight-digit date, an
		// underscore and a six-digit time, with .jpg added below.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		DeLog.d(TAG, "requestCode:" + requestCode + ",resultCode=" + resultCode);
		// Every result except a cancel is handled by request code; a cancel from the picker or
		// camera closes the menu.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case PHOTO_WITH_CAMERA:

				// Relies on capturefile set by openCamera or restored in onCreate after
				// recreation.
				picPath = capturefile.getAbsolutePath();

				Intent intentCamera = new Intent(PlusActivity.this,
						PublishCameraActivity.class);
				intentCamera.putExtra("cameraPicPath", picPath);
				if (isActiveIn) {
					intentCamera.putExtra("tag_id", tag_id);
					intentCamera.putExtra("tag", tag);
				}
				startActivity(intentCamera);
				System.out.println("++++++相机+++++ > " + picPath);
				finish();
				break;
			case PHOTO_WITH_DATA:
				// 照片的原始资源地址
				Uri uri = data.getData();
				// Turns the URI returned by the picker into a file path for the zoom screen.
				picPath = PicSelector.getPath(PlusActivity.this, uri);

				DeLog.d(TAG, "+++0724解决4.4看不了最近图片+++picPath-- > " + picPath);

				Intent intent = new Intent(PlusActivity.this,
						ImageZoomForPicture.class);
				intent.putExtra("picPath", picPath);
				if (isActiveIn) {
					intent.putExtra("tag_id", tag_id);
					intent.putExtra("tag", tag);
				}
				// The picked image goes to the zoom screen with the same tag extras as the camera
				// path, and this activity then closes.
				startActivityForResult(intent, PHOTO_TO_ZOOM);
				finish();
				break;
			default:
				break;
			}
		} else {
			finish();
		}
	}

	@Override
	public void setViewNight() {
		// Night mode swaps the background for a plain colour and gives all six labels the night
		// text colour.
		rl_screen.setBackgroundResource(R.color.night_bg);
		t1.setTextColor(getResources().getColor(R.color.night_text));
		t2.setTextColor(getResources().getColor(R.color.night_text));
		t3.setTextColor(getResources().getColor(R.color.night_text));
		t4.setTextColor(getResources().getColor(R.color.night_text));
		t5.setTextColor(getResources().getColor(R.color.night_text));
		t6.setTextColor(getResources().getColor(R.color.night_text));

	}

	@Override
	public void setViewLight() {
		// Day mode brings back the drawable background and the default label colour.
		rl_screen.setBackgroundResource(R.drawable.rel_bg);
		t1.setTextColor(getResources().getColor(R.color.jiahao_text));
		t2.setTextColor(getResources().getColor(R.color.jiahao_text));
		t3.setTextColor(getResources().getColor(R.color.jiahao_text));
		t4.setTextColor(getResources().getColor(R.color.jiahao_text));
		t5.setTextColor(getResources().getColor(R.color.jiahao_text));
		t6.setTextColor(getResources().getColor(R.color.jiahao_text));

	}
}
