/*
 * Runs a settings screen with a main list and four sub-panels: nickname, phone bind or unbind,
 * real-name verification and password change. onCreate binds the views, fills them from the
 * "user_info" SharedPreferences and asks HttpUtils for the user info. onClick maps each tapped
 * view to its position in list_id, checks the input and posts JSON to the stored "accountserver"
 * URL. mhandle receives the results on the main thread, updates the views and preferences, and
 * returns to the main list. clickView records the open sub-panel, so back, close and the back key
 * can hide it again.
 */
package com.org.suspension.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fly.fish.asdk.MyApplication;
import fly.fish.tools.MLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 设置
 */

@SuppressLint("HandlerLeak")
public class SetActivity extends BaseActivity implements OnClickListener {

	private LinearLayout lay_ball_set;
	private TextView tv_logo, tv_nickname, tv_viplevel, back;
	private TextView tv_set;
	private RelativeLayout rl_set_nick, rl_set_shouji, rl_set_shiming,rl_set_mima;
	private RelativeLayout lay_set_nick,lay_set_shouji, lay_set_shiming, lay_set_mima,lay_set_shouji_num;
	private LinearLayout lay_set;
	private TextView tv_set_commit, tv_nick_warn, tv_get_yan, tv_set_shouji_commit, tv_set_shiming_, tv_set_shouji_, tv_set_shiming_commit,
			tv_set_mima_commit,tv_set_shouji_logo, tv_set_nick_name;
	/**
	 * Holds the "user_info" preferences. The "bind_phone" and "isshiming" keys are read in
	 * initData and onClick and are rewritten by mhandle after a successful request.
	 */
	private SharedPreferences sf = null;
	/**
	 * Account name sent as accountid or username in every request. For a phone-login account it is
	 * read from the phone_name key, and pas then stays "".
	 */
	private String acc = "";
	private String pas = "";
	private String phone = "";
	private EditText et_set_shouji, et_set_yan, et_set_ming, et_set_zheng, et_set_old_mima, et_set_new_mima, 
			et_confirm_new_mima, tv_set_nickname;
	private InputMethodManager imm = null;
	/**
	 * The sub-panel that is open now. Every path back to the main list hides it, so it has to be
	 * set before such a path runs.
	 */
	private View clickView = null;
	/**
	 * View ids in a fixed order. onClick switches on an id's index in this list, so changing the
	 * order in addIds renumbers the cases in onClick.
	 */
	private final ArrayList<Integer> list_id = new ArrayList<Integer>();

	/**
	 * Built on the main looper, so handleMessage runs on the UI thread, where the view updates it
	 * makes must happen. The message's what value selects the branch, as labelled on each case.
	 */
	private Handler mhandle = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
            {
            case 0://绑定手机返回
				setVisibility(true);
				lay_set.setVisibility(View.VISIBLE);
				clickView.setVisibility(View.GONE);
				tv_set_shouji_.setBackground(null);
				// data[0] is the newly bound phone number. It is saved before display so that a
				// later tap on the phone row (onClick case 4) sees the number as bound.
				Object[] data = (Object[])msg.obj;
            	sf.edit().putString("bind_phone", (String) data[0]).commit();
            	String target="";
            	try {
            		// substring(3, 7) throws when the number is shorter than 7 characters. target
            		// then stays "", and the number is shown unmasked.
            		target = ((String) data[0]).substring(3, 7);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	// Masks the middle four digits. For example, "13812345678" becomes "138" + "****"
            	// + "5678" = "138****5678".
            	String phone_="".equals(target) ? (String) data[0] : ((String) data[0]).substring(0, 3) + "****" + ((String) data[0]).substring(7);
            	tv_set_shouji_.setText(phone_);// 显示已绑定
				et_set_yan.setText("");
                break;
            case 1://解绑定手机返回
				setVisibility(true);
				lay_set.setVisibility(View.VISIBLE);
				clickView.setVisibility(View.GONE);
				tv_set_shouji_.setText("");
				// Restores the arrow background that the bind path cleared, and empties
				// "bind_phone" so the row reads as unbound again.
				tv_set_shouji_.setBackgroundResource(JXResUtils.getDrawableId("hn_ball_jiantou"));
            	sf.edit().putString("bind_phone", "").commit();
				et_set_yan.setText("");
                break;
            case 2://实名认证返回
            	// Saving "1" here makes initData show the verified label on later launches, and
            	// the label text blocks onClick case 5 from reopening the panel.
            	sf.edit().putString("isshiming", "1").commit();
    			setVisibility(true);
    			lay_set.setVisibility(View.VISIBLE);
    			clickView.setVisibility(View.GONE);
    			tv_set_shiming_.setBackground(null);
    			tv_set_shiming_.setText("已实名");
                break;
            case 3://修改密码返回
            	setVisibility(true);
				lay_set.setVisibility(View.VISIBLE);
				clickView.setVisibility(View.GONE);
				et_set_old_mima.setText("");
				et_set_new_mima.setText("");
				et_confirm_new_mima.setText("");
            	break;
            case 4://刷新会员等级
            	// Expects a two-element array: the member level at index 0, which is shown after
            	// the label, and the nickname at index 1.
            	Object[] data_namevip = (Object[])msg.obj;
            	tv_viplevel.setText("会员等级："+data_namevip[0]);
        		tv_set_nick_name.setText((String) data_namevip[1]);
            	break;
            case 5://昵称修改返回
            	setVisibility(true);
    			lay_set.setVisibility(View.VISIBLE);
    			clickView.setVisibility(View.GONE);
    			// Shows the text still in the edit box, which is the value that onClick case 3
    			// checked and sent.
    			String content = tv_set_nickname.getText().toString().trim();
    			tv_set_nick_name.setText(content);
            	break;
            default:
                break;
            }
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by name through JXResUtils and not through the
		// generated R class.
		setContentView(JXResUtils.getLayoutId("hnsdk_ball_set_view"));
		sf = MyApplication.context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		lay_ball_set = (LinearLayout) findViewById(JXResUtils.getId("lay_ball_set"));
		// When JXResUtils.island(this) is true, the root layout is fixed at 315 x 320 dp,
		// converted to pixels by dip2px.
		if(JXResUtils.island(this))
		{
			ViewGroup.LayoutParams lp_main = lay_ball_set.getLayoutParams();
			lp_main.width = JXResUtils.dip2px(this,315);
			lp_main.height = JXResUtils.dip2px(this,320);
			lay_ball_set.setLayoutParams(lp_main);
		}
		setFinishOnTouchOutside(true); //点击window外边界时关闭
		// initView must run first, because initData writes to the views it binds. addIds runs last
		// and fills list_id, which onClick needs to dispatch.
		initView();
		initData();
		addIds();
	}

	private void initData() {
		// The preference keys are prefixed with the cpid and gameno joined as strings, so each
		// game keeps its own saved credentials.
		String gameno = MyApplication.getAppContext().getGameArgs().getCpid()
				+ MyApplication.getAppContext().getGameArgs().getGameno();
		String nameKey = gameno + "name";
		String passwordKey = gameno + "password";
		String phoneNameKey = gameno + "phone_name";
		String isphoneoracc = gameno + "isphoneoracc";
		// "0" marks a phone-number login. The phone row is made non-clickable, the password row is
		// hidden, and pas keeps its empty default.
		if("0".equals(sf.getString(isphoneoracc, ""))){
			acc = sf.getString(phoneNameKey, "");
			rl_set_shouji.setClickable(false);
			rl_set_mima.setVisibility(View.GONE);
		}else{
			acc = sf.getString(nameKey, "");
			pas = sf.getString(passwordKey, "");
		}
		phone = sf.getString("bind_phone", "");
		String isshiming = sf.getString("isshiming", "0");//实名认证状态缓存
		
		// A stored bound phone replaces the row's background with the masked number, using the
		// same 3 + "****" + rest split as handler case 0.
		if (!"".equals(phone)) {
			tv_set_shouji_.setBackground(null);
        	String target="";
        	try {
        		target = phone.substring(3, 7);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	String phone_="".equals(target) ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
        	tv_set_shouji_.setText(phone_);// 显示已绑定
		}
		if ("1".equals(isshiming)) {
			tv_set_shiming_.setBackground(null);
			tv_set_shiming_.setText("已实名");
		}
		tv_nickname.setText(acc);// 用户名
		tv_logo.setBackgroundResource(JXResUtils.getDrawableId("hn_logo"));
		
		// Asks for the user info through mhandle. Handler case 4 fills the level and nickname
		// views.
		getuserinfo();
	}

	private void getuserinfo(){
		HttpUtils.getuserinfo(mhandle);
	}
	
	private void initView() {
		et_set_shouji = (EditText) findViewById(JXResUtils.getId("et_set_shouji"));
		et_set_yan = (EditText) findViewById(JXResUtils.getId("et_set_yan"));
		et_set_ming = (EditText) findViewById(JXResUtils.getId("et_set_ming"));
		et_set_zheng = (EditText) findViewById(JXResUtils.getId("et_set_zheng"));
		et_set_old_mima = (EditText) findViewById(JXResUtils.getId("et_set_old_mima"));
		et_set_new_mima = (EditText) findViewById(JXResUtils.getId("et_set_new_mima"));
		et_confirm_new_mima = (EditText) findViewById(JXResUtils.getId("et_confirm_new_mima"));
		back = (TextView) findViewById(JXResUtils.getId("back"));
		TextView close = (TextView) findViewById(JXResUtils.getId("close"));
		
		tv_set = (TextView) findViewById(JXResUtils.getId("tv_set"));
		tv_logo = (TextView) findViewById(JXResUtils.getId("tv_logo"));
		tv_nickname = (TextView) findViewById(JXResUtils.getId("tv_nickname"));
		tv_viplevel = (TextView) findViewById(JXResUtils.getId("tv_viplevel"));
		tv_set_commit = (TextView) findViewById(JXResUtils.getId("tv_set_commit"));
		tv_nick_warn = (TextView) findViewById(JXResUtils.getId("tv_nick_warn"));
		tv_set_nick_name = (TextView) findViewById(JXResUtils.getId("tv_set_nick_name"));
		tv_get_yan = (TextView) findViewById(JXResUtils.getId("tv_get_yan"));
		tv_set_shouji_commit = (TextView) findViewById(JXResUtils.getId("tv_set_shouji_commit"));
		tv_set_shiming_commit = (TextView) findViewById(JXResUtils.getId("tv_set_shiming_commit"));
		tv_set_mima_commit = (TextView) findViewById(JXResUtils.getId("tv_set_mima_commit"));
		tv_set_shouji_= (TextView) findViewById(JXResUtils.getId("tv_set_shouji_"));
		tv_set_shiming_ = (TextView) findViewById(JXResUtils.getId("tv_set_shiming_"));
		
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		tv_set_commit.setOnClickListener(this);
		tv_nick_warn.setOnClickListener(this);
		tv_get_yan.setOnClickListener(this);
		tv_set_shouji_commit.setOnClickListener(this);
		tv_set_shiming_commit.setOnClickListener(this);
		tv_set_mima_commit.setOnClickListener(this);
		
		tv_set_nickname = (EditText) findViewById(JXResUtils.getId("tv_set_nickname"));
		// Caps the nickname at 8 characters. Together with the check in onClick case 3, a valid
		// nickname has 2 to 8 characters.
		tv_set_nickname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		// Gives the nickname box focus at start, so hideSoftInputFromWindow has a focused window
		// token to close against.
		tv_set_nickname.requestFocus();
		
		rl_set_nick = (RelativeLayout) findViewById(JXResUtils.getId("rl_set_nick"));
		rl_set_shouji = (RelativeLayout) findViewById(JXResUtils.getId("rl_set_shouji"));
		rl_set_shiming = (RelativeLayout) findViewById(JXResUtils.getId("rl_set_shiming"));
		rl_set_mima = (RelativeLayout) findViewById(JXResUtils.getId("rl_set_mima"));
		lay_set_nick = (RelativeLayout) findViewById(JXResUtils.getId("lay_set_nick"));
		lay_set_shouji = (RelativeLayout) findViewById(JXResUtils.getId("lay_set_shouji"));
		lay_set_shiming = (RelativeLayout) findViewById(JXResUtils.getId("lay_set_shiming"));
		lay_set_mima = (RelativeLayout) findViewById(JXResUtils.getId("lay_set_mima"));
		lay_set = (LinearLayout) findViewById(JXResUtils.getId("lay_set"));
		lay_set_shouji_num = (RelativeLayout) findViewById(JXResUtils.getId("lay_set_shouji_num"));
		rl_set_nick.setOnClickListener(this);
		rl_set_shouji.setOnClickListener(this);
		rl_set_shiming.setOnClickListener(this);
		rl_set_mima.setOnClickListener(this);
		tv_set_shouji_logo = (TextView) findViewById(JXResUtils.getId("tv_set_shouji_logo"));
	}

	private void addIds() {
		// The guard keeps a second call from appending duplicates. A duplicate would not change
		// indexOf, which returns the first match.
		if (list_id.size() == 0) {
			list_id.add(JXResUtils.getId("back"));
			list_id.add(JXResUtils.getId("close"));
			list_id.add(JXResUtils.getId("rl_set_nick"));
			list_id.add(JXResUtils.getId("tv_set_commit"));
			list_id.add(JXResUtils.getId("rl_set_shouji"));
			list_id.add(JXResUtils.getId("rl_set_shiming"));
			list_id.add(JXResUtils.getId("rl_set_mima"));
			list_id.add(JXResUtils.getId("tv_get_yan"));
			list_id.add(JXResUtils.getId("tv_set_shouji_commit"));
			list_id.add(JXResUtils.getId("tv_set_shiming_commit"));
			list_id.add(JXResUtils.getId("tv_set_mima_commit"));
		}
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		// Ids that are not in list_id give -1 and fall to default. This includes any id when
		// list_id is empty.
		int index = list_id.indexOf(v_id);
		switch (index) {
		case 0:
		case 1:
			hideSoftInputFromWindow();
			// Back and close behave alike. On the main list they finish the activity, and in a
			// sub-panel they return to the list.
			if (lay_set.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				setVisibility(true);
				lay_set.setVisibility(View.VISIBLE);
				clickView.setVisibility(View.GONE);
			}
			break;
		case 2:
			clickView = lay_set_nick;
			tv_set.setText("昵称设置");
			setVisibility(false);
			lay_set.setVisibility(View.GONE);
			lay_set_nick.setVisibility(View.VISIBLE);
			String con = tv_set_nick_name.getText().toString();
			// Prefills the edit box with the displayed nickname and puts the cursor at its end. An
			// empty nickname leaves the box and the warning as they were.
			if(!con.equals("")){
				tv_set_nickname.setText(con);
				tv_set_nickname.setSelection(con.length());
				tv_nick_warn.setText("");
			}
			break;
		case 3:
			String warn = "";
			String content = tv_set_nickname.getText().toString().trim();
				// The character class lists ASCII and full-width punctuation plus the space. If
				// replaceAll removes anything, the input held a forbidden character; "ab c", for
				// example, fails on its space.
				String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";  
		        Pattern p = Pattern.compile(regEx);
		        Matcher m = p.matcher(content);
				// Checks run in order, so only the first failure is shown. An empty warning clears
				// the old text and lets the request go out.
				if(content.equals("")){
					warn = "/昵称不能为空";
				}else if(!content.equals(m.replaceAll(""))){
					warn = "/昵称不能含有特殊字符或空格";
				}else if(content.length()<2){
					warn = "/昵称不能小于两个字符";
				}
				tv_nick_warn.setText(warn);
				if(warn.equals("")){
					hideSoftInputFromWindow();
					HttpUtils.setname(mhandle, content);
				}
			break;
		case 4:
			clickView = lay_set_shouji;
			// Reads the bound state from preferences each time the row is tapped, so the title
			// here decides whether cases 7 and 8 bind or unbind.
			phone = sf.getString("bind_phone", "");// 获取是否已绑定
			if(!"".equals(phone)){
				tv_set.setText("解除绑定");
				et_set_shouji.setVisibility(View.GONE);
				tv_set_shouji_logo.setBackground(null);
				lay_set_shouji_num.setBackground(null);
			}else{
				tv_set.setText("手机绑定");
				et_set_shouji.setVisibility(View.VISIBLE);
				tv_set_shouji_logo.setBackgroundResource(JXResUtils.getDrawableId("hn_ball_shouji_logo"));
				lay_set_shouji_num.setBackgroundResource(JXResUtils.getDrawableId("hn_ball_edit_bg"));
			}
			// Calls verifycode_cd on the code button with the value from JXResUtils.getTime_cd()
			// each time the phone panel opens.
			JXResUtils.verifycode_cd(SetActivity.this, tv_get_yan, JXResUtils.getTime_cd());
			setVisibility(false);
			lay_set.setVisibility(View.GONE);
			lay_set_shouji.setVisibility(View.VISIBLE);
			break;
		case 5:
			// The panel opens only while the label does not read "已实名". Handler case 2 sets that
			// text after a successful verification.
			if(!"已实名".equals(tv_set_shiming_.getText().toString())){
				clickView = lay_set_shiming;
				tv_set.setText("实名认证");
				setVisibility(false);
				lay_set.setVisibility(View.GONE);
				lay_set_shiming.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			clickView = lay_set_mima;
			tv_set.setText("修改密码");
			setVisibility(false);
			lay_set.setVisibility(View.GONE);
			lay_set_mima.setVisibility(View.VISIBLE);
			break;
		case 7:
			String phone_bind="";
			String action="";
			// The title set in case 4 selects the action. Unbinding sends the stored number, and
			// binding sends the typed number, which must have exactly 11 characters.
			if("解除绑定".equals(tv_set.getText().toString())){
				phone_bind = phone;
				action = "unbundphone";
			}else if("手机绑定".equals(tv_set.getText().toString())){
				phone_bind = et_set_shouji.getText().toString().trim();
				action = "setphone";
				if(phone_bind.length()!= 11){
					JXResUtils.showLog(SetActivity.this, "请输入正确的手机号");
					break;
				}
			}
			// Passes the tapped button and 60 to verifycode_cd before the request is posted.
			JXResUtils.verifycode_cd(SetActivity.this, v, 60);
			String url = sf.getString("accountserver", "")+"gameparam=getverifycode";
			JSONObject param = null;
			try {
				param = new JSONObject();
				param.put("accountid", acc);
				param.put("phone", phone_bind);
				param.put("action", action);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String param_json = param.toString();
			MLog.a("ASDK", "param_json:" + param_json);
			HttpUtils.UrlPost(mhandle, url, param_json);
			JXResUtils.onCreateDialog(this);
			break;
		case 8:
			String phone_ = "";
			String gameparam = "";
			// Uses the same title test as case 7. Here gameparam names the endpoint, and the
			// session value pas goes with the code.
			if("解除绑定".equals(tv_set.getText().toString())){
				phone_ = phone;
				gameparam = "unbundphone";
			}else if("手机绑定".equals(tv_set.getText().toString())){
				phone_ = et_set_shouji.getText().toString().trim();
				gameparam = "setphone";
				if(phone_.length()!= 11){
					JXResUtils.showLog(SetActivity.this, "请输入正确的手机号");
					break;
				}
			}
			String yan_ = et_set_yan.getText().toString().trim();
			// Codes shorter than 4 characters are rejected on the device. Longer codes are left to
			// the server to judge.
			if(yan_.length()<4){
				JXResUtils.showLog(SetActivity.this, "验证码错误");
				break;
			}
			String url_ = sf.getString("accountserver", "")+"gameparam="+gameparam;
			JSONObject param1 = null;
			try {
				param1 = new JSONObject();
				param1.put("accountid", acc);
				param1.put("sessionid", pas);
				param1.put("phone", phone_);
				param1.put("verifycode", yan_);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String param_json1 = param1.toString();
			HttpUtils.UrlPost(mhandle, url_, param_json1);
			JXResUtils.onCreateDialog(this);
			break;
		case 9:
			String ming = et_set_ming.getText().toString().trim();
			String zheng = et_set_zheng.getText().toString().trim();
			if(ming.length()<1){
				JXResUtils.showLog(SetActivity.this, "请输入姓名");
			}else if(zheng.length()!= 18){
				JXResUtils.showLog(SetActivity.this, "请输入正确的身份证号码");
			}else{
				String url_2 = sf.getString("accountserver", "")+"gameparam=setidcard";
				JSONObject param2 = null;
				try {
					param2 = new JSONObject();
					param2.put("username", acc);
					param2.put("cardname", ming);
					param2.put("cardid", zheng);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String param_json2 = param2.toString();
				MLog.a("ASDK", "param_json:" + param_json2);
				HttpUtils.UrlPost(mhandle, url_2, param_json2);
				JXResUtils.onCreateDialog(this);
			}
			break;
		case 10:
			String pas_old = et_set_old_mima.getText().toString().trim();
			String pas_new = et_set_new_mima.getText().toString().trim();
			String pas_confirm = et_confirm_new_mima.getText().toString().trim();
			// The new and confirmation passwords need at least 6 characters each and must match.
			// The old password only has to be non-empty. All three are sent so the server receives
			// the confirmation too.
			if(pas_old.length()<1){
				JXResUtils.showLog(SetActivity.this, "请输入原密码");
			}else if(pas_new.length()<6){
				JXResUtils.showLog(SetActivity.this, "新密码不合要求");
			}else if(pas_confirm.length()<6){
				JXResUtils.showLog(SetActivity.this, "确认密码不合要求");
			}else if(!pas_confirm.equals(pas_new)){
				JXResUtils.showLog(SetActivity.this, "确认密码错误");
			}else{
				String url_3 = sf.getString("accountserver", "")+"gameparam=setpassword";
				JSONObject param3 = null;
				try {
					param3 = new JSONObject();
					param3.put("username", acc);
					param3.put("userpassword", pas_old);
					param3.put("newuserpassword", pas_new);
					param3.put("confirmuserpassword", pas_confirm);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String param_json3 = param3.toString();
				HttpUtils.UrlPost(mhandle, url_3, param_json3);
				JXResUtils.onCreateDialog(this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * true shows the main list header (logo, nickname, level) and hides the title and back button.
	 * false does the opposite for a sub-panel.
	 */
	private void setVisibility(boolean isvisible) {
		int shownVisibility = isvisible ? View.VISIBLE : View.GONE;
		int otherVisibility = isvisible ? View.GONE : View.VISIBLE;
		tv_logo.setVisibility(shownVisibility);
		tv_nickname.setVisibility(shownVisibility);
		tv_viplevel.setVisibility(shownVisibility);
		tv_set.setVisibility(otherVisibility);
		back.setVisibility(otherVisibility);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// The back key is always consumed (true is returned). It closes the activity from the main
		// list and otherwise returns to the list, like the back and close buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lay_set.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				setVisibility(true);
				lay_set.setVisibility(View.VISIBLE);
				clickView.setVisibility(View.GONE);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Activity.onTouchEvent only gets touches that no view consumed. A press on empty space
	 * therefore closes the keyboard, and the event is then handed on.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInputFromWindow();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInputFromWindow() {
		// Both checks are needed because hideSoftInputFromWindow needs the window token of a
		// focused view. Without a focused view there is no keyboard to close.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
